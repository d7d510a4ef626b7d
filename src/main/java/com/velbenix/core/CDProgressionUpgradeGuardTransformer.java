/*
 * Rewrites the bytecode of several mod classes at load time so that upgrade caps, effective
 * attribute values, jutsu use and jutsu learning pass through static velbenix hooks. transform
 * picks a patch from the class name. Each patch it calls parses the class into an ASM tree, finds
 * one method by name and descriptor, and locates an instruction pattern. It then splices hook
 * calls that consume the value already on the operand stack and leave one of the same type in its
 * place. Existing jumps keep their labels, so no new branch targets appear. On any mismatch or
 * exception the unmodified input bytes are returned, and a console line records which path was
 * taken.
 */
package com.velbenix.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Launchwrapper transformer that reroutes cap, use and learn checks in several mod classes through
 * static hooks in the velbenix progression classes. Each patch needs exactly one match of its
 * target method and instruction shape. On any other count the original bytes are returned, so an
 * unexpected class layout runs unpatched instead of producing broken bytecode.
 */
public final class CDProgressionUpgradeGuardTransformer implements IClassTransformer {
    /**
     * Target class names in dotted form, which is the form launchwrapper passes as name and
     * transformedName, so they are compared directly against those arguments.
     */
    private static final String TARGET_JRM = "JinRyuu.JRMCore.JRMCorePacHanS";
    private static final String TARGET_JRM_EFFECTIVE_ATTRIBUTE = "JinRyuu.JRMCore.JRMCoreH";
    private static final String TARGET_NIN = "narutodestination.Mathioks.ExtraFunctions.IncreaseNinjutsuMessage";
    private static final String TARGET_TAI = "narutodestination.Mathioks.ExtraFunctions.IncreaseTaijutsuMessage";
    private static final String TARGET_KEN = "narutodestination.Mathioks.ExtraFunctions.IncreaseKenjutsuMessage";
    private static final String TARGET_MED = "narutodestination.Mathioks.TransformationsRealPackage.IncreaseMedicalMessage";
    private static final String TARGET_GEN = "narutodestination.Mathioks.ExtraFunctions.IncreaseGenjutsuMessage";
    private static final String TARGET_SHURIKEN = "narutodestination.Mathioks.ExtraFunctions.IncreaseShurikenJutsuMessage";
    private static final String TARGET_JRM_GUI = "JinRyuu.JRMCore.JRMCoreGuiScreen";
    private static final String TARGET_JRM_ATTRIBUTE_BUTTON = "JinRyuu.JRMCore.JRMCoreGuiButtonsA3";
    private static final String TARGET_JUTSU_ITEM = "narutodestination.Mathioks.Final.JutsuItem";
    private static final String TARGET_LEARNER_JUTSU = "narutodestination.Mathioks.SkillLearners.BaseSkillLearner$Jutsu";
    /**
     * Name and descriptor pairs that pick the single method to patch in a target class; a matching
     * name with a different descriptor is ignored.
     */
    private static final String JRM_METHOD = "handleUpgrade";
    private static final String JRM_DESC = "(BLnet/minecraft/entity/player/EntityPlayer;)V";
    private static final String JRM_EFFECTIVE_METHOD = "getPlayerAttribute";
    private static final String JRM_EFFECTIVE_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;[IIIIILjava/lang/String;IIZZZZZZI[Ljava/lang/String;ZLjava/lang/String;)I";
    private static final String JRM_MODE_BRIDGE_OWNER = "com/velbenix/gameplay/progression/CDDestinationModeJrmAttributeBridge";
    private static final String JRM_MODE_BRIDGE_HOOK = "applyDestinationModeMultiplier";
    private static final String JRM_MODE_BRIDGE_HOOK_DESC = "(ILnet/minecraft/entity/player/EntityPlayer;II)I";
    private static final String DEST_METHOD = "process";
    private static final String DEST_DESC = "(Lnet/minecraft/entity/player/EntityPlayer;Lcpw/mods/fml/relauncher/Side;)V";
    /**
     * Slash-separated internal names, the form ASM uses for the owner of field and method
     * instructions, so they can be compared against and written into instruction nodes.
     */
    private static final String JRM_OWNER = "JinRyuu/JRMCore/JRMCorePacHanS";
    private static final String JRM_CONFIG_OWNER = "JinRyuu/JRMCore/JRMCoreConfig";
    private static final String AUTHORITY_OWNER = "com/velbenix/gameplay/progression/CDProgressionLimiterAuthority";
    private static final String JRM_CURRENT_HOOK = "allowJrmCurrent";
    /**
     * The leading int is the value the replaced code had already pushed, and the byte and player
     * come from the patched method's locals.
     */
    private static final String JRM_CURRENT_HOOK_DESC = "(IBLnet/minecraft/entity/player/EntityPlayer;)Z";
    private static final String JRM_PROSPECTIVE_HOOK = "allowJrmProspective";
    private static final String JRM_PROSPECTIVE_HOOK_DESC = "(IBLnet/minecraft/entity/player/EntityPlayer;)Z";
    private static final String DEST_FILTER_HOOK = "filterDestinationIncreaseValue";
    /**
     * The leading int is the increaseValue just read from the field, and the trailing int is the
     * kind constant chosen in transform.
     */
    private static final String DEST_FILTER_HOOK_DESC = "(ILnet/minecraft/entity/player/EntityPlayer;Lcpw/mods/fml/relauncher/Side;I)I";
    private static final String JRM_GUI_CAP_HOOK = "getJrmClientAttributeCap";
    private static final String JRM_GUI_CAP_HOOK_DESC = "(ZI)I";
    private static final String JRM_H_OWNER = "JinRyuu/JRMCore/JRMCoreH";
    private static final String JRM_GUI_OWNER = "JinRyuu/JRMCore/JRMCoreGuiScreen";
    private static final String CON_BUTTON_HOOK_OWNER = "com/velbenix/gameplay/progression/client/CDJrmConClientCapBridge";
    private static final String CON_BUTTON_HOOK = "filterAttributeButtonEnabled";
    private static final String CON_BUTTON_HOOK_DESC = "(ZI)Z";
    private static final String ELEMENT_USE_HOOK =
            "filterDestinationJutsuUse";
    private static final String ELEMENT_USE_HOOK_DESC =
            "(ZLnarutodestination/Mathioks/Final/JutsuItem;Lnet/minecraft/entity/player/EntityPlayer;Ljava/lang/String;)Z";
    private static final String ELEMENT_LEARN_HOOK = "filterDestinationJutsuLearn";
    private static final String ELEMENT_LEARN_HOOK_DESC =
            "(ZLnet/minecraft/item/Item;Lnet/minecraft/entity/player/EntityPlayer;)Z";

    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // A null byte array means there is no class data to patch, and it is passed through
        // unchanged as null.
        if (basicClass == null) return null;
        String target = transformedName != null ? transformedName : name;
        try {
            // Each name maps to exactly one patch, so the order of these checks only matters for
            // speed, and the first match returns.
            if (TARGET_JRM.equals(name) || TARGET_JRM.equals(target)) return patchJrm(basicClass);
            if (TARGET_JRM_EFFECTIVE_ATTRIBUTE.equals(name)
                    || TARGET_JRM_EFFECTIVE_ATTRIBUTE.equals(target)) {
                return patchJrmEffectiveAttribute(basicClass);
            }
            if (TARGET_JRM_ATTRIBUTE_BUTTON.equals(name)
                    || TARGET_JRM_ATTRIBUTE_BUTTON.equals(target)) {
                return patchJrmAttributeButton(basicClass);
            }
            if (TARGET_JUTSU_ITEM.equals(name) || TARGET_JUTSU_ITEM.equals(target)) {
                return patchJutsuItemElementUse(basicClass);
            }
            if (TARGET_LEARNER_JUTSU.equals(name)
                    || TARGET_LEARNER_JUTSU.equals(target)) {
                return patchLearnerJutsuCanLearn(basicClass);
            }
            // The kind number is pushed as a constant into the filter hook, so the hook can tell
            // the six increase classes apart: 0 ninjutsu through 5 shurikenjutsu.
            if (TARGET_NIN.equals(name) || TARGET_NIN.equals(target)) return patchDestination(basicClass, 0, "DEST_NINJUTSU");
            if (TARGET_TAI.equals(name) || TARGET_TAI.equals(target)) return patchDestination(basicClass, 1, "DEST_TAIJUTSU");
            if (TARGET_KEN.equals(name) || TARGET_KEN.equals(target)) return patchDestination(basicClass, 2, "DEST_KENJUTSU");
            if (TARGET_MED.equals(name) || TARGET_MED.equals(target)) return patchDestination(basicClass, 3, "DEST_MEDICAL");
            if (TARGET_GEN.equals(name) || TARGET_GEN.equals(target)) return patchDestination(basicClass, 4, "DEST_GENJUTSU");
            if (TARGET_SHURIKEN.equals(name) || TARGET_SHURIKEN.equals(target)) return patchDestination(basicClass, 5, "DEST_SHURIKENJUTSU");
            return basicClass;
        } catch (Throwable error) {
            System.err.println("[VelbeNix] R20.2d1 TRANSFORM ERROR target=" + target
                    + " error=" + error.getClass().getName());
            error.printStackTrace();
            return basicClass;
        }
    }

