/*
 * Subscribes one shared instance to three client events. A pre-specials handler flags the vanilla
 * item layer off, a post-specials handler draws inside the live right arm's transform, and a hand
 * handler draws the first-person arm and then the held model. All three drawing paths go through
 * renderAtHand, which scales by item and dispatches to renderRasengan, renderBall or the Eclipse
 * render core. OBJ models load lazily on first draw, with one attempt each, and every path wraps
 * its GL changes in push/pop pairs.
 */
package com.velbenix.content.rasengan.client.render;

import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.item.ItemBolaTreinoRasengan;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;
import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import com.velbenix.content.rasenganeclipse.client.render.CDRasenganEclipseRenderCore;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.MathHelper;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Renders the held Rasengan, Training Ball and Eclipse Rasengan anchored on the
 * player's right arm, in first and third person. In third person the vanilla
 * held-item layer is hidden while one of these items is held.
 */
@SideOnly(Side.CLIENT)
public final class CDRasenganHeldRenderBridge {

    /**
     * This is the only object given to the event bus, so its model caches and log flags are shared
     * by every render call.
     */
    private static final CDRasenganHeldRenderBridge INSTANCE = new CDRasenganHeldRenderBridge();

    private static final ResourceLocation RASENGAN_MODEL =
            new ResourceLocation(CDRasenganContent.ASSET_DOMAIN,
                    "models/jutsu/Rasengan.obj");

    private static final ResourceLocation RASENGAN_TEXTURE =
            new ResourceLocation(CDRasenganContent.ASSET_DOMAIN,
                    "textures/jutsu/rasengan.png");

    private static final ResourceLocation BALL_MODEL =
            new ResourceLocation(CDRasenganContent.ASSET_DOMAIN,
                    "models/items/BolaTreinoRasengan.obj");

    /**
     * The array index is the training stage, 0 to 3, as computed in renderBall.
     */
    private static final ResourceLocation[] BALL_TEXTURES = {
            ballTexture(0), ballTexture(1), ballTexture(2), ballTexture(3)
    };

    // Hand-anchor visual scales (third person / first person).
    private static final float TP_RASENGAN_SCALE = 0.360F;
    private static final float TP_ECLIPSE_SCALE  = 0.340F;
    private static final float TP_BALL_SCALE     = 0.330F;
    private static final float FP_RASENGAN_SCALE = 0.290F;
    private static final float FP_ECLIPSE_SCALE  = 0.280F;
    private static final float FP_BALL_SCALE     = 0.270F;

    /**
     * Static guard so the instance is subscribed to the event bus at most once.
     */
    private static boolean registered = false;

    private IModelCustom rasenganModel;
    private IModelCustom ballModel;
    private boolean rasenganLoadAttempted = false;
    private boolean ballLoadAttempted = false;
    /**
     * Each flag lets its log message print only once for this instance.
     */
    private boolean loggedFirstArm = false;
    private boolean loggedThirdRasengan = false;
    private boolean loggedThirdBall = false;
    private boolean loggedThirdEclipse = false;

