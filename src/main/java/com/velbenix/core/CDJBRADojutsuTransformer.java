/*
 * A launchwrapper class transformer that rewrites the bytecode of four named render classes with
 * ASM. In the JBRA renderer, every ResourceLocation bind has its argument passed through
 * CDHooks.filterJBRAEyesV4 first. Each glCallList or ModelRenderer render(float) call there gets a
 * guard that can skip the draw. In the Destination model, CDPoseCompat.syncDestinationArmor runs
 * before every return of the pose method. In the two OBJ armor renderers, CDRenderStateCompat
 * hooks run before texture binds and around display-list draws. Any exception, or a target where
 * nothing matched, yields the original bytes.
 */
package com.velbenix.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CDJBRADojutsuTransformer implements IClassTransformer {
    private static final String TARGET_JBRA = "JinRyuu.JBRA.RenderPlayerJBRA";
    private static final String TARGET_DEST_ARMOR = "narutodestination.Mathioks.Render.CombatPoseModelBiped";
    private static final String TARGET_OBJ_1 = "ru.fr0le.objarmor.client.render.armor.RenderEquipArmor";
    private static final String TARGET_OBJ_2 = "ru.fr0le.objarmor.client.render.armor.RenderEquipArmor2";

    private static final String HOOK_OWNER = "com/velbenix/core/CDHooks";
    private static final String EYE_FILTER = "filterJBRAEyesV4";
    private static final String EYE_FILTER_DESC = "(Lnet/minecraft/util/ResourceLocation;)Lnet/minecraft/util/ResourceLocation;";
    private static final String EYE_CONSUME = "consumeSuppressNextJBRAEyeRender";
    private static final String EYE_CONSUME_DESC = "()Z";

    private static final String POSE_OWNER = "com/velbenix/client/CDPoseCompat";
    private static final String POSE_METHOD = "syncDestinationArmor";
    private static final String POSE_DESC = "(Lnet/minecraft/client/model/ModelBiped;Lnet/minecraft/entity/Entity;)V";

    private static final String STATE_OWNER = "com/velbenix/client/CDRenderStateCompat";

    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        if (basicClass == null) return null;
        String target = transformedName != null ? transformedName : name;
        try {
            // Both the raw and the transformed name are compared, so a match is found under either
            // naming.
            if (TARGET_JBRA.equals(name) || TARGET_JBRA.equals(target)) return patchJBRAEyes(basicClass);
            if (TARGET_DEST_ARMOR.equals(name) || TARGET_DEST_ARMOR.equals(target)) return patchDestinationArmor(basicClass);
            if (TARGET_OBJ_1.equals(name) || TARGET_OBJ_1.equals(target)
                    || TARGET_OBJ_2.equals(name) || TARGET_OBJ_2.equals(target)) return patchObjArmor(target, basicClass);
            return basicClass;
        } catch (Throwable t) {
            System.err.println("[VelbeNix] 8.5l transformer failed for " + target);
            t.printStackTrace();
            return basicClass;
        }
    }

    private byte[] patchJBRAEyes(byte[] basicClass) {
        ClassReader cr = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        cr.accept(node, 0);
        int patchedBinds = 0;
        int patchedDraws = 0;
        // Scans every method of the class, not a single named one. Calls are matched by name and
        // descriptor, with no owner check.
        for (Object object : node.methods) {
            MethodNode method = (MethodNode) object;
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                boolean bindName = "func_110776_a".equals(call.name) || "bindTexture".equals(call.name);
                boolean resourceArg = "(Lnet/minecraft/util/ResourceLocation;)V".equals(call.desc);
                if (bindName && resourceArg) {
                    // The filter consumes the ResourceLocation already on the stack and pushes a
                    // replacement, so the stack shape is kept and the bind uses the filtered
                    // value. The inserted node sits before the cursor, so the loop never revisits
                    // it.
                    method.instructions.insertBefore(call, new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER,
                            EYE_FILTER, EYE_FILTER_DESC, false));
                    patchedBinds++;
                } else if (isJBRAVisualDrawCall(call)) {
                    patchedDraws += injectJBRAConditionalSkip(method, call);
                }
            }
        }
        // With zero binds, any draw guards already added to the tree are discarded as well,
        // because the original bytes are returned.
        if (patchedBinds == 0) {
            System.out.println("[VelbeNix] 8.5n WARNING: JBRA eye filter patched 0 binds.");
            return basicClass;
        }
        // The draw guards add jump targets, so the frames are computed as well.
        ClassWriter writer = new VelbeNixTransformer.SafeClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] 8.5n JBRA eye render suppression ACTIVE: " + patchedBinds
                + " bind(s), " + patchedDraws + " draw-call guard(s).");
        return writer.toByteArray();
    }

    /**
     * Matches GL11.glCallList(int) and ModelRenderer's render(float) under either of its two
     * names, both of which return void.
     */
    private boolean isJBRAVisualDrawCall(MethodInsnNode call) {
        if (call == null) return false;
        boolean glCallList = "org/lwjgl/opengl/GL11".equals(call.owner)
                && "glCallList".equals(call.name) && "(I)V".equals(call.desc);
        if (glCallList) return true;
        boolean modelRender = "net/minecraft/client/model/ModelRenderer".equals(call.owner)
                && ("func_78785_a".equals(call.name) || "render".equals(call.name))
                && "(F)V".equals(call.desc);
        return modelRender;
    }

    /**
     * At the call, the arguments are on the stack: one int for glCallList, or the receiver plus a
     * float for render. The hook pushes a boolean; zero jumps to doRender, which falls into the
     * original call. Nonzero pops the pending arguments and jumps past the call. POP2 works for
     * two single-slot values here. Since both calls are void, both paths reach after with the same
     * stack. The hook is called once per guarded draw.
     */
    private int injectJBRAConditionalSkip(MethodNode method, MethodInsnNode call) {
        if (method == null || call == null) return 0;
        LabelNode doRender = new LabelNode();
        LabelNode after = new LabelNode();
        InsnList hook = new InsnList();
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK_OWNER, EYE_CONSUME, EYE_CONSUME_DESC, false));
        hook.add(new JumpInsnNode(Opcodes.IFEQ, doRender));

        boolean glCallList = "org/lwjgl/opengl/GL11".equals(call.owner)
                && "glCallList".equals(call.name) && "(I)V".equals(call.desc);
        if (glCallList) hook.add(new InsnNode(Opcodes.POP)); // int display list
        else hook.add(new InsnNode(Opcodes.POP2)); // ModelRenderer receiver and float partialTicks

        hook.add(new JumpInsnNode(Opcodes.GOTO, after));
        hook.add(doRender);
        method.instructions.insertBefore(call, hook);
        // after is placed right after the call, so the loop's next node is this label and the
        // inserted guard is not rescanned.
        method.instructions.insert(call, after);
        return 1;
    }

    private byte[] patchDestinationArmor(byte[] basicClass) {
        ClassReader cr = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        cr.accept(node, 0);
        int patchedReturns = 0;
        for (Object object : node.methods) {
            MethodNode method = (MethodNode) object;
            // The pose method is matched by either of its two names plus the exact descriptor of
            // six floats and an Entity.
            boolean poseMethod = ("func_78087_a".equals(method.name) || "setRotationAngles".equals(method.name))
                    && "(FFFFFFLnet/minecraft/entity/Entity;)V".equals(method.desc);
            if (!poseMethod) continue;
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                // Only plain void RETURN is matched. Each one is patched, so every exit path calls
                // the hook.
                if (insn.getOpcode() != Opcodes.RETURN) continue;
                InsnList hook = new InsnList();
                // For this instance method, slot 0 is this and slots 1 to 6 hold the six floats,
                // so slot 7 is the Entity. They are passed as the ModelBiped and the Entity.
                hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
                hook.add(new VarInsnNode(Opcodes.ALOAD, 7));
                hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, POSE_OWNER, POSE_METHOD, POSE_DESC, false));
                method.instructions.insertBefore(insn, hook);
                patchedReturns++;
            }
        }
        if (patchedReturns == 0) {
            System.out.println("[VelbeNix] 8.5l WARNING: CombatPoseModelBiped patched 0 returns.");
            return basicClass;
        }
        // No jumps are added here, so the existing frames remain valid and only the max stack,
        // which grows by two pushes, is recomputed.
        ClassWriter writer = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] 8.5l Destination armor ALL-RETURN pose bridge ACTIVE: "
                + patchedReturns + " return(s).");
        return writer.toByteArray();
    }

    private byte[] patchObjArmor(String target, byte[] basicClass) {
        ClassReader cr = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        cr.accept(node, 0);
        int binds = 0;
        int draws = 0;
        for (Object object : node.methods) {
            MethodNode method = (MethodNode) object;
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode)) continue;
                MethodInsnNode call = (MethodInsnNode) insn;
                // Unlike the JBRA bind match, this one also requires TextureManager as the owner.
                boolean textureBind = "net/minecraft/client/renderer/texture/TextureManager".equals(call.owner)
                        && ("func_110577_a".equals(call.name) || "bindTexture".equals(call.name))
                        && "(Lnet/minecraft/util/ResourceLocation;)V".equals(call.desc);
                if (textureBind) {
                    // These hooks take no arguments and return nothing, so the stack at the call
                    // is untouched.
                    method.instructions.insertBefore(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            STATE_OWNER, "beforeObjArmorTextureBind", "()V", false));
                    binds++;
                    continue;
                }
                boolean displayList = "org/lwjgl/opengl/GL11".equals(call.owner)
                        && "glCallList".equals(call.name) && "(I)V".equals(call.desc);
                if (displayList) {
                    // Before and after hooks bracket each display-list draw, so every draw is
                    // paired with a matching after call.
                    method.instructions.insertBefore(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            STATE_OWNER, "beforeObjArmorDraw", "()V", false));
                    method.instructions.insert(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            STATE_OWNER, "afterObjArmorDraw", "()V", false));
                    draws++;
                }
            }
        }
        // The class is rewritten if either kind of call matched; only when both counts are zero
        // are the original bytes kept.
        if (binds == 0 && draws == 0) {
            System.out.println("[VelbeNix] 8.5l WARNING: OBJArmor target patched 0 calls: " + target);
            return basicClass;
        }
        ClassWriter writer = new ClassWriter(cr, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] 8.5l OBJArmor DIRECT patch ACTIVE: " + target
                + " binds=" + binds + ", draws=" + draws);
        return writer.toByteArray();
    }
}
