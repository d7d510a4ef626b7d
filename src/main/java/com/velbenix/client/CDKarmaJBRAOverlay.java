/*
 * Draws a textured arm shell over each arm of a player drawn by a JBRA renderer, after the
 * Specials.Post render event. It only draws when the player's Karma state is transformed and
 * active, with size at least 1 and type 1 to 3; that state is read by reflection from
 * ExtendedPlayer. register() subscribes one shared instance to the Forge event bus once. Each
 * event reads the state, which runs the one-time reflection lookup, then picks a texture by type
 * and renders both shells inside a save and restore of lightmap, lighting, blend and alpha state.
 * All state is static and shared across renders.
 */
package com.velbenix.client;

import JinRyuu.JBRA.ModelBipedDBC;
import JinRyuu.JBRA.RenderPlayerJBRA;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Karma arm shell drawn on top of the JBRA player render.
 *
 * It does not replace JBRA body parts. It reads the renderer's live JBRA arms
 * and draws a separate arm shell aligned to those bones, so the JBRA
 * torso/legs/skin stay intact.
 */
public final class CDKarmaJBRAOverlay {
    /**
     * Scale passed to both the bone call and the shell call in renderArm; 0.0625 is 1/16.
     */
    private static final float MODEL_SCALE = 0.0625F;
    // Inflation of the arm shell so it sits just outside the JBRA arm cube.
    private static final float SHELL_EXPANSION = 0.15F;

    /**
     * One texture per Karma type: textureFor maps type 1 to this one, 2 to the next and 3 to the
     * last.
     */
    private static final ResourceLocation KARMA_BORUTO = new ResourceLocation("tm", "textures/forms/karmaboruto2.png");
    private static final ResourceLocation KARMA_KAWAKI = new ResourceLocation("tm", "textures/forms/karmakawaki2.png");
    private static final ResourceLocation KARMA_JIGEN = new ResourceLocation("tm", "textures/forms/karmajigen2.png");

    /**
     * The single handler object; register() subscribes this same instance, so there is only ever
     * one listener.
     */
    private static final CDKarmaJBRAOverlay INSTANCE = new CDKarmaJBRAOverlay();
    /**
     * Shell model built once at class load and shared by every render; its two arms are attached
     * to the live JBRA bones each frame.
     */
    private static final KarmaArmShell MODEL = new KarmaArmShell();

    /**
     * Set on the first register() call so that later calls return early.
     */
    private static boolean registered;
    /**
     * reflectionAttempted makes ensureReflection run its lookup only once, and reflectionReady
     * records whether all five methods were found. reflectionFailureLogged limits the printed
     * trace to one across both the init and the per-frame reads.
     */
    private static boolean reflectionAttempted;
    private static boolean reflectionReady;
    private static boolean reflectionFailureLogged;

    /**
     * Handles for the static ExtendedPlayer.get(EntityPlayer) and four no-argument getters called
     * on its result; all stay null until ensureReflection succeeds.
     */
    private static Method extendedGet;
    private static Method getTransformed;
    private static Method getKarmaType;
    private static Method getKarmaSize;
    private static Method getKarmaActive;

    /**
     * Last type and size reported in the ACTIVE log. -1 never matches a rendered type (1..3) or
     * size (at least 1), so the first render always logs and later ones log only on a change.
     */
    private static int lastLoggedType = -1;
    private static int lastLoggedSize = -1;

    private CDKarmaJBRAOverlay() {
    }