    private CDRasenganHeldRenderBridge() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        System.out.println("[VelbeNix] R14 Naruto-C hand-position bridge registered.");
    }

    private static ResourceLocation ballTexture(int stage) {
        return new ResourceLocation(CDRasenganContent.ASSET_DOMAIN,
                "textures/items/bola_treino_stage" + stage + ".png");
    }

    /**
     * Highest priority clears the flag before other listeners run. Only the current item of the
     * rendered player's inventory is checked.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerSpecialsPre(RenderPlayerEvent.Specials.Pre event) {
        if (event == null || event.entityPlayer == null) {
            return;
        }
        if (isBridgeItem(event.entityPlayer.field_71071_by.func_70448_g())) {
            // Remove only the vanilla item layer, not the actual player/arm model.
            event.renderItem = false;
        }
    }

    /**
     * Lowest priority runs after other listeners of the post event. Nothing is drawn without a
     * resolved arm, because every offset below is relative to that arm's transform.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerSpecialsPost(RenderPlayerEvent.Specials.Post event) {
        if (event == null || event.entityPlayer == null || event.renderer == null) {
            return;
        }
        ItemStack held = event.entityPlayer.field_71071_by.func_70448_g();
        if (!isBridgeItem(held)) {
            return;
        }

        ModelRenderer rightArm = resolveLiveRightArm(event.renderer);
        if (rightArm == null) {
            return;
        }

        GL11.glPushMatrix();
        try {
            // Move into the right arm's space, then out to the hand.
            rightArm.func_78794_c(0.0625F);
            // A 6 degree tilt about Z and a shift along the arm move the origin to the hand. The
            // pop in finally undoes these and the scale that renderAtHand applies.
            GL11.glRotatef(6.0F, 0.0F, 0.0F, 1.0F);
            GL11.glTranslatef(-0.29F, 0.15F, 0.0F);
            renderAtHand(held, event.entityPlayer, false);
        } finally {
            GL11.glPopMatrix();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRenderHand(RenderHandEvent event) {
        // The handler reads the local client player rather than anything on the event, so it only
        // draws the viewer's own held item.
        Minecraft mc = Minecraft.func_71410_x();
        if (mc == null || mc.field_71439_g == null) {
            return;
        }

        EntityPlayer player = mc.field_71439_g;
        ItemStack held = player.field_71071_by.func_70448_g();
        if (!isBridgeItem(held)) {
            return;
        }

        // State and matrix are pushed together and popped in finally, so an exception mid-draw
        // still restores GL.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();
        try {
            float partial = event.partialTicks;
            // For a swing value of 0.25, sqrt gives 0.5 and swingRoot is sin(pi/2) = 1, so the
            // first translate is (-0.3, 0.0, -0.283).
            float swing = player.func_70678_g(partial);
            float swingSin = MathHelper.func_76126_a(swing * 3.1415927F);
            float swingRoot = MathHelper.func_76126_a(MathHelper.func_76129_c(swing) * 3.1415927F);

            // First-person swing and hand position.
            GL11.glTranslatef(-swingRoot * 0.3F,
                    MathHelper.func_76126_a(MathHelper.func_76129_c(swing) * 3.1415927F * 2.0F) * 0.4F,
                    -swingSin * 0.4F);
            GL11.glTranslatef(0.64F, -0.6F, -0.72F);
            GL11.glRotatef(45.0F, 0.0F, 1.0F, 0.0F);

            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            // swingSquared squares the swing first; at 0.25 it is sin(pi/16) ≈ 0.195, giving a
            // roll of about -3.9 degrees beside swingRoot's 70 degree yaw.
            float swingSquared = MathHelper.func_76126_a(swing * swing * 3.1415927F);
            GL11.glRotatef(swingRoot * 70.0F, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(-swingSquared * 20.0F, 0.0F, 0.0F, 1.0F);

            // Bind the player's skin and transform into the arm's space.
            mc.func_110434_K().func_110577_a(mc.field_71439_g.func_110306_p());
            GL11.glTranslatef(-1.0F, 3.6F, 3.5F);
            GL11.glRotatef(120.0F, 0.0F, 0.0F, 1.0F);
            GL11.glRotatef(200.0F, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(-135.0F, 0.0F, 1.0F, 0.0F);
            GL11.glTranslatef(5.6F, 0.0F, 0.0F);

            renderActiveFirstPersonArm(player);

            // Offset from the arm to the hand.
            GL11.glTranslatef(-0.7F, 0.2F, 0.0F);
            renderAtHand(held, player, true);

            if (!loggedFirstArm) {
                loggedFirstArm = true;
                System.out.println("[VelbeNix] R14 first-person JBRA arm + Rasengan hand-space ACTIVE.");
            }
        } finally {
            // Current colour is not in the pushed attribute groups, so it is reset to opaque white
            // by hand before the pops.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopMatrix();
            GL11.glPopAttrib();
        }
    }

    /**
     * Looks up the renderer registered for the player and, when it is a RenderPlayer, calls
     * func_82441_a on it. Any Throwable is logged by class name and swallowed, so the held model
     * still draws.
     */
    private static void renderActiveFirstPersonArm(EntityPlayer player) {
        try {
            Render renderer = RenderManager.field_78727_a.func_78713_a(player);
            if (renderer instanceof RenderPlayer) {
                ((RenderPlayer) renderer).func_82441_a(player);
            }
        } catch (Throwable t) {
            System.err.println("[VelbeNix] R14 could not render first-person arm: " + t.getClass().getName());
        }
    }

    /**
     * Scales the current matrix according to the item and to first or third person, then draws.
     * The scale is never undone here, so each caller must push a matrix first, as both event
     * handlers do. An unmatched item draws nothing.
     */
    private void renderAtHand(ItemStack stack, EntityPlayer player, boolean firstPerson) {
        if (stack == null || stack.func_77973_b() == null) {
            return;
        }
        Item item = stack.func_77973_b();

        if (item == CDRasenganContent.rasengan) {
            float scale = firstPerson ? FP_RASENGAN_SCALE : TP_RASENGAN_SCALE;
            GL11.glScalef(scale, scale, scale);
            renderRasengan();
            if (!firstPerson && !loggedThirdRasengan) {
                loggedThirdRasengan = true;
                System.out.println("[VelbeNix] R14 Rasengan uses exact Naruto C RA hand anchor.");
            }
            return;
        }

        if (item == CDRasenganContent.bolaTreinoRasengan) {
            float scale = firstPerson ? FP_BALL_SCALE : TP_BALL_SCALE;
            GL11.glScalef(scale, scale, scale);
            renderBall(stack, player);
            if (!firstPerson && !loggedThirdBall) {
                loggedThirdBall = true;
                System.out.println("[VelbeNix] R14 TrainingBall uses Naruto C RA hand anchor.");
            }
            return;
        }

        // Eclipse matches only while its item field is non-null. Its texture and animation are
        // left to CDRasenganEclipseRenderCore.
        if (CDRasenganEclipseContent.rasenganEclipse != null
                && item == CDRasenganEclipseContent.rasenganEclipse) {
            float scale = firstPerson ? FP_ECLIPSE_SCALE : TP_ECLIPSE_SCALE;
            GL11.glScalef(scale, scale, scale);
            CDRasenganEclipseRenderCore.renderAnimated();
            if (!firstPerson && !loggedThirdEclipse) {
                loggedThirdEclipse = true;
                System.out.println("[VelbeNix] R14 Eclipse Rasengan uses Naruto C RA hand anchor.");
            }
        }
    }

    private void renderRasengan() {
        IModelCustom model = getRasenganModel();
        if (model == null) {
            return;
        }

        // Uses wall-clock time, not ticks, so the spin and pulse keep their speed when the game is
        // paused or at any frame rate.
        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // pulse swings between 0.955 and 1.045 at 7 rad/s, about 1.1 cycles a second.
        float pulse = 1.0F + (float) Math.sin(seconds * 7.0F) * 0.045F;

        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        try {
            Minecraft.func_71410_x().func_110434_K().func_110577_a(RASENGAN_TEXTURE);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glDisable(GL11.GL_LIGHTING);
            // With additive blending each fragment adds its alpha-weighted colour to what is
            // behind it, so the two passes brighten rather than cover each other.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

            GL11.glPushMatrix();
            // Core pass: 115 degrees a second about a tilted axis, pulsed, and nearly opaque.
            GL11.glRotatef(seconds * 115.0F, 0.25F, 1.0F, 0.35F);
            GL11.glScalef(pulse, pulse, pulse);
            GL11.glColor4f(0.92F, 0.98F, 1.0F, 0.94F);
            model.renderAll();
            GL11.glPopMatrix();

            // Depth writes are off for the faint shell, which is 5.5% larger and turns the other
            // way at 72 degrees a second, so it hides nothing drawn later. The finally block turns
            // depth writes back on.
            GL11.glDepthMask(false);
            GL11.glPushMatrix();
            GL11.glRotatef(-seconds * 72.0F, 0.8F, 0.2F, 1.0F);
            GL11.glScalef(1.055F, 1.055F, 1.055F);
            GL11.glColor4f(0.55F, 0.82F, 1.0F, 0.25F);
            model.renderAll();
            GL11.glPopMatrix();
        } finally {
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    private void renderBall(ItemStack stack, EntityPlayer player) {
        IModelCustom model = getBallModel();
        if (model == null) {
            return;
        }

        int progress = ItemBolaTreinoRasengan.getVisualProgress(stack);
        // stage splits progress into quarters of the required count. With 10 required, progress 6
        // gives 24 / 10 = 2, and progress of 10 or more caps at 3. max(1, ...) avoids dividing by
        // zero when the requirement is 0.
        int stage = Math.min(3, progress * 4 / Math.max(1, RasenganKnowledge.REQUIRED_SUCCESSES));
        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // training needs func_71039_bw() to be true and func_71011_bu() to return a training ball
        // stack.
        boolean training = player != null
                && player.func_71039_bw()
                && player.func_71011_bu() != null
                && player.func_71011_bu().func_77973_b() == CDRasenganContent.bolaTreinoRasengan;

        // Amplitude grows by 0.012 per stage, from ±0.025 at stage 0 to ±0.061 at stage 3, at 9
        // rad/s. Outside training the scale stays 1.
        float pulse = training
                ? 1.0F + (float) Math.sin(seconds * 9.0F) * (0.025F + stage * 0.012F)
                : 1.0F;

        // Depth state is not pushed because this path never changes it.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_LIGHTING_BIT);
        try {
            setPlayerLight(player);
            // The extra clamp keeps a negative progress value from indexing below 0.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(BALL_TEXTURES[Math.max(0, Math.min(3, stage))]);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            // Slow spin plus a subtle volume-preserving squash/stretch while training.
            GL11.glRotatef(seconds * 30.0F, 0.0F, 1.0F, 0.0F);
            // X and Y scale by pulse and 1/pulse, so their product stays 1; at pulse 1.061, Y
            // shrinks to 0.943, and Z gets a further 1.8%. With no matrix push, the rotate and
            // scale land on the caller's matrix.
            GL11.glScalef(pulse, 1.0F / pulse, pulse * 1.018F);
            model.renderAll();
        } finally {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
        }
    }

    /**
     * Splits the player's packed brightness into its low 16 bits and the bits above them, and
     * passes them as the two coordinates to OpenGlHelper.func_77475_a. A null player leaves the
     * current values in place.
     */
    private static void setPlayerLight(EntityPlayer player) {
        if (player == null) {
            return;
        }
        int light = player.func_70070_b(1.0F);
        int low = light & 0xFFFF;
        int high = light >> 16;
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, low, high);
    }

    /**
     * The first call loads and caches the OBJ. Later calls return the cache, which stays null if
     * that load threw, and callers then skip drawing.
     */
    private IModelCustom getRasenganModel() {
        if (!rasenganLoadAttempted) {
            rasenganLoadAttempted = true;
            try {
                rasenganModel = AdvancedModelLoader.loadModel(RASENGAN_MODEL);
                System.out.println("[VelbeNix] R14 DIRECT loaded Rasengan OBJ.");
            } catch (Throwable t) {
                System.err.println("[VelbeNix] R14 failed loading Rasengan OBJ.");
                t.printStackTrace();
            }
        }
        return rasenganModel;
    }

    /**
     * Same one-shot loading as getRasenganModel, for the training ball OBJ.
     */
    private IModelCustom getBallModel() {
        if (!ballLoadAttempted) {
            ballLoadAttempted = true;
            try {
                ballModel = AdvancedModelLoader.loadModel(BALL_MODEL);
                System.out.println("[VelbeNix] R14 DIRECT loaded TrainingBall OBJ.");
            } catch (Throwable t) {
                System.err.println("[VelbeNix] R14 failed loading TrainingBall OBJ.");
                t.printStackTrace();
            }
        }
        return ballModel;
    }

    /**
     * All three handlers use this test, so hiding the vanilla item and drawing the replacement
     * check the same item set.
     */
    private static boolean isBridgeItem(ItemStack stack) {
        if (stack == null || stack.func_77973_b() == null) {
            return false;
        }
        Item item = stack.func_77973_b();
        return item == CDRasenganContent.rasengan
                || item == CDRasenganContent.bolaTreinoRasengan
                || (CDRasenganEclipseContent.rasenganEclipse != null
                && item == CDRasenganEclipseContent.rasenganEclipse);
    }

    /**
     * Errors in the reflective first try fall through to the renderer's own model field. A null
     * there, or any error, returns null, and the caller skips drawing.
     */
    private static ModelRenderer resolveLiveRightArm(RenderPlayer renderer) {
        if (renderer == null) {
            return null;
        }

        try {
            // Prefer a custom player model's "RA" arm when the renderer exposes a
            // "modelMain" field; otherwise fall back to its biped right arm.
            Field modelMainField = findField(renderer.getClass(), "modelMain");
            if (modelMainField != null) {
                modelMainField.setAccessible(true);
                Object model = modelMainField.get(renderer);
                // A model with no usable RA field that is still a ModelBiped yields its
                // field_78112_f; any other model falls through to the second try.
                if (model != null) {
                    Field raField = findField(model.getClass(), "RA");
                    if (raField != null) {
                        raField.setAccessible(true);
                        Object ra = raField.get(model);
                        if (ra instanceof ModelRenderer) {
                            return (ModelRenderer) ra;
                        }
                    }
                    if (model instanceof ModelBiped) {
                        return ((ModelBiped) model).field_78112_f;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            if (renderer.field_77109_a == null) {
                return null;
            }
            return renderer.field_77109_a.field_78112_f;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared field
     * with that name, private ones included, or null once past the top. getField would miss
     * private fields.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }
}
