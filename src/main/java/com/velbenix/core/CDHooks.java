/*
 * Attaches parts of separately built biped models to the JBRA player skeleton during client-side
 * player rendering. registerDestinationRenderer scans a renderer's model fields reflectively. It
 * binds each ModelRenderer, children included, to one of six bones with a priority, a base-pose
 * snapshot and a world-space flag. beginDestinationPass and endDestinationPass set and clear the
 * per-thread active JBRA model. Within a pass, beforeModelRendererRender and
 * afterModelRendererRender must run in matched pairs: each before call with a part pushes one
 * PartState, sometimes with a GL matrix, and the after call pops it. Pose copying, Tenseigan
 * anchoring and eye-texture filters are further entry points.
 */
package com.velbenix.core;

import JinRyuu.JBRA.ModelBipedDBC;
import JinRyuu.JBRA.RenderPlayerJBRA;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;

import org.lwjgl.opengl.GL11;

/**
 * JBRA part bridge.
 *
 * Destination texture models are separate ModelBiped objects with their own
 * ModelRenderer parts, so the JBRA root transform does not reach them. This
 * bridge registers those auxiliary ModelRenderers, attaches them to the matching
 * JBRA bone while they render, and restores their base pose afterwards.
 */
@SideOnly(Side.CLIENT)
public final class CDHooks {

    /**
     * Model units are pixels, and multiplying by 1/16 turns them into block units. This is the
     * scale passed to ModelRenderer transforms, and it also turns anchor rotation points into GL
     * translations (a pivot at 8 pixels becomes 0.5).
     */
    private static final float MODEL_SCALE = 0.0625F;

    /**
     * These indices also serve as row indexes into cachedJBRABoneFields, which
     * ensureJBRABoneFields sizes at six rows. A new bone needs a row there, a case in
     * resolveReferenceBone and a branch in classifyField.
     */
    private static final int BONE_BODY = 0;
    private static final int BONE_HEAD = 1;
    private static final int BONE_RIGHT_ARM = 2;
    private static final int BONE_LEFT_ARM = 3;
    private static final int BONE_RIGHT_LEG = 4;
    private static final int BONE_LEFT_LEG = 5;

    /**
     * Non-null only between beginDestinationPass and endDestinationPass on this thread. The pose,
     * Tenseigan-before and part hooks return early while it is null, which keeps them inert
     * outside a pass.
     */
    private static final ThreadLocal<ModelBipedDBC> ACTIVE_JBRA_MODEL = new ThreadLocal<ModelBipedDBC>();
    // Thread-local guard: set while ModelTenseigan renders under the direct BODY matrix.
    private static final ThreadLocal<Boolean> TENSEIGAN_DIRECT_MODEL_RENDER = new ThreadLocal<Boolean>();
    private static boolean tenseiganDirectModelRuntimeLogged;
    /** Reference Destination ModelBiped for the current render pass. */
    private static final ThreadLocal<ModelBiped> ACTIVE_REFERENCE_MODEL = new ThreadLocal<ModelBiped>();
    /**
     * Holds one PartState for each beforeModelRendererRender call still waiting for its after
     * call. Because nesting follows the model tree, the top entry belongs to the innermost part
     * being rendered when calls are paired. initialValue gives each thread its own empty deque on
     * first access.
     */
    private static final ThreadLocal<ArrayDeque<PartState>> STATE_STACK = new ThreadLocal<ArrayDeque<PartState>>() {
        @Override protected ArrayDeque<PartState> initialValue() {
            return new ArrayDeque<PartState>();
        }
    };
    // Stack of ModelRenderer parts currently rendering on this thread.
    private static final ThreadLocal<ArrayDeque<ModelRenderer>> RENDER_STACK = new ThreadLocal<ArrayDeque<ModelRenderer>>() {
        // Each thread gets its own deque. It is read to tell whether a part's registered parent is
        // currently mid-render.
        @Override protected ArrayDeque<ModelRenderer> initialValue() {
            return new ArrayDeque<ModelRenderer>();
        }
    };

    /**
     * Keyed by object identity. Each part keeps the highest-priority binding seen so far, with
     * ties going to the latest. The binding carries the part's pose snapshot taken when that
     * binding was made.
     */
    private static final Map<ModelRenderer, PartBinding> BINDINGS =
            Collections.synchronizedMap(new IdentityHashMap<ModelRenderer, PartBinding>());
    /**
     * Maps a child part to the part whose child list contained it; registerChildren fills it. A
     * part reached from several parents keeps the last parent recorded.
     */
    private static final Map<ModelRenderer, ModelRenderer> PARENTS =
            Collections.synchronizedMap(new IdentityHashMap<ModelRenderer, ModelRenderer>());
    /**
     * Identity set that stops registerModel from scanning the same model instance twice. The set
     * itself is a plain newSetFromMap view, so registerModel and afterDestinationBipedPose read
     * and write it inside synchronized(REGISTERED_MODELS).
     */
    private static final Set<ModelBase> REGISTERED_MODELS =
            Collections.newSetFromMap(new IdentityHashMap<ModelBase, Boolean>());
    /**
     * Contains every part of a model registered as the separate-arm texture model, nested children
     * included. Membership selects the surface scale in applyKarmaSeparateSurfaceOffset and
     * enables the diagnostic prints.
     */
    private static final Set<ModelRenderer> KARMA_SEPARATE_PARTS =
            Collections.newSetFromMap(new IdentityHashMap<ModelRenderer, Boolean>());

    private static boolean karmaSurfaceAdapterLogged;

    // Limits for the Karma diagnostic logging.
    private static int karmaPartDiagCount;
    /**
     * These counters are never reset, so the part and offset diagnostics print at most 48 and 24
     * lines in total for the whole run.
     */
    private static int karmaOffsetDiagCount;
    private static boolean karmaLiveInstanceLogged;

    /** Tenseigan mantle parts anchored to the JBRA BODY bone. */
    private static final Set<ModelRenderer> TENSEIGAN_MANTLE_PARTS =
            Collections.newSetFromMap(new IdentityHashMap<ModelRenderer, Boolean>());
    private static boolean tenseiganMatrixRuntimeLogged;

    /** Whether each registered model is a world-space model. */
    private static final Map<ModelBase, Boolean> MODEL_WORLD_SPACE =
            Collections.synchronizedMap(new IdentityHashMap<ModelBase, Boolean>());
    /** Scale-2 cloak model parts and their pose anchors. */
    private static final Map<ModelRenderer, Scale2PoseBinding> SCALE2_POSE_PARTS =
            Collections.synchronizedMap(new IdentityHashMap<ModelRenderer, Scale2PoseBinding>());
    private static boolean scale2PoseAdapterLogged;
    private static boolean scale2PoseRuntimeLogged;

    /**
     * Cached child-list field of ModelRenderer. It is volatile so the double-checked lookup in
     * getChildModelsField sees a fully set value without taking the lock.
     */
    private static volatile Field childModelsField;
    /**
     * Together with cachedJBRABoneFields, this describes one JBRA model class at a time. Resolving
     * a bone on a different class rebuilds both.
     */
    private static volatile Class<?> cachedJBRAClass;
    private static volatile Field[][] cachedJBRABoneFields;

    private static boolean poseBridgeLogged;
    /**
     * Class names that afterDestinationBipedPose has already announced; add returning true marks
     * the first sync of a class.
     */
    private static final Set<String> LOGGED_POSE_CLASSES = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Static holder only; the private constructor blocks instantiation.
     */
    private CDHooks() {}

