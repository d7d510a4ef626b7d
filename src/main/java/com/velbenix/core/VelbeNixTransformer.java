/*
 * Injects static CDHooks calls into vanilla model classes and Naruto Destination classes as they
 * load. transform routes each class by name to one patch. The patches add an early-return guard at
 * the start of the Destination pre-render handler, before and after calls around ModelRenderer and
 * ModelTenseigan render, and an after call at each return of ModelBiped-style pose methods. Every
 * patch parses into a ClassNode, edits instruction lists and writes through write, which
 * recomputes frames and stack sizes. On any failure, or when nothing matched, the original bytes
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
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Injects CDHooks calls into Naruto Destination and vanilla model classes.
 */
public class VelbeNixTransformer implements IClassTransformer {

    /**
     * These class names are dotted because they are compared with the loader's class names, while
     * the hook owners passed to MethodInsnNode are slash-separated internal names.
     */
    private static final String DESTINATION_EVENT = "narutodestination.Mathioks.TransformationsRealPackage.ChakraTransformEventHandler";
    private static final String DESTINATION_EVENT_METHOD = "onRenderPlayerPre";
    private static final String DESTINATION_EVENT_DESC = "(Lnet/minecraftforge/client/event/RenderPlayerEvent$Pre;)V";
    private static final String MODEL_RENDERER = "net.minecraft.client.model.ModelRenderer";
    private static final String MODEL_BIPED = "net.minecraft.client.model.ModelBiped";
    private static final String DESTINATION_PREFIX = "narutodestination.";
    private static final String MODEL_TENSEIGAN = "narutodestination.Mathioks.UltimatePowers.ModelTenseigan";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null) return null;

        String className = transformedName != null ? transformedName : name;

        if (DESTINATION_EVENT.equals(name) || DESTINATION_EVENT.equals(className)) {
            return patchDestinationRendererConflict(bytes);
        }

        if (MODEL_RENDERER.equals(name) || MODEL_RENDERER.equals(className)) {
            return patchModelRenderer(bytes);
        }

        if (MODEL_BIPED.equals(name) || MODEL_BIPED.equals(className)) {
            return patchModelBipedPose(className, bytes, true);
        }

        // Tenseigan and the event handler also start with DESTINATION_PREFIX, so their exact
        // checks must come before the prefix branch or they would only get the pose patch.
        if (MODEL_TENSEIGAN.equals(name) || MODEL_TENSEIGAN.equals(className)) {
            return patchModelTenseiganRender(bytes);
        }

        // Every other Destination class is tried for the pose hook; classes without a matching
        // method come back as their original bytes.
        if (className != null && className.startsWith(DESTINATION_PREFIX)) {
            return patchModelBipedPose(className, bytes, false);
        }

        return bytes;
    }

    private byte[] patchDestinationRendererConflict(byte[] original) {
        try {
            ClassReader cr = new ClassReader(original);
            ClassNode cn = new ClassNode();
            cr.accept(cn, 0);

            boolean changed = false;
            for (Object object : cn.methods) {
                MethodNode mn = (MethodNode) object;
                if (!DESTINATION_EVENT_METHOD.equals(mn.name) || !DESTINATION_EVENT_DESC.equals(mn.desc)) {
                    continue;
                }

                // The guard loads the event and calls shouldBypassDestination. IFEQ jumps to
                // continueOriginal when it returned false, so the body runs unchanged; when it
                // returned true, RETURN leaves the handler at once.
                InsnList patch = new InsnList();
                LabelNode continueOriginal = new LabelNode();
                // Slot 1 holds the event when the handler is an instance method, slot 0 being
                // this.
                patch.add(new VarInsnNode(Opcodes.ALOAD, 1));
                patch.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/velbenix/core/CDHooks",
                        "shouldBypassDestination",
                        "(Lnet/minecraftforge/client/event/RenderPlayerEvent$Pre;)Z"
                ));
                patch.add(new JumpInsnNode(Opcodes.IFEQ, continueOriginal));
                // A plain RETURN fits because the handler's descriptor ends in V.
                patch.add(new InsnNode(Opcodes.RETURN));
                patch.add(continueOriginal);

                // insert with no anchor places the guard ahead of every existing instruction, so
                // it runs before anything the handler does.
                mn.instructions.insert(patch);
                changed = true;
                // Only the first method with this name and descriptor is patched.
                break;
            }

            if (!changed) {
                System.err.println("[VelbeNix] WARNING: Destination Pre renderer handler was not found.");
                return original;
            }

            System.out.println("[VelbeNix] Patched Naruto Destination player renderer conflict.");
            return write(cn);
        } catch (Throwable t) {
            System.err.println("[VelbeNix] Failed to patch Destination renderer conflict.");
            t.printStackTrace();
            return original;
        }
    }

    private byte[] patchModelRenderer(byte[] original) {
        try {
            ClassReader cr = new ClassReader(original);
            ClassNode cn = new ClassNode();
            cr.accept(cn, 0);

            boolean changed = false;
            for (Object object : cn.methods) {
                MethodNode mn = (MethodNode) object;

                boolean renderName = "a".equals(mn.name) || "func_78785_a".equals(mn.name) || "render".equals(mn.name);
                boolean renderDesc = "(F)V".equals(mn.desc);
                if (!renderName || !renderDesc) {
                    continue;
                }

                System.out.println("[VelbeNix] Found ModelRenderer.render runtime method: " + mn.name + mn.desc);

                InsnList before = new InsnList();
                before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                before.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/velbenix/core/CDHooks",
                        "beforeModelRendererRender",
                        "(Lnet/minecraft/client/model/ModelRenderer;)V"
                ));
                mn.instructions.insert(before);

                // The array is a snapshot taken after the entry hook, so the loop does not visit
                // the inserted nodes and each existing RETURN gets exactly one call. A method with
                // three RETURNs gets three afterModelRendererRender calls, one per exit.
                AbstractInsnNode[] insns = mn.instructions.toArray();
                for (AbstractInsnNode insn : insns) {
                    if (insn.getOpcode() == Opcodes.RETURN) {
                        InsnList after = new InsnList();
                        after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        after.add(new MethodInsnNode(
                                Opcodes.INVOKESTATIC,
                                "com/velbenix/core/CDHooks",
                                "afterModelRendererRender",
                                "(Lnet/minecraft/client/model/ModelRenderer;)V"
                        ));
                        mn.instructions.insertBefore(insn, after);
                    }
                }

                changed = true;
                // After the first match the loop stops, so at most one render method is patched.
                break;
            }

            if (!changed) {
                System.err.println("[VelbeNix] WARNING: ModelRenderer.render(float) was not found.");
                return original;
            }

            System.out.println("[VelbeNix] Patched ModelRenderer 8.2 (hierarchy-aware JBRA hook ACTIVE).");
            return write(cn);
        } catch (Throwable t) {
            System.err.println("[VelbeNix] Failed to patch ModelRenderer.");
            t.printStackTrace();
            return original;
        }
    }

    private byte[] patchModelTenseiganRender(byte[] original) {
        try {
            ClassReader cr = new ClassReader(original);
            ClassNode cn = new ClassNode();
            cr.accept(cn, 0);

            int patchedMethods = 0;
            // Unlike patchModelRenderer, this loop does not break, so every matching overload gets
            // both hooks. patchedMethods counts only methods where at least one RETURN was found.
            for (Object object : cn.methods) {
                MethodNode mn = (MethodNode) object;

                boolean renderName = "a".equals(mn.name)
                        || "func_78088_a".equals(mn.name)
                        || "render".equals(mn.name);
                // The test accepts one reference parameter followed by six floats:
                // (Lnet/minecraft/entity/Entity;FFFFFF)V passes, while (FFFFFF)V fails the "(L"
                // start.
                boolean renderDesc = mn.desc != null
                        && mn.desc.startsWith("(L")
                        && mn.desc.endsWith(";FFFFFF)V");
                if (!renderName || !renderDesc) {
                    continue;
                }

                InsnList before = new InsnList();
                before.add(new VarInsnNode(Opcodes.ALOAD, 0));
                // The hooks take Object, so their signatures need no reference to the Tenseigan
                // type.
                before.add(new MethodInsnNode(
                        Opcodes.INVOKESTATIC,
                        "com/velbenix/core/CDHooks",
                        "beforeTenseiganMantleModelRender",
                        "(Ljava/lang/Object;)V"
                ));
                mn.instructions.insert(before);

                AbstractInsnNode[] insns = mn.instructions.toArray();
                boolean changed = false;
                for (AbstractInsnNode insn : insns) {
                    if (insn.getOpcode() == Opcodes.RETURN) {
                        InsnList after = new InsnList();
                        after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        after.add(new MethodInsnNode(
                                Opcodes.INVOKESTATIC,
                                "com/velbenix/core/CDHooks",
                                "afterTenseiganMantleModelRender",
                                "(Ljava/lang/Object;)V"
                        ));
                        mn.instructions.insertBefore(insn, after);
                        changed = true;
                    }
                }
                if (changed) {
                    patchedMethods++;
                }
            }

            // With no counted method, the original bytes are returned and the edits made in cn are
            // dropped.
            if (patchedMethods <= 0) {
                System.err.println("[VelbeNix] WARNING: ModelTenseigan.render was not found for R16.4a.");
                return original;
            }

            System.out.println("[VelbeNix] R16.4a patched ModelTenseigan.render (direct BODY parent matrix bridge).");
            return write(cn);
        } catch (Throwable t) {
            System.err.println("[VelbeNix] R16.4a failed to patch ModelTenseigan.render.");
            t.printStackTrace();
            return original;
        }
    }

    /**
     * Adds afterDestinationBipedPose(this) before each RETURN of matching pose methods.
     * baseModelBiped only selects logging, so failures in Destination classes stay silent while
     * failures in ModelBiped are printed.
     */
    private byte[] patchModelBipedPose(String targetName, byte[] original, boolean baseModelBiped) {
        try {
            ClassReader cr = new ClassReader(original);
            ClassNode cn = new ClassNode();
            cr.accept(cn, 0);

            int patchedMethods = 0;
            for (Object object : cn.methods) {
                MethodNode mn = (MethodNode) object;

                boolean poseName = "a".equals(mn.name)
                        || "func_78087_a".equals(mn.name)
                        || "setRotationAngles".equals(mn.name);
                if (!poseName || !isPoseDescriptor(mn.desc)) {
                    continue;
                }

                AbstractInsnNode[] insns = mn.instructions.toArray();
                boolean changed = false;
                for (AbstractInsnNode insn : insns) {
                    if (insn.getOpcode() == Opcodes.RETURN) {
                        InsnList after = new InsnList();
                        after.add(new VarInsnNode(Opcodes.ALOAD, 0));
                        after.add(new MethodInsnNode(
                                Opcodes.INVOKESTATIC,
                                "com/velbenix/core/CDHooks",
                                "afterDestinationBipedPose",
                                "(Ljava/lang/Object;)V"
                        ));
                        mn.instructions.insertBefore(insn, after);
                        changed = true;
                    }
                }

                if (changed) {
                    patchedMethods++;
                }
            }

            // Returning the original when nothing matched keeps the many Destination classes
            // without pose methods byte-for-byte unchanged.
            if (patchedMethods <= 0) {
                return original;
            }

            if (baseModelBiped) {
                System.out.println("[VelbeNix] Patched ModelBiped pose bridge (runtime hook ACTIVE).");
            } else {
                System.out.println("[VelbeNix] Patched Destination pose override: " + targetName);
            }
            return write(cn);
        } catch (Throwable t) {
            if (baseModelBiped) {
                System.err.println("[VelbeNix] Failed to patch ModelBiped pose bridge.");
                t.printStackTrace();
            }
            return original;
        }
    }

    private static boolean isPoseDescriptor(String desc) {
        // Only the start and end are checked, so any single reference type after the six floats
        // passes, not just Entity; (FFFFFF)V fails because it lacks the L.
        if (desc == null) return false;

        // (FFFFFFLnet/minecraft/entity/Entity;)V
        if (!desc.startsWith("(FFFFFFL") || !desc.endsWith(";)V")) {
            return false;
        }

        return true;
    }

    private byte[] write(ClassNode cn) {
        // COMPUTE_FRAMES is needed because the guard adds a jump target and the hooks push extra
        // stack values, so the frames and max stack from the input no longer fit.
        SafeClassWriter writer = new SafeClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        cn.accept(writer);
        return writer.toByteArray();
    }

    // Falls back to java/lang/Object when a type cannot be resolved while computing frames.
    static final class SafeClassWriter extends ClassWriter {
        SafeClassWriter(int flags) {
            super(flags);
        }

        @Override
        protected String getCommonSuperClass(String type1, String type2) {
            // ASM's default resolves the two types by loading them through a class loader, which
            // can throw for classes not loadable during transformation. Any failure answers
            // java/lang/Object so frame computation still completes, with a less precise merged
            // type.
            try {
                return super.getCommonSuperClass(type1, type2);
            } catch (Throwable ignored) {
                return "java/lang/Object";
            }
        }
    }
}