    /**
     * Sets the flag before subscribing, so a second call returns without adding the handler twice.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        System.out.println("[VelbeNix] R18 JBRA Karma native overlay registered (JBRA body preserved).");
    }

    /**
     * Returns without drawing when the event, player or renderer is null, or when the overlay
     * property disables it. It also returns when func_82150_aj() is true for the player, when the
     * Karma state fails any check, or when either arm bone cannot be found.
     */
    @SubscribeEvent
    public void onPlayerSpecialsPost(RenderPlayerEvent.Specials.Post event) {
        if (event == null || event.entityPlayer == null || event.renderer == null) return;
        // Defaults to true; parseBoolean treats any value other than a case-insensitive "true" as
        // false, so even a misspelled value turns the overlay off.
        if (!Boolean.parseBoolean(System.getProperty("velbenix.karma.nativeOverlay", "true"))) return;

        // Only JBRA renderers expose the live arm bones the shell is aligned to.
        if (!(event.renderer instanceof RenderPlayerJBRA)) return;

        EntityPlayer player = event.entityPlayer;
        if (player.func_82150_aj()) return;

        KarmaState karma = readKarmaState(player);
        // Example: transformed and active with type 2 and size 1 passes; size 0 or type 4 returns
        // here, so textureFor and typeName only ever see 1..3.
        if (karma == null || !karma.transformed || !karma.active || karma.size < 1 || karma.type < 1 || karma.type > 3) {
            return;
        }

        ModelBipedDBC source = ((RenderPlayerJBRA) event.renderer).modelMain;
        if (source == null) return;

        // Prefers the DBC model's own RA and LA fields, found by reflection, and falls back to the
        // model's standard arm fields if neither lookup yields a ModelRenderer.
        ModelRenderer rightBone = liveBone(source, "RA", source.field_78112_f);
        ModelRenderer leftBone = liveBone(source, "LA", source.field_78113_g);
        if (rightBone == null || leftBone == null) return;

        ResourceLocation texture = textureFor(karma.type);
        if (texture == null) return;

        // Binds the texture before the GL changes; both shells share this one texture.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);

        // Captured before any change so the finally block can put the lightmap and lighting back
        // even if a render call throws.
        float karmaPreviousBrightnessX = OpenGlHelper.lastBrightnessX;
        float karmaPreviousBrightnessY = OpenGlHelper.lastBrightnessY;
        boolean karmaPreviousLighting = GL11.glIsEnabled(GL11.GL_LIGHTING);
        // Paired with the pop at the end of the finally block.
        GL11.glPushMatrix();
        try {
            // Optional fullbright: full lightmap and no lighting for the shell.
            if (Boolean.parseBoolean(System.getProperty("velbenix.karma.nativeOverlayFullbright", "true"))) {
                OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
                GL11.glDisable(GL11.GL_LIGHTING);
            }

            // White color, alpha test with a cutoff of about 1/255, and standard alpha blending:
            // fully transparent texels are dropped and partly transparent ones blend over the JBRA
            // arm.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glAlphaFunc(GL11.GL_GREATER, 1.0F / 255.0F);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // Right bone with right shell, then left with left; each call keeps its matrix changes
            // to itself.
            renderArm(rightBone, MODEL.rightArm);
            renderArm(leftBone, MODEL.leftArm);
        } finally {
            // Lightmap and lighting return to their saved values. Color, alpha function 0.1, blend
            // off and alpha test on are set to fixed values instead of the prior state.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, karmaPreviousBrightnessX, karmaPreviousBrightnessY);
            if (karmaPreviousLighting) GL11.glEnable(GL11.GL_LIGHTING); else GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glPopMatrix();
        }

        // Logs only when type or size differs from the last logged pair, so a steady form prints
        // once rather than every frame.
        if (lastLoggedType != karma.type || lastLoggedSize != karma.size) {
            lastLoggedType = karma.type;
            lastLoggedSize = karma.size;
            System.out.println("[VelbeNix] R18 Karma overlay ACTIVE: " + typeName(karma.type)
                + ", size=" + karma.size + ", rendered on live JBRA RA/LA.");
        }
    }

    /**
     * Runs the live bone's func_78794_c and then the shell's func_78785_a at MODEL_SCALE inside
     * one matrix push. Any matrix change from the bone call therefore applies to the shell and is
     * popped before the next arm, even on an exception.
     */
    private static void renderArm(ModelRenderer bone, ModelRenderer shell) {
        GL11.glPushMatrix();
        try {
            bone.func_78794_c(MODEL_SCALE);
            shell.func_78785_a(MODEL_SCALE);
        } finally {
            GL11.glPopMatrix();
        }
    }

    private static ResourceLocation textureFor(int type) {
        if (type == 1) return KARMA_BORUTO;
        if (type == 2) return KARMA_KAWAKI;
        if (type == 3) return KARMA_JIGEN;
        return null;
    }

    /**
     * Name used only in the ACTIVE log line.
     */
    private static String typeName(int type) {
        if (type == 1) return "Boruto";
        if (type == 2) return "Kawaki";
        if (type == 3) return "Jigen";
        return "Unknown";
    }

