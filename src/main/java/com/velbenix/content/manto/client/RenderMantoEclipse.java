/*
 * Draws the Eclipse cloak OBJ over players whose func_82169_q(2) stack is
 * CDMantoEclipse.mantoNinjaEclipse, hooked to the post-specials player render event at lowest
 * priority. onPlayerRender picks the ModelBiped to follow: for a renderer class whose name
 * contains RenderPlayerJBRA it reads that class's modelMain field by reflection, otherwise it uses
 * the renderer's field_77109_a. render saves GL state, sets lightmap coordinates from the player
 * and draws six named OBJ groups, each placed from one ModelBiped part plus a fixed offset. The
 * OBJ is loaded lazily and shared by all parts.
 */
package com.velbenix.content.manto.client;

import com.velbenix.content.manto.CDMantoEclipse;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class RenderMantoEclipse {

    private static final float MODEL_UNIT = 0.0625f;
    /**
     * Applied after the offset translation, so it shrinks the OBJ geometry but not the offsets
     * below.
     */
    private static final float OBJ_SCALE = 0.51f;

    // Deslocamento de cada parte do OBJ em relação ao seu ModelRenderer.
    private static final float BODY_X = 0.00f;
    /**
     * Offsets are applied after a 180 degree X rotation, which flips Y and Z, so BODY_Y of -1.51
     * moves the chest group 1.51 units toward positive Y in the anchor's unrotated frame.
     */
    private static final float BODY_Y = -1.51f;
    private static final float BODY_Z = 0.00f;

    /**
     * Left and right pairs mirror on X: left arm -0.32 against right 0.32, left leg -0.125 against
     * right 0.125.
     */
    private static final float LEFT_ARM_X = -0.32f;
    private static final float LEFT_ARM_Y = -1.40f;
    private static final float LEFT_ARM_Z = 0.00f;

    private static final float RIGHT_ARM_X = 0.32f;
    private static final float RIGHT_ARM_Y = -1.40f;
    private static final float RIGHT_ARM_Z = 0.00f;

    private static final float HEAD_X = -0.005f;
    private static final float HEAD_Y = -1.54f;
    private static final float HEAD_Z = 0.00f;

    private static final float LEFT_LEG_X = -0.125f;
    private static final float LEFT_LEG_Y = -0.75f;
    private static final float LEFT_LEG_Z = 0.00f;

    private static final float RIGHT_LEG_X = 0.125f;
    private static final float RIGHT_LEG_Y = -0.75f;
    private static final float RIGHT_LEG_Z = 0.00f;

    private static final ResourceLocation MODEL_LOCATION =
            new ResourceLocation(
                    CDMantoEclipse.ASSET_DOMAIN,
                    "models/armor/MantoNinjaEclipse.obj"
            );

    private static final ResourceLocation TEXTURE_LOCATION =
            new ResourceLocation(
                    CDMantoEclipse.ASSET_DOMAIN,
                    "textures/models/armor/MantoNinjaEclipse.png"
            );

    /**
     * Stays null until a load succeeds; a throwing load leaves it null, so getModel tries again on
     * the next part drawn.
     */
    private IModelCustom model;
    private boolean loggedLivePose = false;
    private boolean loggedModelLoad = false;

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerRender(RenderPlayerEvent.Specials.Post event) {
        EntityPlayer player = event.entityPlayer;

        if (player == null || event.renderer == null) {
            return;
        }

        // Only this stack is checked, and only by item identity, so damage or NBT on the stack
        // make no difference.
        ItemStack chest = player.func_82169_q(2);

        if (chest == null || chest.func_77973_b() != CDMantoEclipse.mantoNinjaEclipse) {
            return;
        }

        ModelBiped livePose = resolveLivePose(event.renderer);

        if (livePose == null) {
            livePose = event.renderer.field_77109_a;
        }

        render(player, livePose);
    }

    private ModelBiped resolveLivePose(RenderPlayer renderer) {
        if (renderer == null) {
            return null;
        }

        String className = renderer.getClass().getName();

        // Renderers whose class name lacks RenderPlayerJBRA use their own field_77109_a directly,
        // with no reflection.
        if (!className.contains("RenderPlayerJBRA")) {
            return renderer.field_77109_a;
        }

        try {
            // findField walks up superclasses, so modelMain may be declared on a parent of the
            // runtime class.
            Field field = findField(renderer.getClass(), "modelMain");

            if (field != null) {
                field.setAccessible(true);

                Object value = field.get(renderer);

                // A missing field, an access failure or a non-ModelBiped value all reach the
                // field_77109_a fallback below; any Throwable is swallowed, so drawing goes on.
                if (value instanceof ModelBiped) {
                    if (!loggedLivePose) {
                        loggedLivePose = true;
                        System.out.println("[VelbeNix] Manto Eclipse using live JBRA modelMain pose.");
                    }

                    return (ModelBiped) value;
                }
            }
        } catch (Throwable ignored) {
        }

        return renderer.field_77109_a;
    }

    /**
     * Returns the first field with this name declared from type upward, private ones included, or
     * null once the loop passes the top of the hierarchy.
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

    private void render(EntityPlayer player, ModelBiped modelBiped) {
        if (modelBiped == null) {
            return;
        }

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();

        try {
            // The packed value is split into its low 16 bits and the bits above them, passed
            // separately; for example 0x00F000F0 gives low 240 and high 240.
            int light = player.func_70070_b(1f);
            int low = light & 65535;
            int high = light >> 16;

            OpenGlHelper.func_77475_a(
                    OpenGlHelper.field_77476_b,
                    low,
                    high
            );

            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glEnable(GL11.GL_ALPHA_TEST);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1f, 1f, 1f, 1f);

            // Peito.
            renderPart(modelBiped.field_78115_e, "body", BODY_X, BODY_Y, BODY_Z);

            // Braços com rotações reais do pose/animação.
            renderPart(modelBiped.field_78113_g, "bodyHandLeft", LEFT_ARM_X, LEFT_ARM_Y, LEFT_ARM_Z);
            renderPart(modelBiped.field_78112_f, "bodyHandRight", RIGHT_ARM_X, RIGHT_ARM_Y, RIGHT_ARM_Z);

            // Cabeça com rotações reais do pose/animação.
            renderPart(modelBiped.field_78116_c, "head", HEAD_X, HEAD_Y, HEAD_Z);

            // Pernas com rotações reais do pose/animação.
            renderPart(modelBiped.field_78124_i, "legLeft", LEFT_LEG_X, LEFT_LEG_Y, LEFT_LEG_Z);
            // Each renderPart has its own push and pop, so one part's transform never carries into
            // the next.
            renderPart(modelBiped.field_78123_h, "legRight", RIGHT_LEG_X, RIGHT_LEG_Y, RIGHT_LEG_Z);

        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1f, 1f, 1f, 1f);
        }
    }

    private IModelCustom getModel() {
        // Called once per part, so it retries on every call while model is null; an exception from
        // the loader passes through the finally blocks in renderPart and render, which still pop
        // the matrix and attributes.
        if (model == null) {
            model = AdvancedModelLoader.loadModel(MODEL_LOCATION);

            if (!loggedModelLoad) {
                loggedModelLoad = true;
                System.out.println("[VelbeNix] Manto Eclipse OBJ loaded.");
            }
        }

        return model;
    }

    private void renderPart(
            ModelRenderer anchor,
            String partName,
            float modelX,
            float modelY,
            float modelZ
    ) {
        if (anchor == null) {
            return;
        }

        GL11.glPushMatrix();

        try {
            // Each frame the part from the chosen ModelBiped is passed to func_78794_c with
            // MODEL_UNIT before rotation, offset and scale, so the group is placed relative to
            // that part's current values.
            anchor.func_78794_c(MODEL_UNIT);

            GL11.glRotatef(180f, 1f, 0f, 0f);
            GL11.glTranslatef(modelX, modelY, modelZ);
            GL11.glScalef(OBJ_SCALE, OBJ_SCALE, OBJ_SCALE);

            Minecraft.func_71410_x()
                    .func_110434_K()
                    .func_110577_a(TEXTURE_LOCATION);

            GL11.glColor4f(1f, 1f, 1f, 1f);

            // partName selects an OBJ group by name; render passes body, bodyHandLeft,
            // bodyHandRight, head, legLeft and legRight.
            getModel().renderPart(partName);
        } finally {
            GL11.glPopMatrix();
        }
    }
}