    /**
     * Patches two cap checks in handleUpgrade. Both patterns must occur exactly once, and if
     * either fails the whole class is left untouched, so the two checks are never half patched.
     */
    private byte[] patchJrm(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int methodMatches = 0;
        MethodNode targetMethod = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            if (JRM_METHOD.equals(method.name) && JRM_DESC.equals(method.desc)) {
                methodMatches++;
                targetMethod = method;
            }
        }
        // A count other than one makes the target ambiguous or absent, so nothing is rewritten.
        if (methodMatches != 1 || targetMethod == null) {
            System.err.println("[VelbeNix] R20.2d1 JRM GUARD WARNING methodMatches="
                    + methodMatches + " action=NATIVE_BYTECODE");
            return basicClass;
        }

        int currentPatternMatches = 0;
        MethodInsnNode currentCapCall = null;
        JumpInsnNode currentJump = null;
        int prospectivePatternMatches = 0;
        FieldInsnNode prospectiveCapField = null;
        JumpInsnNode prospectiveJump = null;

        // Walks every instruction once and records the last hit of each pattern while counting
        // hits, so duplicates can be rejected after the loop.
        for (AbstractInsnNode insn = targetMethod.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            if (insn instanceof MethodInsnNode && insn.getOpcode() == Opcodes.INVOKESTATIC) {
                MethodInsnNode call = (MethodInsnNode)insn;
                // nextCode skips labels, line numbers and frames, so a debug label between the
                // call and the compare does not break the match.
                AbstractInsnNode jump = nextCode(insn);
                if (JRM_OWNER.equals(call.owner) && "hdN7rK".equals(call.name)
                        && "()I".equals(call.desc)
                        && jump instanceof JumpInsnNode && jump.getOpcode() == Opcodes.IF_ICMPGE) {
                    currentPatternMatches++;
                    currentCapCall = call;
                    currentJump = (JumpInsnNode)jump;
                }
            }
            // The second pattern is ILOAD of local slot 19, GETSTATIC tmx, IF_ICMPLE, then a plain
            // RETURN. Without the patch, a value above tmx falls through into the return; for
            // example 50 against 40 returns early.
            if (insn instanceof VarInsnNode && insn.getOpcode() == Opcodes.ILOAD
                    && ((VarInsnNode)insn).var == 19) {
                AbstractInsnNode field = nextCode(insn);
                AbstractInsnNode jump = nextCode(field);
                AbstractInsnNode terminal = nextCode(jump);
                if (field instanceof FieldInsnNode && field.getOpcode() == Opcodes.GETSTATIC) {
                    FieldInsnNode capField = (FieldInsnNode)field;
                    if (JRM_CONFIG_OWNER.equals(capField.owner) && "tmx".equals(capField.name)
                            && "I".equals(capField.desc)
                            && jump instanceof JumpInsnNode && jump.getOpcode() == Opcodes.IF_ICMPLE
                            && terminal != null && terminal.getOpcode() == Opcodes.RETURN) {
                        prospectivePatternMatches++;
                        prospectiveCapField = capField;
                        prospectiveJump = (JumpInsnNode)jump;
                    }
                }
            }
        }