    /**
     * Returns true for JBRA renderers unless an active bijuu form with scale 3 or
     * more (other than 15) is present. Missing player data or any exception also
     * returns true.
     */
    public static boolean shouldBypassDestination(RenderPlayerEvent.Pre event) {
        // Missing event data yields false, unlike missing player data further down, which yields
        // true.
        if (event == null || event.entityPlayer == null || event.renderer == null)
            return false;
        if (!(event.renderer instanceof RenderPlayerJBRA))
            return false;
        try {
            ExtendedPlayer destination = ExtendedPlayer.get(event.entityPlayer);
            if (destination == null)
                return true;
            // Example: an active form with scale 3 makes specialBijuuRenderer true, so the method
            // returns false. Scale 15, scale 2 or an inactive form returns true.
            int scale = destination.getBijuuScale();
            boolean specialBijuuRenderer = destination.getBijuuFormActive() && scale >= 3 && scale != 15;
            return !specialBijuuRenderer;
        } catch (Throwable ignored) {
            // Any failure while reading player data falls back to bypassing.
            return true;
        }
    }

    /**
     * Registers every model held in a non-static instance field of the renderer or its
     * superclasses, stopping before Object. Models already registered are skipped by
     * registerModel, so a repeat call for the same renderer only adds parts from new model
     * instances.
     */
    public static void registerDestinationRenderer(Object renderer) {
        if (renderer == null)
            return;

        // Read under the map's lock so the printed difference reflects parts bound while this call
        // ran.
        int before;
        synchronized (BINDINGS) {
            before = BINDINGS.size();
        }

        for (Class<?> type = renderer.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                try {
                    // Private fields are opened reflectively. A field that cannot be opened or
                    // read is skipped silently by the catch, and scanning continues with the next
                    // field.
                    field.setAccessible(true);
                    Object value = field.get(renderer);
                    if (value instanceof ModelBase) {
                        ModelBase model = (ModelBase) value;
                        registerModel(model);
                        // The Karma separate-arm model is recognised by its renderer field name.
                        if ("SeparateArmTextModel".equals(field.getName()))
                            registerKarmaSeparateModel(model);
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        int after;
        synchronized (BINDINGS) {
            after = BINDINGS.size();
        }
        // Prints how many parts were newly bound during this call and the registry total.
        System.out.println("[VelbeNix] Destination model registry 8.2 ready: " + (after - before) + " new ModelRenderer parts, " + after + " total.");
    }

    /**
     * Starts a pass without a reference model, which disables the scale-2 pose path for the whole
     * pass.
     */
    public static void beginDestinationPass(ModelBipedDBC jbraModel) {
        beginDestinationPass(jbraModel, null);
    }

    /**
     * Must be paired with endDestinationPass on the same thread, since all pass state is
     * thread-local.
     */
    public static void beginDestinationPass(ModelBipedDBC jbraModel, ModelBiped referenceModel) {
        // Before the new pass starts, any PartState or Tenseigan matrix left by an unfinished
        // earlier pass is restored and its GL matrix popped. This stops leaked pushes from piling
        // up on the GL matrix stack.
        cleanupLeakedStates();
        ACTIVE_JBRA_MODEL.set(jbraModel);
        // A null reference clears any earlier one instead of leaving it in place, so scale-2
        // deltas cannot run against a stale pose.
        if (referenceModel != null)
            ACTIVE_REFERENCE_MODEL.set(referenceModel);
        else
            ACTIVE_REFERENCE_MODEL.remove();
    }

    public static void endDestinationPass() {
        // Leaked states are unwound first, and then both pass values are cleared, so every hook
        // goes inert until the next pass.
        cleanupLeakedStates();
        ACTIVE_REFERENCE_MODEL.remove();
        ACTIVE_JBRA_MODEL.remove();
    }

    /**
     * Copies the active JBRA pose into any biped, without the property, registration and
     * world-space checks done by afterDestinationBipedPose.
     */
    public static void syncBipedToActiveJBRA(ModelBiped target) {
        ModelBipedDBC jbra = ACTIVE_JBRA_MODEL.get();
        if (target == null || jbra == null)
            return;
        copyJBRApose(target, jbra);
    }

    /**
     * Copies the live JBRA skeleton pose into a registered, non-world-space
     * Destination ModelBiped. Skipped unless the system property
     * velbenix.8.5j.destinationPoseBypass is "false" (its default).
     */
    public static void afterDestinationBipedPose(Object value) {
        // Any value other than false, compared case-insensitively, bypasses the sync. With the
        // property unset, the default false lets the copy run.
        if (!"false".equalsIgnoreCase(System.getProperty("velbenix.8.5j.destinationPoseBypass", "false"))) {
            // A second system property acts as a JVM-wide once-only flag for the bypass log line.
            if (!Boolean.getBoolean("velbenix.8.5j.destinationPoseBypassLogged")) {
                System.setProperty("velbenix.8.5j.destinationPoseBypassLogged", "true");
                System.out.println("[VelbeNix] 8.5j DIAG: afterDestinationBipedPose BYPASSED.");
            }
            return;
        }
        ModelBipedDBC jbra = ACTIVE_JBRA_MODEL.get();
        // Non-biped values and the JBRA model itself are skipped.
        if (jbra == null || !(value instanceof ModelBiped) || value == jbra)
            return;

        ModelBiped model = (ModelBiped) value;
        // Unregistered models are left alone, so only models found through registration follow the
        // skeleton.
        synchronized (REGISTERED_MODELS) {
            if (!REGISTERED_MODELS.contains(model))
                return;
        }
        // World-space models keep their own pose. A model with no map entry counts as not
        // world-space.
        if (Boolean.TRUE.equals(MODEL_WORLD_SPACE.get(model)))
            return;

        copyJBRApose(model, jbra);

        // The live SeparateArmTextures instance is registered and tagged as Karma parts by its class name.
        if ("narutodestination.Mathioks.FlashModels.SeparateArmTextures".equals(model.getClass().getName())
                && !KARMA_SEPARATE_PARTS.contains(model.field_78112_f)) {
            // The right-arm part being absent from KARMA_SEPARATE_PARTS marks this instance as not
            // yet tagged, so each live instance is scanned and tagged once.
            registerModel(model);
            registerKarmaSeparateModel(model);
            if (!karmaLiveInstanceLogged) {
                karmaLiveInstanceLogged = true;
                System.out.println("[VelbeNix] R17.8 Karma84 LIVE SeparateArmTextures instance registered (runtime identity -> original 8.4 path).");
            }
        }

        if (!poseBridgeLogged) {
            poseBridgeLogged = true;
            System.out.println("[VelbeNix] Destination ModelBiped pose now follows the live JBRA skeleton.");
        }
        // LOGGED_POSE_CLASSES.add returns false for repeats, so each class name is printed only
        // once.
        String syncedClass = model.getClass().getName();
        if (LOGGED_POSE_CLASSES.add(syncedClass))
            System.out.println("[VelbeNix] JBRA pose synced into Destination model: " + syncedClass);
    }

    /**
     * Resolves all six bones, then copies each one's pose onto the matching biped part.
     */
    private static void copyJBRApose(ModelBiped target, ModelBipedDBC jbra) {
        ModelRenderer head = resolveJBRABone(jbra, BONE_HEAD);
        ModelRenderer body = resolveJBRABone(jbra, BONE_BODY);
        ModelRenderer rightArm = resolveJBRABone(jbra, BONE_RIGHT_ARM);
        ModelRenderer leftArm = resolveJBRABone(jbra, BONE_LEFT_ARM);
        ModelRenderer rightLeg = resolveJBRABone(jbra, BONE_RIGHT_LEG);
        ModelRenderer leftLeg = resolveJBRABone(jbra, BONE_LEFT_LEG);

        // Headwear follows the head bone as well, so both head layers share one pose. A bone that
        // cannot be resolved leaves its target part unchanged, because copyTransform ignores a
        // null source.
        copyTransform(target.field_78116_c, head);
        copyTransform(target.field_78114_d, head);
        copyTransform(target.field_78115_e, body);
        copyTransform(target.field_78112_f, rightArm);
        copyTransform(target.field_78113_g, leftArm);
        copyTransform(target.field_78123_h, rightLeg);
        copyTransform(target.field_78124_i, leftLeg);

        // The remaining ModelBiped state fields are copied straight across so the target's flags
        // match the JBRA model's.
        target.field_78093_q = jbra.field_78093_q;
        target.field_78091_s = jbra.field_78091_s;
        target.field_78119_l = jbra.field_78119_l;
        target.field_78120_m = jbra.field_78120_m;
        target.field_78117_n = jbra.field_78117_n;
        target.field_78118_o = jbra.field_78118_o;
    }

    /**
     * Copies only the rotation point and the three rotation angles. Offsets, visibility and child
     * lists stay as they are, and a null on either side makes it a no-op.
     */
    private static void copyTransform(ModelRenderer target, ModelRenderer source) {
        if (target == null || source == null)
            return;
        target.field_78800_c = source.field_78800_c;
        target.field_78797_d = source.field_78797_d;
        target.field_78798_e = source.field_78798_e;
        target.field_78795_f = source.field_78795_f;
        target.field_78796_g = source.field_78796_g;
        target.field_78808_h = source.field_78808_h;
    }

    /**
     * Starts the whole-model Tenseigan path: the JBRA BODY bone transform is applied once to a
     * pushed GL matrix. The thread flag then makes each per-part hook push only a no-op state.
     * This must be followed by afterTenseiganMantleModelRender; a flag still set at the next pass
     * boundary is unwound by cleanupLeakedStates.
     */
    public static void beforeTenseiganMantleModelRender(Object value) {
        ModelBipedDBC jbra = ACTIVE_JBRA_MODEL.get();
        if (jbra == null || value == null)
            return;
        // Matches the exact runtime class name, so subclasses do not take this path.
        if (!"narutodestination.Mathioks.UltimatePowers.ModelTenseigan".equals(value.getClass().getName()))
            return;
        // Re-entry while the flag is set would push a second matrix that only one after call pops,
        // so it is ignored.
        if (Boolean.TRUE.equals(TENSEIGAN_DIRECT_MODEL_RENDER.get()))
            return;
        ModelRenderer body = resolveJBRABone(jbra, BONE_BODY);
        // Without a BODY bone nothing is pushed and the flag stays unset, so the matching after
        // call does nothing.
        if (body == null)
            return;
        GL11.glPushMatrix();
        // The flag is set only after the matrix push and BODY transform, so it always means one
        // matrix is owed a pop.
        body.func_78794_c(MODEL_SCALE);
        TENSEIGAN_DIRECT_MODEL_RENDER.set(Boolean.TRUE);
        if (!tenseiganDirectModelRuntimeLogged) {
            tenseiganDirectModelRuntimeLogged = true;
            System.out.println("[VelbeNix] R16.4a DIRECT ModelTenseigan render ACTIVE (BODY parent matrix once; per-part hook bypassed).");
        }
    }

    public static void afterTenseiganMantleModelRender(Object value) {
        if (!Boolean.TRUE.equals(TENSEIGAN_DIRECT_MODEL_RENDER.get()))
            return;
        // The flag is cleared before the pop, so an exception from the pop cannot leave it set for
        // cleanupLeakedStates to pop a second time.
        TENSEIGAN_DIRECT_MODEL_RENDER.remove();
        GL11.glPopMatrix();
    }

    /**
     * Called before each ModelRenderer renders during a pass. Every path past the null checks
     * pushes exactly one PartState for afterModelRendererRender to pop. Checks run in this order:
     * direct Tenseigan, scale-2 cloak, non-world-space binding (mantle, nested child, then
     * top-level part), and finally a no-op for anything else.
     */
    public static void beforeModelRendererRender(ModelRenderer part) {
        ModelBipedDBC jbra = ACTIVE_JBRA_MODEL.get();
        if (jbra == null || part == null)
            return;

        ArrayDeque<PartState> stateStack = STATE_STACK.get();
        ArrayDeque<ModelRenderer> renderStack = RENDER_STACK.get();

        // The direct Tenseigan render already holds its own GL matrix; leave part state untouched.
        if (Boolean.TRUE.equals(TENSEIGAN_DIRECT_MODEL_RENDER.get())) {
            // The part still goes on the render stack, so its children see it as an active parent
            // and the after call finds it.
            renderStack.push(part);
            stateStack.push(PartState.noop(part));
            return;
        }

        ModelBiped reference = ACTIVE_REFERENCE_MODEL.get();
        // Scale-2 parts are looked up only when a reference pose exists, since the delta needs
        // both a live bone and a reference bone. Without a reference these parts fall through to
        // their ordinary PartBinding.
        Scale2PoseBinding scale2Binding = reference != null ? SCALE2_POSE_PARTS.get(part) : null;
        PartBinding binding = BINDINGS.get(part);
        ModelRenderer parent = PARENTS.get(part);
        // Computed before this part is pushed, so a part never counts as its own active parent.
        boolean parentMatrixActive = parent != null && isActiveOnRenderStack(renderStack, parent);
        renderStack.push(part);

        // Diagnostic logging for Karma separate-texture parts reaching this hook.
        if (KARMA_SEPARATE_PARTS.contains(part) && karmaPartDiagCount < 48) {
            karmaPartDiagCount++;
            float karmaDiagChildScl = RenderPlayerJBRA.childSclGet();
            float karmaDiagGen = RenderPlayerJBRA.genGet();
            System.out.println("[VelbeNix] R17.7 Karma84 PART"
                + " binding=" + (binding != null)
                + " worldSpace=" + (binding != null && binding.worldSpace)
                + " bone=" + (binding != null ? binding.bone : -1)
                + " stripRoot=" + (binding != null && binding.stripRoot)
                + " showModel=" + part.field_78806_j
                + " childScl=" + karmaDiagChildScl
                + " gen=" + karmaDiagGen);
        }

        // Scale-2 cloak parts are turned by the live JBRA bone's rotation relative to the reference
        // pose, around their anchor, under a matrix that afterModelRendererRender pops.
        if (scale2Binding != null) {
            // Capturing with matrixPushed true makes the after call pop the matrix pushed on the
            // next line and put the part's pose back.
            stateStack.push(PartState.capture(part, true));
            GL11.glPushMatrix();
            // If the anchor, live bone or reference bone is missing, applyScale2PoseDelta does
            // nothing, leaving an identity transform inside the pushed matrix.
            applyScale2PoseDelta(scale2Binding.anchor, resolveJBRABone(jbra, scale2Binding.bone), resolveReferenceBone(reference, scale2Binding.bone));
            if (!scale2PoseRuntimeLogged) { scale2PoseRuntimeLogged = true; System.out.println("[VelbeNix] Scale-2 pose delta ACTIVE (live JBRA bone vs reference pose)."); }
            return;
        }

        // Non-world-space parts are temporarily moved onto their matching JBRA bone and
        // fully restored after rendering.
        if (binding != null && !binding.worldSpace) {
            // Tenseigan mantle parts are anchored once to the live JBRA BODY matrix.
            if (TENSEIGAN_MANTLE_PARTS.contains(part) && !parentMatrixActive) {
                // The mantle path applies only to parts with no active parent. Mantle parts nested
                // under a rendering parent fall to the child-delta branch below.
                ModelRenderer tenseiganBody = resolveJBRABone(jbra, BONE_BODY);
                if (tenseiganBody == null) {
                    stateStack.push(PartState.noop(part));
                    return;
                }
                // If BODY was unresolved, the no-op above pushed no matrix. Here a matrix is
                // pushed and recorded for popping.
                stateStack.push(PartState.capture(part, true));
                // The outer JBRA scale is kept; only the BODY transform is applied on top.
                GL11.glPushMatrix();
                tenseiganBody.func_78794_c(MODEL_SCALE);
                // Restore the absolute local base so BODY-local coordinates are not applied twice.
                part.field_78800_c = binding.basePointX;
                part.field_78797_d = binding.basePointY;
                part.field_78798_e = binding.basePointZ;
                part.field_78795_f = binding.baseAngleX;
                part.field_78796_g = binding.baseAngleY;
                part.field_78808_h = binding.baseAngleZ;
                if (!tenseiganMatrixRuntimeLogged) { tenseiganMatrixRuntimeLogged = true; System.out.println("[VelbeNix] R16.3e Tenseigan mantle MATRIX path ACTIVE (outer JBRA scale kept; BODY anchor once)."); }
                return;
            }

            // Children whose parent is already rendering only get the rotation delta between
            // their JBRA bone and the parent's, so the parent transform is not applied twice.
            if (parentMatrixActive) {
                // No matrix is pushed here. The child renders inside its parent's matrix and only
                // its angles change, and the captured state puts those back.
                stateStack.push(PartState.capture(part, false));
                // BODY-bound children, which is the default from registerChildren, keep their own
                // angles unchanged.
                if (binding.bone != BONE_BODY) {
                    // If the parent has no binding, the delta is taken against BODY.
                    int parentBone = BONE_BODY;
                    PartBinding parentBinding = BINDINGS.get(parent);
                    if (parentBinding != null)
                        parentBone = parentBinding.bone;

                    ModelRenderer bone = resolveJBRABone(jbra, binding.bone);
                    ModelRenderer parentJBRA = resolveJBRABone(jbra, parentBone);
                    if (bone != null) {
                        float parentX = parentJBRA != null ? parentJBRA.field_78795_f : 0.0F;
                        float parentY = parentJBRA != null ? parentJBRA.field_78796_g : 0.0F;
                        float parentZ = parentJBRA != null ? parentJBRA.field_78808_h : 0.0F;
                        // Example: a base angle of 0, a live right-arm pitch of 0.6 and a parent
                        // body pitch of 0.1 give the child 0.5, so the parent's 0.1 already in the
                        // matrix is not applied again. A missing parent bone subtracts zero.
                        part.field_78795_f = binding.baseAngleX + bone.field_78795_f - parentX;
                        part.field_78796_g = binding.baseAngleY + bone.field_78796_g - parentY;
                        part.field_78808_h = binding.baseAngleZ + bone.field_78808_h - parentZ;
                    }
                }
                return;
            }

            // Top-level bound part: an unresolved bone falls back to BODY. If BODY is missing too,
            // the part renders untouched with a no-op state.
            ModelRenderer bone = resolveJBRABone(jbra, binding.bone);
            if (bone == null)
                bone = resolveJBRABone(jbra, BONE_BODY);
            if (bone == null) {
                stateStack.push(PartState.noop(part));
                return;
            }

            stateStack.push(PartState.capture(part, true));
            GL11.glPushMatrix();

            // Undo the JBRA child/generation player scale so the part keeps normal proportions.
            applyJBRAPlayerScale();

            // The bone's pivot and rotation are applied after the player scale is undone. The
            // Karma surface scale comes after that, so it scales about the bone's pivot.
            bone.func_78794_c(MODEL_SCALE);
            applyKarmaSeparateSurfaceOffset(part, binding);

            // Exact biped parts (stripRoot) get a zero local pose, because the bone transform
            // already supplies their pivot and rotation; their own pose would apply it twice.
            if (binding.stripRoot) {
                part.field_78800_c = 0.0F;
                part.field_78797_d = 0.0F;
                part.field_78798_e = 0.0F;
                part.field_78795_f = 0.0F;
                part.field_78796_g = 0.0F;
                part.field_78808_h = 0.0F;
            } else if (binding.bone != BONE_BODY) {
                // Other non-BODY parts are reset to the pose captured at binding time, so the bone
                // drives them instead of the model's own animation. BODY-bound non-strip parts
                // keep whatever pose their model set.
                part.field_78800_c = binding.basePointX;
                part.field_78797_d = binding.basePointY;
                part.field_78798_e = binding.basePointZ;
                part.field_78795_f = binding.baseAngleX;
                part.field_78796_g = binding.baseAngleY;
                part.field_78808_h = binding.baseAngleZ;
            }
            return;
        }

        // Unbound and world-space parts still get a no-op entry, so the stacks stay paired with
        // the after calls.
        stateStack.push(PartState.noop(part));
    }

    /**
     * Pops the newest PartState whichever part is passed, which relies on strict before/after
     * pairing. The pose is restored before the matrix is popped.
     */
    public static void afterModelRendererRender(ModelRenderer part) {
        ModelBipedDBC jbra = ACTIVE_JBRA_MODEL.get();
        if (jbra == null)
            return;

        ArrayDeque<PartState> stateStack = STATE_STACK.get();
        if (!stateStack.isEmpty()) {
            PartState state = stateStack.pop();
            state.restore();
            if (state.matrixPushed)
                GL11.glPopMatrix();
        }

        ArrayDeque<ModelRenderer> renderStack = RENDER_STACK.get();
        if (!renderStack.isEmpty()) {
            // Normally the part is on top. Otherwise its first occurrence is removed, so a stray
            // entry cannot later make it look like an active parent.
            if (renderStack.peek() == part)
                renderStack.pop();
            else
                renderStack.remove(part);
        }
    }

    /**
     * Karma separate-texture parts overlay the player's skin. Scale them slightly per bone
     * so the overlay sits just outside the JBRA limb.
     */
    private static void applyKarmaSeparateSurfaceOffset(ModelRenderer part, PartBinding binding) {
        // These diagnostics print before the guard below, for at most 24 calls in total.
        if (part != null && binding != null && KARMA_SEPARATE_PARTS.contains(part) && karmaOffsetDiagCount < 24) {
            karmaOffsetDiagCount++;
            System.out.println("[VelbeNix] R17.7 Karma84 OFFSET EXECUTED bone=" + binding.bone + " stripRoot=" + binding.stripRoot + " showModel=" + part.field_78806_j);
        }
        if (part == null || binding == null || !KARMA_SEPARATE_PARTS.contains(part))
            return;
        // Example: a 4-pixel-wide arm box becomes 4.3 wide and deep and 1.0125 times as tall. Head
        // parts grow 1.25% on every axis; other bones grow 2% in X and Z and 1% in Y. The scale
        // sits on the matrix the caller pushed, so it goes away when that matrix is popped.
        switch (binding.bone) {
            case BONE_RIGHT_ARM:
            case BONE_LEFT_ARM:
                GL11.glScalef(1.075F, 1.0125F, 1.075F);
                break;
            case BONE_HEAD:
                GL11.glScalef(1.0125F, 1.0125F, 1.0125F);
                break;
            default:
                GL11.glScalef(1.020F, 1.010F, 1.020F);
                break;
        }
    }

    /**
     * Linear identity scan over the parts now rendering. The stack depth equals the current
     * nesting depth of parts.
     */
    private static boolean isActiveOnRenderStack(ArrayDeque<ModelRenderer> stack, ModelRenderer part) {
        if (part == null || stack.isEmpty())
            return false;
        for (ModelRenderer current : stack) {
            if (current == part)
                return true;
        }
        return false;
    }

    /**
     * Tags every part reachable from the model's non-static ModelRenderer fields, nested children
     * included. The count of newly tagged parts is logged only on the first call ever.
     */
    private static void registerKarmaSeparateModel(ModelBase model) {
        if (model == null)
            return;
        int before;
        synchronized (KARMA_SEPARATE_PARTS) {
            before = KARMA_SEPARATE_PARTS.size();
        }
        // Fields whose declared type is not a ModelRenderer are skipped before any reflective
        // read.
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                if (!ModelRenderer.class.isAssignableFrom(field.getType()))
                    continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof ModelRenderer)
                        tagKarmaPartTree((ModelRenderer) value);
                } catch (Throwable ignored) {
                }
            }
        }
        int after;
        synchronized (KARMA_SEPARATE_PARTS) {
            after = KARMA_SEPARATE_PARTS.size();
        }
        if (!karmaSurfaceAdapterLogged) {
            karmaSurfaceAdapterLogged = true;
            System.out.println("[VelbeNix] Karma surface adapter 8.4 ready: " + (after - before) + " SeparateArmTextures parts tagged.");
        }
    }

    /**
     * Walks the child lists recursively. A reflection failure silently stops the walk below this
     * part, while parts already tagged stay tagged.
     */
    private static void tagKarmaPartTree(ModelRenderer part) {
        if (part == null)
            return;
        synchronized (KARMA_SEPARATE_PARTS) {
            KARMA_SEPARATE_PARTS.add(part);
        }
        try {
            Field field = getChildModelsField();
            if (field == null)
                return;
            Object value = field.get(part);
            if (!(value instanceof List))
                return;
            List<?> children = (List<?>) value;
            for (Object childValue : children) {
                if (childValue instanceof ModelRenderer)
                    tagKarmaPartTree((ModelRenderer) childValue);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Registers each model instance once. It records the model's world-space flag, binds every
     * non-static ModelRenderer field and its descendant children, and then adds scale-2 pose
     * bindings for the one-tail cloak model. A field that cannot be read is skipped, and the
     * remaining fields are still processed.
     */
    private static void registerModel(ModelBase model) {
        if (model == null)
            return;

        synchronized (REGISTERED_MODELS) {
            if (REGISTERED_MODELS.contains(model))
                return;
            REGISTERED_MODELS.add(model);
        }
        // World-space status is decided once per model from its class name and copied into the
        // binding of each of its parts.
        String className = model.getClass().getName();
        boolean worldSpace = isWorldSpaceModel(className);
        MODEL_WORLD_SPACE.put(model, worldSpace);

        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                if (!ModelRenderer.class.isAssignableFrom(field.getType()))
                    continue;

                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (!(value instanceof ModelRenderer))
                        continue;

                    ModelRenderer part = (ModelRenderer) value;
                    // Example: a field named Right_Arm_Upper becomes rightarmupper, which contains
                    // rightarm. That gives RIGHT_ARM at priority 80 with the part's own pose kept.
                    Candidate candidate = classifyField(field.getName());
                    if ("narutodestination.Mathioks.UltimatePowers.ModelTenseigan".equals(className)
                            && ("head_back".equals(field.getName()) || "head_left".equals(field.getName())
                                || "head_right".equals(field.getName()) || "head_bottom".equals(field.getName())
                                || "cape_back".equals(field.getName()) || "cape_left".equals(field.getName())
                                || "cape_right".equals(field.getName()))) {
                        // Seven named ModelTenseigan fields override the name-based result with
                        // BODY at priority 95. That beats every substring guess but not the exact
                        // biped names at 100. The parts are also flagged for the mantle matrix
                        // path.
                        candidate = new Candidate(BONE_BODY, false, 95);
                        TENSEIGAN_MANTLE_PARTS.add(part);
                        if ("head_back".equals(field.getName()))
                            System.out.println("[VelbeNix] R16.2 Tenseigan mantle BODY mapping ACTIVE.");
                    }
                    bindPart(part, candidate.bone, candidate.stripRoot, candidate.priority, worldSpace);
                    // Children are bound at priority 0 after their parent, so they never displace
                    // a binding that their own field gave them, since field bindings start at
                    // priority 1.
                    registerChildren(part, worldSpace);
                } catch (Throwable ignored) {
                }
            }
        }

        if (isScale2CloakModel(className))
            registerScale2PoseModel(model);
    }

    private static void bindPart(ModelRenderer part, int bone, boolean stripRoot, int priority, boolean worldSpace) {
        synchronized (BINDINGS) {
            // The higher priority wins and an equal priority replaces the old binding; the
            // replacement snapshots the part's pose as it is now. Example: a part bound at 80
            // ignores a later child binding at 0, but a later exact-name binding at 100 replaces
            // it.
            PartBinding old = BINDINGS.get(part);
            if (old == null || old.priority <= priority)
                BINDINGS.put(part, new PartBinding(bone, stripRoot, priority, worldSpace, part));
        }
    }

    /**
     * Recursively records each child's parent and binds the child to BODY at priority 0 with the
     * model's world-space flag. A reflection failure silently ends the walk for this parent.
     */
    private static void registerChildren(ModelRenderer parent, boolean worldSpace) {
        if (parent == null)
            return;
        try {
            Field field = getChildModelsField();
            if (field == null)
                return;
            Object value = field.get(parent);
            if (!(value instanceof List))
                return;

            List<?> children = (List<?>) value;
            for (Object childValue : children) {
                if (!(childValue instanceof ModelRenderer))
                    continue;
                ModelRenderer child = (ModelRenderer) childValue;
                PARENTS.put(child, parent);
                // Children are bound to BODY at the lowest priority and are fully restored
                // after their part render.
                bindPart(child, BONE_BODY, false, 0, worldSpace);
                // Recursion descends through grandchildren, so every descendant records its direct
                // parent.
                registerChildren(child, worldSpace);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Double-checked lookup: once cached, the volatile read avoids locking. The two names are
     * tried in order. If neither exists nothing is cached, so later calls try again and callers
     * skip child handling.
     */
    private static Field getChildModelsField() {
        Field cached = childModelsField;
        if (cached != null)
            return cached;
        synchronized (CDHooks.class) {
            if (childModelsField != null)
                return childModelsField;
            String[] names = {"childModels", "field_78805_m"};
            for (String name : names) {
                try {
                    Field field = ModelRenderer.class.getDeclaredField(name);
                    field.setAccessible(true);
                    childModelsField = field;
                    return field;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static Candidate classifyField(String name) {
        // Lowercasing and dropping underscores makes bipedHead and field_78116_c compare as
        // bipedhead and field78116c. A null name becomes empty and ends at BODY with priority 1.
        String n = name == null ? "" : name.toLowerCase().replace("_", "");
        if ("bipedhead".equals(n) || "field78116c".equals(n))
            return new Candidate(BONE_HEAD, true, 100);
        if ("bipedheadwear".equals(n) || "field78114d".equals(n))
            return new Candidate(BONE_HEAD, true, 100);
        if ("bipedbody".equals(n) || "field78115e".equals(n))
            return new Candidate(BONE_BODY, true, 100);
        if ("bipedrightarm".equals(n) || "field78112f".equals(n))
            return new Candidate(BONE_RIGHT_ARM, true, 100);
        if ("bipedleftarm".equals(n) || "field78113g".equals(n))
            return new Candidate(BONE_LEFT_ARM, true, 100);
        if ("bipedrightleg".equals(n) || "field78123h".equals(n))
            return new Candidate(BONE_RIGHT_LEG, true, 100);
        if ("bipedleftleg".equals(n) || "field78124i".equals(n))
            return new Candidate(BONE_LEFT_LEG, true, 100);

        // Substring checks run in this order: right arm, left arm, right leg, left leg, then head.
        // A name that matches several groups takes the first. For example, leftarmhorn maps to
        // LEFT_ARM, not HEAD.
        if (containsAny(n, "rightarm", "armright", "rarm", "righthand", "handright"))
            return new Candidate(BONE_RIGHT_ARM, false, 80);
        if (containsAny(n, "leftarm", "armleft", "larm", "lefthand", "handleft"))
            return new Candidate(BONE_LEFT_ARM, false, 80);
        if (containsAny(n, "rightleg", "legright", "rleg", "rightfoot", "footright"))
            return new Candidate(BONE_RIGHT_LEG, false, 80);
        if (containsAny(n, "leftleg", "legleft", "lleg", "leftfoot", "footleft"))
            return new Candidate(BONE_LEFT_LEG, false, 80);
        if (containsAny(n, "head", "face", "eye", "ear", "horn"))
            return new Candidate(BONE_HEAD, false, 70);
        // Any unmatched name is bound to BODY at priority 1, the lowest a field binding can have.
        return new Candidate(BONE_BODY, false, 1);
    }

    private static boolean containsAny(String value, String a, String b, String c, String d, String e) {
        return value.contains(a) || value.contains(b) || value.contains(c) || value.contains(d) || value.contains(e);
    }

    /**
     * Matches substrings of the lowercased class name. A true result means neither pose copying
     * nor per-part bone attachment applies to the model.
     */
    private static boolean isWorldSpaceModel(String className) {
        String n = className == null ? "" : className.toLowerCase();
        if (n.contains("modelkyuubi1tail"))
            return true;
        return n.contains("susano") || n.contains("completesusano")
            || n.contains(".finalbijuu.") || n.contains(".smoshxdddmodels.")
            || n.contains("sixpathsorbs") || n.contains("sixpathsshield")
            || n.contains("entity.newtb.modelkurama");
    }

    /**
     * Only this class also gets scale-2 pose bindings. It is world-space as well, so its parts
     * follow the live bones only through the scale-2 path when a reference model is active.
     */
    private static boolean isScale2CloakModel(String className) {
        if (className == null)
            return false;
        String n = className.toLowerCase();
        return n.contains("narutodestination.mathioks.finalbijuu.modelkyuubi1tail");
    }

    /**
     * Looks up named anchor parts first. It then maps each ModelRenderer field to a bone and an
     * anchor by its lowercased name, and fire variants prefer the matching fire anchor, falling
     * back to the plain one. Fields that match no rule, or whose anchor is missing, are not
     * registered. Example: rtArmLowerFire starts with rtarm and contains fire, so it binds to
     * RIGHT_ARM with rtArmUpperFire as its anchor when that part exists.
     */
    private static void registerScale2PoseModel(ModelBase model) {
        if (model == null)
            return;
        ModelRenderer body = findModelPart(model, "body");
        ModelRenderer bodyFire = findModelPart(model, "bodyFire");
        ModelRenderer head = findModelPart(model, "head");
        ModelRenderer headFire = findModelPart(model, "headFire");
        ModelRenderer rtArmUpper = findModelPart(model, "rtArmUpper");
        ModelRenderer rtArmUpperFire = findModelPart(model, "rtArmUpperFire");
        ModelRenderer lfArmUpper = findModelPart(model, "lfArmUpper");
        ModelRenderer lfArmUpperFire = findModelPart(model, "lfArmUpperFire");
        ModelRenderer rtLegUpper = findModelPart(model, "rtLegUpper");
        ModelRenderer rtLegUpperFire = findModelPart(model, "rtLegUpperFire");
        ModelRenderer lfLegUpper = findModelPart(model, "lfLegUpper");
        ModelRenderer lfLegUpperFire = findModelPart(model, "lfLegUppperFire");

        int before = SCALE2_POSE_PARTS.size();
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field[] fields = type.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers()))
                    continue;
                if (!ModelRenderer.class.isAssignableFrom(field.getType()))
                    continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (!(value instanceof ModelRenderer))
                        continue;
                    ModelRenderer part = (ModelRenderer) value;
                    // Names are lowercased here, while findModelPart above matches the exact field
                    // case.
                    String n = field.getName().toLowerCase();
                    int bone;
                    ModelRenderer anchor;

                    if (n.startsWith("rtarm")) {
                        bone = BONE_RIGHT_ARM;
                        anchor = (n.contains("fire") && rtArmUpperFire != null) ? rtArmUpperFire : rtArmUpper;
                    } else if (n.startsWith("lfarm")) {
                        bone = BONE_LEFT_ARM;
                        anchor = (n.contains("fire") && lfArmUpperFire != null) ? lfArmUpperFire : lfArmUpper;
                    } else if (n.startsWith("rtleg")) {
                        bone = BONE_RIGHT_LEG;
                        anchor = (n.contains("fire") && rtLegUpperFire != null) ? rtLegUpperFire : rtLegUpper;
                    } else if (n.startsWith("lfleg")) {
                        bone = BONE_LEFT_LEG;
                        anchor = (n.contains("fire") && lfLegUpperFire != null) ? lfLegUpperFire : lfLegUpper;
                    } else if ("headfire".equals(n)) {
                        bone = BONE_HEAD;
                        anchor = headFire != null ? headFire : head;
                    } else if ("head".equals(n) || n.contains("horn")) {
                        bone = BONE_HEAD;
                        anchor = head != null ? head : headFire;
                    } else if ("bodyfire".equals(n) || "chestfire".equals(n)) {
                        bone = BONE_BODY;
                        anchor = bodyFire != null ? bodyFire : body;
                    } else if ("body".equals(n) || "chest".equals(n) || n.startsWith("tail")) {
                        bone = BONE_BODY;
                        anchor = body;
                    } else {
                        continue;
                    }

                    // Later registrations of the same part overwrite earlier ones.
                    if (anchor != null)
                        SCALE2_POSE_PARTS.put(part, new Scale2PoseBinding(bone, anchor));
                } catch (Throwable ignored) {
                }
            }
        }
        if (!scale2PoseAdapterLogged) {
            scale2PoseAdapterLogged = true;
            System.out.println("[VelbeNix] Scale-2 pose-delta adapter 8.5g ready: " + (SCALE2_POSE_PARTS.size() - before) + " parts registered.");
        }
    }

    /**
     * Returns the first field with this exact name whose value is a ModelRenderer, searching from
     * the runtime class up to but not including Object. A field of that name holding null or
     * another type lets the search continue into superclasses.
     */
    private static ModelRenderer findModelPart(ModelBase model, String fieldName) {
        if (model == null || fieldName == null)
            return null;
        for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(model);
                if (value instanceof ModelRenderer)
                    return (ModelRenderer) value;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static ModelRenderer resolveReferenceBone(ModelBiped model, int bone) {
        if (model == null)
            return null;
        // Unknown bone indices fall back to the body part, matching BONE_BODY.
        switch (bone) {
            case BONE_HEAD: return model.field_78116_c;
            case BONE_RIGHT_ARM: return model.field_78112_f;
            case BONE_LEFT_ARM: return model.field_78113_g;
            case BONE_RIGHT_LEG: return model.field_78123_h;
            case BONE_LEFT_LEG: return model.field_78124_i;
            case BONE_BODY:
            default:
                return model.field_78115_e;
        }
    }

    /**
     * Rotates the part about the anchor's pivot by the difference between the live bone and the
     * reference bone; equal poses cancel to identity. The 180-degree turns about Y on both sides
     * mirror the delta's X and Z components. Example: a net pitch of 0.3 rad, about 17.2 degrees,
     * ends up as -17.2 degrees about X, while yaw is unchanged.
     */
    private static void applyScale2PoseDelta(ModelRenderer anchor, ModelRenderer liveBone, ModelRenderer referenceBone) {
        if (anchor == null || liveBone == null || referenceBone == null)
            return;
        // The pivot is converted from pixels to block units; for example x = -5 becomes -0.3125.
        float x = anchor.field_78800_c * MODEL_SCALE;
        float y = anchor.field_78797_d * MODEL_SCALE;
        float z = anchor.field_78798_e * MODEL_SCALE;
        GL11.glTranslatef(x, y, z);
        GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
        applyModelRendererRotation(liveBone);
        // The live rotation is applied and then the reference rotation is undone, leaving only
        // what the live pose adds.
        applyInverseModelRendererRotation(referenceBone);
        GL11.glRotatef(180.0F, 0.0F, 1.0F, 0.0F);
        GL11.glTranslatef(-x, -y, -z);
    }

    /**
     * Applies Z, then Y, then X rotations, converted from radians to degrees (0.5 rad is about
     * 28.6 degrees). Zero angles are skipped.
     */
    private static void applyModelRendererRotation(ModelRenderer part) {
        if (part.field_78808_h != 0.0F)
            GL11.glRotatef(part.field_78808_h * (180.0F / (float) Math.PI), 0.0F, 0.0F, 1.0F);
        if (part.field_78796_g != 0.0F)
            GL11.glRotatef(part.field_78796_g * (180.0F / (float) Math.PI), 0.0F, 1.0F, 0.0F);
        if (part.field_78795_f != 0.0F)
            GL11.glRotatef(part.field_78795_f * (180.0F / (float) Math.PI), 1.0F, 0.0F, 0.0F);
    }

    /**
     * Exact inverse of applyModelRendererRotation: negated angles in the reverse order, X, Y, Z.
     */
    private static void applyInverseModelRendererRotation(ModelRenderer part) {
        if (part.field_78795_f != 0.0F)
            GL11.glRotatef(-part.field_78795_f * (180.0F / (float) Math.PI), 1.0F, 0.0F, 0.0F);
        if (part.field_78796_g != 0.0F)
            GL11.glRotatef(-part.field_78796_g * (180.0F / (float) Math.PI), 0.0F, 1.0F, 0.0F);
        if (part.field_78808_h != 0.0F)
            GL11.glRotatef(-part.field_78808_h * (180.0F / (float) Math.PI), 0.0F, 0.0F, 1.0F);
    }

    /**
     * Undoes the JBRA child scale and, from generation 2 on, narrows X and Z by 0.7. Example: a
     * child scale of 0.5 at generation 1 scales by 2 on every axis and translates Y by (0.5 - 1) *
     * 1.5 = -0.75. At generation 2 the scale becomes 1.4, 2, 1.4.
     */
    private static void applyJBRAPlayerScale() {
        float childScale = RenderPlayerJBRA.childSclGet();
        float generation = RenderPlayerJBRA.genGet();
        // A NaN, infinite or near-zero child scale counts as 1, which avoids dividing by it. Below
        // generation 2 that leaves the matrix unchanged, because the translation becomes zero.
        if (Float.isNaN(childScale) || Float.isInfinite(childScale) || childScale <= 0.0001F)
            childScale = 1.0F;
        if (generation >= 2.0F)
            GL11.glScalef(0.7F / childScale, 1.0F / childScale, 0.7F / childScale);
        else
            GL11.glScalef(1.0F / childScale, 1.0F / childScale, 1.0F / childScale);
        GL11.glTranslatef(0.0F, (childScale - 1.0F) * 1.5F, 0.0F);
    }

    private static ModelRenderer resolveJBRABone(ModelBipedDBC model, int bone) {
        if (model == null)
            return null;
        ensureJBRABoneFields(model.getClass());
        Field[][] all = cachedJBRABoneFields;
        // Out-of-range indices, or a class whose table could not be built, give null.
        if (all == null || bone < 0 || bone >= all.length)
            return null;
        Field[] candidates = all[bone];
        if (candidates == null)
            return null;
        for (Field field : candidates) {
            if (field == null)
                continue;
            try {
                Object value = field.get(model);
                if (value instanceof ModelRenderer)
                    return (ModelRenderer) value;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static synchronized void ensureJBRABoneFields(Class<?> modelClass) {
        if (modelClass == cachedJBRAClass && cachedJBRABoneFields != null)
            return;
        // Rows are indexed by the BONE constants. BODY and the limbs try a short JBRA name first,
        // then the two biped spellings; HEAD has no short name.
        Field[][] fields = new Field[6][];
        fields[BONE_BODY] = findFields(modelClass, new String[] {"B", "bipedBody", "field_78115_e"});
        fields[BONE_HEAD] = findFields(modelClass, new String[] {"bipedHead", "field_78116_c"});
        fields[BONE_RIGHT_ARM] = findFields(modelClass, new String[] {"RA", "bipedRightArm", "field_78112_f"});
        fields[BONE_LEFT_ARM] = findFields(modelClass, new String[] {"LA", "bipedLeftArm", "field_78113_g"});
        fields[BONE_RIGHT_LEG] = findFields(modelClass, new String[] {"RL", "bipedRightLeg", "field_78123_h"});
        fields[BONE_LEFT_LEG] = findFields(modelClass, new String[] {"LL", "bipedLeftLeg", "field_78124_i"});
        // Synchronized with the check above, so the table is rebuilt only when the model class
        // changes. The log line prints on every rebuild.
        cachedJBRAClass = modelClass;
        cachedJBRABoneFields = fields;
        System.out.println("[VelbeNix] JBRA skeleton resolver 8.2 ready (HEAD/BODY/RA/LA/RL/LL).");
    }

    /**
     * Keeps one slot per name, null where the class chain lacks that name; resolveJBRABone skips
     * null slots.
     */
    private static Field[] findFields(Class<?> start, String[] names) {
        Field[] result = new Field[names.length];
        for (int i = 0; i < names.length; i++)
            result[i] = findField(start, names[i]);
        return result;
    }

    private static Field findField(Class<?> start, String name) {
        // Walks the whole superclass chain, Object included, and returns the first declared match,
        // made accessible.
        for (Class<?> type = start; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static void cleanupLeakedStates() {
        ArrayDeque<PartState> stateStack = STATE_STACK.get();
        // Unwinds the newest state first, restoring each pose and popping its matrix.
        while (!stateStack.isEmpty()) {
            PartState state = stateStack.pop();
            try {
                state.restore();
            } catch (Throwable ignored) {
            }
            if (state.matrixPushed) {
                try {
                    GL11.glPopMatrix();
                } catch (Throwable ignored) {
                    // If a pop fails the loop stops, and any older states stay in the deque for
                    // the next call.
                    break;
                }
            }
        }
        // The Tenseigan direct matrix was pushed before any part states nested inside it, so it is
        // popped last.
        RENDER_STACK.get().clear();
        if (Boolean.TRUE.equals(TENSEIGAN_DIRECT_MODEL_RENDER.get())) {
            TENSEIGAN_DIRECT_MODEL_RENDER.remove();
            try { GL11.glPopMatrix(); } catch (Throwable ignored) { }
        }
    }

    /**
     * Replaces NarutoC dojutsu textures with a transparent texture, unless disabled
     * via -Dnarutocd.8.5k.hideNarutoCEyes=false.
     */
    public static ResourceLocation filterJBRAEyes(ResourceLocation texture) {
        if (texture == null) return null;
        // Filtering stays on unless this property equals false, compared case-insensitively.
        if ("false".equalsIgnoreCase(System.getProperty("velbenix.8.5k.hideNarutoCEyes", "true")))
            return texture;
        String domain = texture.func_110624_b();
        String path = texture.func_110623_a();
        if (domain == null || path == null) return texture;
        if (!"jinryuunarutoc".equalsIgnoreCase(domain)) return texture;
        // Only the exact jinryuunarutoc domain reaches this point, and only paths containing
        // misc/dojutsu/ are replaced; every other texture is returned unchanged.
        if (path.toLowerCase(Locale.ENGLISH).contains("misc/dojutsu/"))
            return new ResourceLocation("velbenix", "textures/compat/transparent.png");
        return texture;
    }

    /**
     * Replaces NarutoC dojutsu textures and the CL1/CL2 left/right iris textures with a
     * transparent texture; everything else from NarutoC remains visible. Disabled via
     * -Dnarutocd.8.5l.hideNarutoCEyes=false.
     */
    public static ResourceLocation filterJBRAEyesV2(ResourceLocation texture) {
        if (texture == null) return null;
        if ("false".equalsIgnoreCase(System.getProperty("velbenix.8.5l.hideNarutoCEyes", "true")))
            return texture;
        String domain = texture.func_110624_b();
        String path = texture.func_110623_a();
        if (domain == null || path == null) return texture;
        if (!"jinryuunarutoc".equalsIgnoreCase(domain)) return texture;
        String lower = path.toLowerCase(Locale.ENGLISH);
        boolean specialDojutsu = lower.contains("misc/dojutsu/");
        // Example: cc/cl1/huml.png is replaced. cc/cl1/body.png is kept, and so is a huml path
        // outside cc/cl1/ or cc/cl2/ unless it lies under misc/dojutsu/.
        boolean classEyePath = lower.startsWith("cc/cl1/") || lower.startsWith("cc/cl2/");
        boolean leftOrRightIris = lower.contains("huml") || lower.contains("humr");
        if (specialDojutsu || (classEyePath && leftOrRightIris))
            return new ResourceLocation("velbenix", "textures/compat/transparent.png");
        return texture;
    }

    /**
     * Replaces NarutoC dojutsu textures and eye-layer textures under the CL1/CL2 roots or
     * face/head paths with a transparent texture. Disabled via
     * -Dnarutocd.8.5m.hideNarutoCEyes=false.
     */
    public static ResourceLocation filterJBRAEyesV3(ResourceLocation texture) {
        if (texture == null) return null;
        String enabled = System.getProperty("velbenix.8.5m.hideNarutoCEyes", "true");
        if ("false".equalsIgnoreCase(enabled)) return texture;
        String domain = texture.func_110624_b();
        String path = texture.func_110623_a();
        if (domain == null || path == null) return texture;
        String d = domain.toLowerCase(Locale.ENGLISH);
        String p = path.toLowerCase(Locale.ENGLISH);
        // Unlike the earlier filters, the domain only has to contain jinryuu or narutoc, and the
        // class roots may appear anywhere in the path.
        boolean narutoC = d.contains("jinryuu") || d.contains("narutoc");
        if (!narutoC) return texture;

        boolean dojutsu = p.contains("misc/dojutsu/");
        boolean classEyeRoot = p.startsWith("cc/cl1/") || p.startsWith("cc/cl2/")
            || p.contains("/cc/cl1/") || p.contains("/cc/cl2/");
        boolean eyeToken = p.contains("huml") || p.contains("humr") || p.contains("eye")
            || p.contains("eyes") || p.contains("iris") || p.contains("pupil");
        boolean faceOverlay = p.contains("face") || p.contains("head");
        // Example: textures/face_eye.png is hidden through faceOverlay plus eyeToken.
        // textures/face.png is kept because it has no eye token.
        if (dojutsu || (classEyeRoot && eyeToken) || (faceOverlay && eyeToken))
            return new ResourceLocation("velbenix", "textures/compat/transparent.png");
        return texture;
    }

    /**
     * Per-thread result of the most recent filterJBRAEyesV4 call, which writes it on every call.
     * consumeSuppressNextJBRAEyeRender resets it after reading true.
     */
    private static final ThreadLocal<Boolean> VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER =
        new ThreadLocal<Boolean>();

    /**
     * Returns a transparent texture for NarutoC eye textures and remembers the decision
     * for consumeSuppressNextJBRAEyeRender().
     */
    public static ResourceLocation filterJBRAEyesV4(ResourceLocation texture) {
        boolean suppress = shouldSuppressNarutoCEyeTexture(texture);
        // Stored before returning, so a later consume call on this thread sees whether this
        // texture was swapped.
        VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER.set(suppress);
        if (suppress)
            return new ResourceLocation("velbenix", "textures/compat/transparent.png");
        return texture;
    }

    /** Returns and clears the pending eye-render suppression flag for this thread. */
    public static boolean consumeSuppressNextJBRAEyeRender() {
        Boolean suppress = VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER.get();
        // A null value means no filter call has happened yet on this thread, and it counts as
        // false; a true value is read only once.
        if (suppress != null && suppress.booleanValue()) {
            VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER.set(Boolean.FALSE);
            return true;
        }
        return false;
    }

    private static boolean shouldSuppressNarutoCEyeTexture(ResourceLocation texture) {
        if (texture == null) {
            VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER.set(Boolean.FALSE);
            return false;
        }
        String enabled = System.getProperty("velbenix.8.5n.hideNarutoCEyes", "true");
        if ("false".equalsIgnoreCase(enabled)) {
            VELBENIX_SUPPRESS_NEXT_JBRA_EYE_RENDER.set(Boolean.FALSE);
            return false;
        }
        String domain = texture.func_110624_b();
        String path = texture.func_110623_a();
        // A texture with a null domain or path is never suppressed.
        if (domain == null || path == null) return false;
        String d = domain.toLowerCase(Locale.ENGLISH);
        String p = path.toLowerCase(Locale.ENGLISH);
        boolean narutoC = d.contains("jinryuu") || d.contains("narutoc");
        if (!narutoC) return false;

        // Example: cc/cl1/body.png in the jinryuunarutoc domain is suppressed. textures/eye.png,
        // which lies outside the class roots and the dojutsu folder, is not.
        boolean classRoot = p.contains("cc/cl1/") || p.contains("cc/cl2/")
            || p.startsWith("cc/cl1/") || p.startsWith("cc/cl2/");
        boolean dojutsu = p.contains("misc/dojutsu/");
        boolean eyeToken = p.contains("eye") || p.contains("eyes") || p.contains("iris")
            || p.contains("pupil") || p.contains("huml") || p.contains("humr")
            || p.contains("brow") || p.contains("eyelid") || p.contains("sclera");

        // Every CL1/CL2 class texture and every dojutsu texture is suppressed.
        return dojutsu || (classRoot && eyeToken) || classRoot;
    }

    /**
     * Result of classifyField: the bone index, whether the part's own pose is zeroed under the
     * bone, and the priority bindPart compares.
     */
    private static final class Candidate {
        final int bone;
        final boolean stripRoot;
        final int priority;
        Candidate(int bone, boolean stripRoot, int priority) {
            this.bone = bone;
            this.stripRoot = stripRoot;
            this.priority = priority;
        }
    }

    /**
     * Fixes the base pose at construction, and the render hook writes that pose into non-BODY and
     * mantle parts. Later edits to the part's resting pose are ignored until the part is rebound.
     */
    private static final class PartBinding {
        final int bone;
        final boolean stripRoot;
        final int priority;
        final boolean worldSpace;
        final float basePointX;
        final float basePointY;
        final float basePointZ;
        final float baseAngleX;
        final float baseAngleY;
        final float baseAngleZ;

        PartBinding(int bone, boolean stripRoot, int priority, boolean worldSpace, ModelRenderer part) {
            this.bone = bone;
            this.stripRoot = stripRoot;
            this.priority = priority;
            this.worldSpace = worldSpace;
            this.basePointX = part.field_78800_c;
            this.basePointY = part.field_78797_d;
            this.basePointZ = part.field_78798_e;
            this.baseAngleX = part.field_78795_f;
            this.baseAngleY = part.field_78796_g;
            this.baseAngleZ = part.field_78808_h;
        }
    }

    /**
     * The bone whose live-versus-reference delta turns the part, plus the part whose rotation
     * point serves as the pivot.
     */
    private static final class Scale2PoseBinding {
        final int bone;
        final ModelRenderer anchor;

        Scale2PoseBinding(int bone, ModelRenderer anchor) {
            this.bone = bone;
            this.anchor = anchor;
        }
    }

    /**
     * Undo record pushed by beforeModelRendererRender. matrixPushed tells the after call to pop a
     * GL matrix, and restore tells it to write the saved pose back.
     */
    private static final class PartState {
        final ModelRenderer part;
        final boolean matrixPushed;
        final boolean restore;
        final float pointX;
        final float pointY;
        final float pointZ;
        final float angleX;
        final float angleY;
        final float angleZ;

        private PartState(ModelRenderer part, boolean matrixPushed, boolean restore,
                          float pointX, float pointY, float pointZ,
                          float angleX, float angleY, float angleZ) {
            this.part = part;
            this.matrixPushed = matrixPushed;
            this.restore = restore;
            this.pointX = pointX;
            this.pointY = pointY;
            this.pointZ = pointZ;
            this.angleX = angleX;
            this.angleY = angleY;
            this.angleZ = angleZ;
        }

        /**
         * Records nothing to undo: no matrix and no pose restore.
         */
        static PartState noop(ModelRenderer part) {
            return new PartState(part, false, false, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        }

        /**
         * Snapshots the part's current rotation point and angles before the hook changes them.
         */
        static PartState capture(ModelRenderer part, boolean matrixPushed) {
            return new PartState(part, matrixPushed, true,
                part.field_78800_c, part.field_78797_d, part.field_78798_e,
                part.field_78795_f, part.field_78796_g, part.field_78808_h);
        }

        /**
         * Writes back only the six pose values; changes to any other part fields remain.
         */
        void restore() {
            if (!restore || part == null)
                return;
            part.field_78800_c = pointX;
            part.field_78797_d = pointY;
            part.field_78798_e = pointZ;
            part.field_78795_f = angleX;
            part.field_78796_g = angleY;
            part.field_78808_h = angleZ;
        }
    }
}
