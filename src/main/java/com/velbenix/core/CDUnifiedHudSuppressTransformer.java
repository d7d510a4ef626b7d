/*
 * Rewrites two client classes as the launch class loader loads them. In the JRMCore client tick
 * class it drops the calls to the listed JRMCoreGuiBars render methods. In the Destination key
 * handler it points every static Keyboard.isKeyDown(int) read at the bridge class. transform picks
 * the patch by class name, and each patch parses the bytes into a ClassNode, edits the instruction
 * lists in place and writes them back.
 */
package com.velbenix.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * HUD Unificado.
 *
 * Remove de JRMCoreCliTicH as chamadas às barras de JRMCoreGuiBars
 * (renderCG / renderBodyBar / renderKiBar etc.). Cada chamada é trocada por
 * POP (descritor ()V) ou POP2 (descritor (I)V), descartando os valores da
 * pilha sem apagar lógica interna do JRM.
 *
 * Também redireciona as leituras de Keyboard.isKeyDown do KeyHandler do
 * Destination para CDDestinationModifierBridge.
 */
public final class CDUnifiedHudSuppressTransformer implements IClassTransformer {

    private static final String JRM_TARGET  = "JinRyuu.JRMCore.JRMCoreCliTicH";
    private static final String JRM_BARS    = "JinRyuu/JRMCore/JRMCoreGuiBars";
    private static final String DESTINATION_KEY_HANDLER = "narutodestination.Mathioks.KeyHandler";
    private static final String KEYBOARD_OWNER = "org/lwjgl/input/Keyboard";
    private static final String MODIFIER_BRIDGE = "com/velbenix/hud/client/CDDestinationModifierBridge";

    // Chamadas de JRMCoreGuiBars que são removidas.
    private static final Set<String> SUPPRESSED = new HashSet<String>();
    static {
        // Only method names are stored, so a listed name matches with any descriptor here;
        // patchJrmHud then filters by descriptor.
        SUPPRESSED.add("renderCG");
        SUPPRESSED.add("renderBodyBar");
        SUPPRESSED.add("renderKiBar");
        SUPPRESSED.add("renderRageBar");
        SUPPRESSED.add("renderEnSideBar");
        SUPPRESSED.add("renderEnChrgBar");
        SUPPRESSED.add("rendern");
        SUPPRESSED.add("rendera");
        SUPPRESSED.add("renderEnSideBarNC");
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] classData) {
        if (classData == null) return null;
        String id = transformedName != null ? transformedName : name;
        try {
            if (JRM_TARGET.equals(id)) {
                return patchJrmHud(classData);
            }
            if (DESTINATION_KEY_HANDLER.equals(id)) {
                // O patch troca apenas a leitura do modificador para uma bridge compartilhada.
                return patchDestinationKeyHandler(classData);
            }
            return classData;
        } catch (Throwable t) {
            System.err.println("[VelbeNix] R7 transformer falhou em " + id);
            t.printStackTrace();
            return classData;
        }
    }

    private byte[] patchJrmHud(byte[] classData) {
        ClassNode cn = new ClassNode();
        new ClassReader(classData).accept(cn, 0);
        int patched = 0;

        for (MethodNode m : cn.methods) {
            AbstractInsnNode insn = m.instructions.getFirst();
            while (insn != null) {
                // The successor is read before any edit because InsnList.remove unlinks mi, after
                // which mi.getNext() no longer leads through the method.
                AbstractInsnNode next = insn.getNext();
                if (insn instanceof MethodInsnNode) {
                    MethodInsnNode mi = (MethodInsnNode) insn;
                    if (JRM_BARS.equals(mi.owner) && SUPPRESSED.contains(mi.name)) {
                        String desc = mi.desc;
                        // For an instance call the stack holds the receiver, plus an int for (I)V.
                        // POP2 drops two one-slot values and POP drops one, leaving the stack as
                        // the void call would: aload, iload, invokevirtual of a (I)V bar becomes
                        // aload, iload, pop2. Any other descriptor keeps its call.
                        if      ("(I)V".equals(desc)) { m.instructions.insertBefore(mi, new InsnNode(Opcodes.POP2)); }
                        else if ("()V".equals(desc)) { m.instructions.insertBefore(mi, new InsnNode(Opcodes.POP)); }
                        else { insn = next; continue; }

                        m.instructions.remove(mi);
                        patched++;
                    }
                }
                insn = next;
            }
        }

        if (patched > 0) {
            System.out.println("[VelbeNix] HUD legado JRMCore suprimido: " + patched + " chamadas.");
        }
        // Flags 0 reuse the frames and max stack read from the input, which still hold because a
        // pop never pushes more than the void call it replaces.
        ClassWriter cw = new ClassWriter(0);
        cn.accept(cw);
        return cw.toByteArray();
    }

    private byte[] patchDestinationKeyHandler(byte[] classData) {
        ClassNode cn = new ClassNode();
        new ClassReader(classData).accept(cn, 0);
        int patched = 0;
        for (MethodNode method : cn.methods) {
            AbstractInsnNode insn = method.instructions.getFirst();
            while (insn != null) {
                if (insn instanceof MethodInsnNode) {
                    MethodInsnNode mi = (MethodInsnNode) insn;
                    // Only the exact static (I)Z call is matched, so other Keyboard methods stay
                    // as they are.
                    if (mi.getOpcode() == Opcodes.INVOKESTATIC
                            && KEYBOARD_OWNER.equals(mi.owner)
                            && "isKeyDown".equals(mi.name)
                            && "(I)Z".equals(mi.desc)) {
                        // Name and descriptor stay the same, so the bridge must declare a static
                        // isKeyDown(int) returning boolean, or the call fails with
                        // NoSuchMethodError when it runs.
                        mi.owner = MODIFIER_BRIDGE;
                        mi.name = "isKeyDown";
                        patched++;
                    }
                }
                insn = insn.getNext();
            }
        }
        if (patched > 0) {
            System.out.println("[VelbeNix] R7 KeyHandler Destination integrado: " + patched + " leituras de modificador redirecionadas.");
        }
        // Only the owner string changed, so the input's frames and stack sizes stay valid with
        // flags 0.
        ClassWriter cw = new ClassWriter(0);
        cn.accept(cw);
        return cw.toByteArray();
    }
}