        if (currentPatternMatches != 1 || currentCapCall == null || currentJump == null) {
            System.err.println("[VelbeNix] R20.2d1 JRM GUARD WARNING currentPatternMatches="
                    + currentPatternMatches + " action=NATIVE_BYTECODE");
            return basicClass;
        }
        if (prospectivePatternMatches != 1 || prospectiveCapField == null || prospectiveJump == null) {
            System.err.println("[VelbeNix] R20.2d1 JRM GUARD WARNING prospectivePatternMatches="
                    + prospectivePatternMatches + " action=NATIVE_BYTECODE");
            return basicClass;
        }

        // Replace the native cap comparison with a boolean authority check on the same branch target
        InsnList currentHook = new InsnList();
        // The int that was to be compared against the hdN7rK result stays on the stack and becomes
        // the hook's first argument, and slots 1 and 2 supply the byte and the player.
        currentHook.add(new VarInsnNode(Opcodes.ILOAD, 1));
        currentHook.add(new VarInsnNode(Opcodes.ALOAD, 2));
        currentHook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, AUTHORITY_OWNER,
                JRM_CURRENT_HOOK, JRM_CURRENT_HOOK_DESC, false));
        // The hook is inserted before the call is removed, so currentCapCall is still a valid
        // anchor in the list at the moment of insertion.
        targetMethod.instructions.insertBefore(currentCapCall, currentHook);
        targetMethod.instructions.remove(currentCapCall);
        // IFEQ jumps when the hook returns false, reusing the label the old IF_ICMPGE jumped to,
        // so the former "value at or above cap" path is now taken whenever the authority refuses.
        targetMethod.instructions.set(currentJump, new JumpInsnNode(Opcodes.IFEQ, currentJump.label));

        InsnList prospectiveHook = new InsnList();
        prospectiveHook.add(new VarInsnNode(Opcodes.ILOAD, 1));
        prospectiveHook.add(new VarInsnNode(Opcodes.ALOAD, 2));
        prospectiveHook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, AUTHORITY_OWNER,
                JRM_PROSPECTIVE_HOOK, JRM_PROSPECTIVE_HOOK_DESC, false));
        // The GETSTATIC is swapped for the hook, so the stack before the jump holds the slot 19
        // value's verdict instead of two ints.
        targetMethod.instructions.insertBefore(prospectiveCapField, prospectiveHook);
        targetMethod.instructions.remove(prospectiveCapField);
        // IFNE jumps past the RETURN when the hook returns true, so the method now exits early
        // only when the authority refuses the prospective value.
        targetMethod.instructions.set(prospectiveJump, new JumpInsnNode(Opcodes.IFNE, prospectiveJump.label));

        // Only max stack and locals are recomputed, and stack-map frames are copied as read. Each
        // splice therefore must leave the stack at every existing label exactly as before. Passing
        // the reader lets ASM reuse the input constant pool.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d1 JRM UPGRADE GUARDS ACTIVE"
                + " currentPatternMatches=1 prospectivePatternMatches=1 frameSafe=true");
        return writer.toByteArray();
    }

    /**
     * Wraps the single int return of getPlayerAttribute so the returned value passes through the
     * destination mode multiplier hook. Nothing is written back to the player's stored attributes
     * here.
     */
    private byte[] patchJrmEffectiveAttribute(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int methodMatches = 0;
        MethodNode targetMethod = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            if (JRM_EFFECTIVE_METHOD.equals(method.name)
                    && JRM_EFFECTIVE_DESC.equals(method.desc)) {
                methodMatches++;
                targetMethod = method;
            }
        }
        if (methodMatches != 1 || targetMethod == null) {
            System.err.println("[VelbeNix] R20.3b JRM EFFECTIVE ATTRIBUTE BRIDGE WARNING"
                    + " methodMatches=" + methodMatches
                    + " action=NATIVE_EFFECTIVE_ATTRIBUTE");
            return basicClass;
        }

        // Hooks are inserted at every IRETURN while counting. If the count is wrong, the mutated
        // tree is simply discarded, because the input bytes are returned.
        int returnMatches = 0;
        for (AbstractInsnNode insn = targetMethod.instructions.getFirst();
                insn != null; insn = insn.getNext()) {
            if (insn.getOpcode() != Opcodes.IRETURN) continue;
            returnMatches++;
            InsnList hook = new InsnList();
            // Slot 0 is passed as the player, so the method is treated as static. That makes slot
            // 2 the first int parameter and slot 15 the int that follows the six booleans in the
            // descriptor.
            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
            hook.add(new VarInsnNode(Opcodes.ILOAD, 2));
            hook.add(new VarInsnNode(Opcodes.ILOAD, 15));
            hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, JRM_MODE_BRIDGE_OWNER,
                    JRM_MODE_BRIDGE_HOOK, JRM_MODE_BRIDGE_HOOK_DESC, false));
            targetMethod.instructions.insertBefore(insn, hook);
        }
        // A second IRETURN would mean a second exit path, and patching every exit is only accepted
        // when there is exactly one.
        if (returnMatches != 1) {
            System.err.println("[VelbeNix] R20.3b JRM EFFECTIVE ATTRIBUTE BRIDGE WARNING"
                    + " returnMatches=" + returnMatches
                    + " action=NATIVE_EFFECTIVE_ATTRIBUTE");
            return basicClass;
        }

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.3b JRM EFFECTIVE ATTRIBUTE MODE BRIDGE ACTIVE"
                + " methodMatches=1 returnMatches=1 powerType=NARUTO_C_ONLY"
                + " attrs=STR,DEX,CON,WIL,MND,SPI persistentWrite=false"
                + " newBranchTargets=0");
        return writer.toByteArray();
    }

    /**
     * Patches the constructor with descriptor (IIIIIZ)V so the boolean parameter passes through
     * the client bridge before the constructor body runs.
     */
    private byte[] patchJrmAttributeButton(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int constructorMatches = 0;
        MethodNode constructor = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            // In an instance constructor, slot 0 is this, slots 1 to 5 are the ints and slot 6 is
            // the boolean.
            if ("<init>".equals(method.name) && "(IIIIIZ)V".equals(method.desc)) {
                constructorMatches++;
                constructor = method;
            }
        }
        if (constructorMatches != 1 || constructor == null) {
            System.err.println("[VelbeNix] R20.2d5 CON BUTTON GUARD WARNING"
                    + " constructorMatches=" + constructorMatches
                    + " action=NATIVE_GUI");
            return basicClass;
        }

        // Rewrite the constructor's boolean parameter before any other code reads it
        AbstractInsnNode anchor = constructor.instructions.getFirst();
        InsnList hook = new InsnList();
        // The hook receives the boolean and the first int parameter. Only parameter slots are
        // touched, and this is never read, so running ahead of the super constructor call is valid
        // bytecode.
        hook.add(new VarInsnNode(Opcodes.ILOAD, 6));
        hook.add(new VarInsnNode(Opcodes.ILOAD, 1));
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, CON_BUTTON_HOOK_OWNER,
                CON_BUTTON_HOOK, CON_BUTTON_HOOK_DESC, false));
        // Storing back into slot 6 means every later read of the parameter, including the super
        // call, sees the filtered value.
        hook.add(new VarInsnNode(Opcodes.ISTORE, 6));
        constructor.instructions.insertBefore(anchor, hook);

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d5 CON BUTTON GUARD ACTIVE"
                + " constructorMatches=1 buttons=110..115 override=CON_ONLY"
                + " newBranchTargets=0 globalTmxMutation=false");
        return writer.toByteArray();
    }

    /**
     * Patches handleClick in the jutsu item class so the boolean from checkRequiredRelease is
     * filtered before the rest of the method uses it.
     */
    private byte[] patchJutsuItemElementUse(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int methodMatches = 0;
        MethodNode targetMethod = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            if ("handleClick".equals(method.name)
                    && "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;Z)Z"
                            .equals(method.desc)) {
                methodMatches++;
                targetMethod = method;
            }
        }
        if (methodMatches != 1 || targetMethod == null) {
            System.err.println("[VelbeNix] R20.2d4 ELEMENT USE GUARD WARNING"
                    + " methodMatches=" + methodMatches
                    + " action=NATIVE_USE");
            return basicClass;
        }

        int checkRequiredMatches = 0;
        MethodInsnNode targetCall = null;
        for (AbstractInsnNode insn = targetMethod.instructions.getFirst();
                insn != null; insn = insn.getNext()) {
            if (!(insn instanceof MethodInsnNode)
                    || insn.getOpcode() != Opcodes.INVOKEVIRTUAL) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode)insn;
            // The call must be on the class's own internal name, so a call to the same method on
            // another owner is not counted.
            if (node.name.equals(call.owner)
                    && "checkRequiredRelease".equals(call.name)
                    && "(Lnarutodestination/Mathioks/ExtendedPlayer;Ljava/lang/String;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;)Z"
                            .equals(call.desc)) {
                checkRequiredMatches++;
                targetCall = call;
            }
        }
        if (checkRequiredMatches != 1 || targetCall == null) {
            System.err.println("[VelbeNix] R20.2d4 ELEMENT USE GUARD WARNING"
                    + " checkRequiredReleaseMatches=" + checkRequiredMatches
                    + " action=NATIVE_USE");
            return basicClass;
        }

        // Filter the boolean result of checkRequiredRelease through the authority
        InsnList hook = new InsnList();
        // The boolean from checkRequiredRelease is still on the stack. this, the player in slot 2
        // and this.requiredRelease are pushed after it, and the hook returns a boolean in its
        // place.
        hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 2));
        hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
        hook.add(new FieldInsnNode(Opcodes.GETFIELD, node.name,
                "requiredRelease", "Ljava/lang/String;"));
        hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, AUTHORITY_OWNER,
                ELEMENT_USE_HOOK, ELEMENT_USE_HOOK_DESC, false));
        // insert places the hook directly after the call, so whatever consumed the call's result
        // now consumes the hook's result without any change to jumps.
        targetMethod.instructions.insert(targetCall, hook);

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d4 ELEMENT USE GUARD ACTIVE"
                + " checkRequiredReleaseMatches=1 newBranchTargets=0");
        return writer.toByteArray();
    }

    /**
     * Filters the boolean that canLearn returns through the learn hook, passing the learner's
     * jutsuItem and the player.
     */
    private byte[] patchLearnerJutsuCanLearn(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int methodMatches = 0;
        MethodNode targetMethod = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            if ("canLearn".equals(method.name)
                    && "(Lnet/minecraft/entity/player/EntityPlayer;)Z"
                            .equals(method.desc)) {
                methodMatches++;
                targetMethod = method;
            }
        }
        if (methodMatches != 1 || targetMethod == null) {
            System.err.println("[VelbeNix] R20.2d4 ELEMENT LEARN GUARD WARNING"
                    + " methodMatches=" + methodMatches
                    + " action=NATIVE_LEARN");
            return basicClass;
        }

        int returnMatches = 0;
        for (AbstractInsnNode insn = targetMethod.instructions.getFirst();
                insn != null; insn = insn.getNext()) {
            // At the IRETURN the method's boolean result is on the stack, and it becomes the
            // hook's first argument.
            if (insn.getOpcode() != Opcodes.IRETURN) continue;
            returnMatches++;
            InsnList hook = new InsnList();
            // Slot 0 is this and slot 1 is the player parameter, from the descriptor of an
            // instance method taking one EntityPlayer.
            hook.add(new VarInsnNode(Opcodes.ALOAD, 0));
            hook.add(new FieldInsnNode(Opcodes.GETFIELD, node.name,
                    "jutsuItem", "Lnet/minecraft/item/Item;"));
            hook.add(new VarInsnNode(Opcodes.ALOAD, 1));
            hook.add(new MethodInsnNode(Opcodes.INVOKESTATIC, AUTHORITY_OWNER,
                    ELEMENT_LEARN_HOOK, ELEMENT_LEARN_HOOK_DESC, false));
            targetMethod.instructions.insertBefore(insn, hook);
        }
        if (returnMatches != 1) {
            System.err.println("[VelbeNix] R20.2d4 ELEMENT LEARN GUARD WARNING"
                    + " returnMatches=" + returnMatches
                    + " action=NATIVE_LEARN");
            return basicClass;
        }

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d4 ELEMENT LEARN GUARD ACTIVE"
                + " returnMatches=1 newBranchTargets=0");
        return writer.toByteArray();
    }

    private byte[] patchJrmGui(byte[] basicClass) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int patternMatches = 0;
        MethodNode targetMethod = null;
        MethodInsnNode capCall = null;
        VarInsnNode attrIndexLoad = null;

        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode) || insn.getOpcode() != Opcodes.INVOKESTATIC) continue;
                MethodInsnNode call = (MethodInsnNode)insn;
                if (!JRM_GUI_OWNER.equals(call.owner) || !"kqGW3Z".equals(call.name)
                        || !"(Z)I".equals(call.desc)) {
                    continue;
                }
                AbstractInsnNode field = nextCode(insn);
                AbstractInsnNode load = nextCode(field);
                AbstractInsnNode arrayLoad = nextCode(load);
                AbstractInsnNode branch = nextCode(arrayLoad);
                if (!(field instanceof FieldInsnNode) || field.getOpcode() != Opcodes.GETSTATIC) continue;
                FieldInsnNode arrayField = (FieldInsnNode)field;
                if (!JRM_H_OWNER.equals(arrayField.owner) || !"PlyrAttrbts".equals(arrayField.name)
                        || !"[I".equals(arrayField.desc)) {
                    continue;
                }
                if (!(load instanceof VarInsnNode) || load.getOpcode() != Opcodes.ILOAD
                        || arrayLoad == null || arrayLoad.getOpcode() != Opcodes.IALOAD
                        || !(branch instanceof JumpInsnNode)
                        || branch.getOpcode() != Opcodes.IF_ICMPLE) {
                    continue;
                }
                patternMatches++;
                targetMethod = method;
                capCall = call;
                attrIndexLoad = (VarInsnNode)load;
            }
        }

        if (patternMatches != 1 || targetMethod == null || capCall == null || attrIndexLoad == null) {
            System.err.println("[VelbeNix] R20.2d3 JRM GUI CAP WARNING patternMatches="
                    + patternMatches + " action=NATIVE_GUI");
            return basicClass;
        }

        // Pass the attribute index as an extra argument to the replacement cap lookup
        InsnList arg = new InsnList();
        arg.add(new VarInsnNode(Opcodes.ILOAD, attrIndexLoad.var));
        targetMethod.instructions.insertBefore(capCall, arg);
        targetMethod.instructions.set(capCall, new MethodInsnNode(Opcodes.INVOKESTATIC,
                AUTHORITY_OWNER, JRM_GUI_CAP_HOOK, JRM_GUI_CAP_HOOK_DESC, false));

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d3 JRM GUI ATTRIBUTE CAP BRIDGE ACTIVE"
                + " patternMatches=1 conBonus=10000 frameSafe=true");
        return writer.toByteArray();
    }

    /**
     * Shared by the six increase message classes. It finds process, locates the one
     * this.increaseValue read that feeds an IFGT, and filters that value through the authority,
     * tagged with kind and label.
     */
    private byte[] patchDestination(byte[] basicClass, int kind, String label) {
        ClassReader reader = new ClassReader(basicClass);
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        int methodMatches = 0;
        MethodNode targetMethod = null;
        for (Object item : node.methods) {
            MethodNode method = (MethodNode)item;
            if (DEST_METHOD.equals(method.name) && DEST_DESC.equals(method.desc)) {
                methodMatches++;
                targetMethod = method;
            }
        }
        if (methodMatches != 1 || targetMethod == null) {
            System.err.println("[VelbeNix] R20.2d1 DEST GUARD WARNING target=" + label
                    + " methodMatches=" + methodMatches + " action=NATIVE_BYTECODE");
            return basicClass;
        }

        int positivePatternMatches = 0;
        FieldInsnNode positiveCheckField = null;
        for (AbstractInsnNode insn = targetMethod.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // The pattern is ALOAD 0, GETFIELD increaseValue on this class, then IFGT. Only that
            // one read is wrapped; any other read of the field is left as it is.
            if (insn instanceof VarInsnNode && insn.getOpcode() == Opcodes.ALOAD && ((VarInsnNode)insn).var == 0) {
                AbstractInsnNode field = nextCode(insn);
                AbstractInsnNode jump = nextCode(field);
                if (field instanceof FieldInsnNode && field.getOpcode() == Opcodes.GETFIELD) {
                    FieldInsnNode valueField = (FieldInsnNode)field;
                    if (node.name.equals(valueField.owner) && "increaseValue".equals(valueField.name)
                            && "I".equals(valueField.desc)
                            && jump instanceof JumpInsnNode && jump.getOpcode() == Opcodes.IFGT) {
                        positivePatternMatches++;
                        positiveCheckField = valueField;
                    }
                }
            }
        }

        if (positivePatternMatches != 1 || positiveCheckField == null) {
            System.err.println("[VelbeNix] R20.2d1 DEST GUARD WARNING target=" + label
                    + " positivePatternMatches=" + positivePatternMatches + " action=NATIVE_BYTECODE");
            return basicClass;
        }

        // Filter the loaded increaseValue before the positive check consumes it
        InsnList filter = new InsnList();
        // Slots 1 and 2 hold the player and side parameters of process, and they follow the field
        // value already on the stack.
        filter.add(new VarInsnNode(Opcodes.ALOAD, 1));
        filter.add(new VarInsnNode(Opcodes.ALOAD, 2));
        // LdcInsnNode with an int constant pushes kind, from 0 to 5, as the hook's last argument.
        filter.add(new LdcInsnNode(kind));
        filter.add(new MethodInsnNode(Opcodes.INVOKESTATIC, AUTHORITY_OWNER,
                DEST_FILTER_HOOK, DEST_FILTER_HOOK_DESC, false));
        // Inserting after the GETFIELD puts the filtered int in front of the IFGT. A hook return
        // of 0 or less makes the positive check fail exactly as a non-positive field would.
        targetMethod.instructions.insert(positiveCheckField, filter);

        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        node.accept(writer);
        System.out.println("[VelbeNix] R20.2d1 DEST FRAME-SAFE VALUE GUARD ACTIVE"
                + " target=" + label + " positivePatternMatches=1 newBranchTargets=0");
        return writer.toByteArray();
    }

    // Next real instruction, skipping labels, line numbers and frames
    private static AbstractInsnNode nextCode(AbstractInsnNode value) {
        // Returns null at the end of the list or for null input, so chained calls like
        // nextCode(nextCode(x)) are valid, and the instanceof and null checks at the call sites
        // reject the match.
        if (value == null) return null;
        AbstractInsnNode next = value.getNext();
        while (next != null && next.getOpcode() < 0) next = next.getNext();
        return next;
    }
}