    /**
     * Returns null when reflection is not ready or ExtendedPlayer.get returns null. It also
     * returns null when any invoke or cast fails, for example a getter returning null makes the
     * unboxing throw; only the first failure is printed.
     */
    private static KarmaState readKarmaState(EntityPlayer player) {
        ensureReflection();
        if (!reflectionReady) return null;
        try {
            Object extended = extendedGet.invoke(null, player);
            if (extended == null) return null;
            boolean transformed = ((Boolean) getTransformed.invoke(extended)).booleanValue();
            int type = ((Integer) getKarmaType.invoke(extended)).intValue();
            int size = ((Integer) getKarmaSize.invoke(extended)).intValue();
            boolean active = ((Boolean) getKarmaActive.invoke(extended)).booleanValue();
            return new KarmaState(transformed, type, size, active);
        } catch (Throwable error) {
            if (!reflectionFailureLogged) {
                reflectionFailureLogged = true;
                System.err.println("[VelbeNix] R18 Karma overlay could not read Naruto Destination Karma state.");
                error.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs once per run whether or not it succeeds, so a failed lookup leaves reflectionReady
     * false for good and the overlay stays off without retrying. reflectionReady becomes true only
     * after all five lookups succeed.
     */
    private static void ensureReflection() {
        if (reflectionAttempted) return;
        reflectionAttempted = true;
        try {
            Class<?> extendedClass = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            extendedGet = extendedClass.getMethod("get", EntityPlayer.class);
            getTransformed = extendedClass.getMethod("getTransformed");
            getKarmaType = extendedClass.getMethod("getKarmaSealType");
            getKarmaSize = extendedClass.getMethod("getKarmaSealSize");
            getKarmaActive = extendedClass.getMethod("getKarmaSealActive");
            reflectionReady = true;
        } catch (Throwable error) {
            reflectionReady = false;
            if (!reflectionFailureLogged) {
                reflectionFailureLogged = true;
                System.err.println("[VelbeNix] R18 Karma overlay reflection init failed.");
                error.printStackTrace();
            }
        }
    }

    /**
     * Walks from the model's runtime class up through each superclass looking for a declared field
     * with this name whose value is a ModelRenderer. A missing field, an access error or a
     * non-ModelRenderer value moves the search up a level; if nothing matches, or the source is
     * null, the fallback is returned.
     */
    private static ModelRenderer liveBone(ModelBipedDBC source, String fieldName, ModelRenderer fallback) {
        if (source == null) return fallback;
        Class<?> type = source.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(source);
                if (value instanceof ModelRenderer) return (ModelRenderer) value;
            } catch (Throwable ignored) {
            }
            type = type.getSuperclass();
        }
        return fallback;
    }

    /**
     * Snapshot of the four values read from ExtendedPlayer for a single render event.
     */
    private static final class KarmaState {
        final boolean transformed;
        final int type;
        final int size;
        final boolean active;

        KarmaState(boolean transformed, int type, int size, boolean active) {
            this.transformed = transformed;
            this.type = type;
            this.size = size;
            this.active = active;
        }
    }

    /**
     * Right arm uses texture offset (16,48) and left uses (0,48). Both get field_78809_i true and
     * the same func_78790_a sizes 4, 12, 4 with SHELL_EXPANSION; only the first coordinate
     * differs, -3 for the right and -1 for the left.
     */
    private static final class KarmaArmShell extends ModelBase {
        final ModelRenderer rightArm;
        final ModelRenderer leftArm;

        KarmaArmShell() {
            field_78090_t = 64;
            field_78089_u = 64;

            rightArm = new ModelRenderer(this, 16, 48);
            rightArm.field_78809_i = true;
            rightArm.func_78790_a(-3.0F, -2.0F, -2.0F, 4, 12, 4, SHELL_EXPANSION);
            rightArm.func_78787_b(64, 64);

            leftArm = new ModelRenderer(this, 0, 48);
            leftArm.field_78809_i = true;
            leftArm.func_78790_a(-1.0F, -2.0F, -2.0F, 4, 12, 4, SHELL_EXPANSION);
            leftArm.func_78787_b(64, 64);
        }
    }
}
