/*
 * A launchwrapper class transformer for one packet handler method, handleJRNC(byte, byte,
 * EntityPlayer). It finds every place where int local 50 and int local 13 are compared with
 * IF_ICMPGE. Before each such comparison, it inserts a call to
 * CDNarutoCJutsuCompat.onNativeServerCostCheck with the player, the second byte argument and int
 * locals 50, 13 and 32. The hook returns void and consumes exactly what was pushed, so the
 * original comparison runs unchanged. If nothing matches or an error occurs, the original bytes
 * are returned.
 */
package com.velbenix.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CDNarutoCJutsuAuditTransformer implements IClassTransformer {
    private static final String TARGET = "JinRyuu.JRMCore.p.NC.NCPacketHandlerServer";
    private static final String METHOD = "handleJRNC";
    private static final String DESC = "(BBLnet/minecraft/entity/player/EntityPlayer;)V";
    private static final String HOOK_OWNER = "com/velbenix/gameplay/sync/CDNarutoCJutsuCompat";
    private static final String HOOK_NAME = "onNativeServerCostCheck";
    private static final String HOOK_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;BIII)V";

    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        if (!TARGET.equals(name) && !TARGET.equals(transformedName)) return basicClass;
        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassNode node = new ClassNode();
            reader.accept(node, 0);
            int patched = 0;
            for (Object raw : node.methods) {
                MethodNode method = (MethodNode) raw;
                if (!METHOD.equals(method.name) || !DESC.equals(method.desc)) continue;
                for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                    if (!(insn instanceof VarInsnNode) || insn.getOpcode() != Opcodes.ILOAD) continue;
                    // The pattern must be exactly ILOAD 50, ILOAD 13 and IF_ICMPGE in that order;
                    // swapped operands or another branch opcode are not patched.
                    if (((VarInsnNode) insn).var != 50) continue;
                    AbstractInsnNode second = nextCode(insn);
                    AbstractInsnNode third = nextCode(second);
                    if (!(second instanceof VarInsnNode) || second.getOpcode() != Opcodes.ILOAD
                            || ((VarInsnNode) second).var != 13) continue;
                    if (!(third instanceof JumpInsnNode) || third.getOpcode() != Opcodes.IF_ICMPGE) continue;
                    InsnList hook = new InsnList();
                    // The descriptor makes this an instance method, so slot 1 and slot 2 hold the
                    // two bytes and slot 3 holds the player. Slot 2 is the second byte argument.
                    hook.add(new VarInsnNode(Opcodes.ALOAD, 3));
                    hook.add(new VarInsnNode(Opcodes.ILOAD, 2));
                    hook.add(new VarInsnNode(Opcodes.ILOAD, 50));
                    hook.add(new VarInsnNode(Opcodes.ILOAD, 13));
                    hook.add(new VarInsnNode(Opcodes.ILOAD, 32));
                    hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, HOOK_NAME, HOOK_DESC, false));
                    // The hook goes before the first ILOAD, so it observes the values just before
                    // the branch without touching the operands the branch consumes.
                    method.instructions.insertBefore(insn, hook);
                    patched++;
                }
            }
            if (patched < 1) {
                System.err.println("[VelbeNix] R19.6a NC cost probe NOT applied: no native cost/current comparison was found.");
                return basicClass;
            }
            // The inserted code adds no branches, so only the max stack is recomputed.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            System.out.println("[VelbeNix] R19.6a NC native cost probe ACTIVE (NCPacketHandlerServer exact cost/current checks=" + patched + ").");
            return writer.toByteArray();
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R19.6a NC cost probe failed safely: " + error);
            error.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Skips pseudo-nodes such as labels, line numbers and frames, whose opcode is negative, so
     * they cannot break the three-instruction match. It returns null at the end of the list, and
     * the instanceof checks then reject the match.
     */
    private static AbstractInsnNode nextCode(AbstractInsnNode start) {
        if (start == null) return null;
        AbstractInsnNode cursor = start.getNext();
        while (cursor != null && cursor.getOpcode() < 0) cursor = cursor.getNext();
        return cursor;
    }
}
