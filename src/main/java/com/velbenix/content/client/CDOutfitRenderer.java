/*
 * Draws OBJ meshes for two chest outfits over the player on the client. Once registered, the
 * single instance handles the post-specials player render event, picks model and texture by the
 * chest item's identity, loads that OBJ lazily, finds the live biped pose (reflectively for JBRA
 * renderers) and draws each named mesh part anchored to the matching biped limb. GL matrix and
 * attribute changes are pushed and popped around the drawing so the surrounding player render
 * keeps its state.
 */
package com.velbenix.content.client;

import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;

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
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class CDOutfitRenderer {

    /**
     * One handler object is put on the Forge bus; its fields hold the loaded models and the
     * once-only flags for the whole client session.
     */
    private static final CDOutfitRenderer INSTANCE = new CDOutfitRenderer();
    private static boolean registered = false;

    /**
     * MODEL_UNIT is 1/16 and is passed to each limb's func_78794_c; OBJ_SCALE shrinks the mesh
     * after the per-part offset is applied.
     */
    private static final float MODEL_UNIT = 0.0625F;
    private static final float OBJ_SCALE = 0.510F;

    private static final ResourceLocation MANTO_MODEL = new ResourceLocation(
        "velbenix",
        "models/armor/MantoNinjaEclipse.obj"
    );

    private static final ResourceLocation MANTO_TEXTURE = new ResourceLocation(
        "velbenix",
        "textures/models/armor/MantoNinjaEclipse.png"
    );

    private static final ResourceLocation ONIX_MODEL = new ResourceLocation(
        "velbenix",
        "models/armor/TrajeShinobiOnix.obj"
    );

    private static final ResourceLocation ONIX_TEXTURE = new ResourceLocation(
        "velbenix",
        "textures/models/armor/TrajeShinobiOnix.png"
    );

    private IModelCustom mantoModel;
    private IModelCustom onixModel;

    /**
     * Load flags are set before the attempt, so a failed load is tried and logged once and the
     * model field then stays null.
     */
    private boolean mantoLoadAttempted = false;
    private boolean onixLoadAttempted = false;
    private boolean livePoseLogged = false;

    private CDOutfitRenderer() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }

        MinecraftForge.EVENT_BUS.register(INSTANCE);
        registered = true;

        System.out.println("[VelbeNix] Custom outfit renderer registered.");
    }

    /**
     * Renders the equipped outfit's OBJ after the player's special rendering pass,
     * using the live ModelBiped pose of the player renderer.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerRender(RenderPlayerEvent.Specials.Post event) {
        if (event == null || event.entityPlayer == null || event.renderer == null) {
            return;
        }

        EntityPlayer player = event.entityPlayer;
        // Index 2 is read as the chest slot; an empty slot or a stack without an item draws
        // nothing.
        ItemStack chest = player.func_82169_q(2);

        if (chest == null || chest.func_77973_b() == null) {
            return;
        }

        Item item = chest.func_77973_b();

        ResourceLocation texture;
        IModelCustom model;

        // Items are matched by reference, so only the exact registered instances select a mesh;
        // any other chest item leaves rendering untouched.
        if (item == CDMantoEclipse.mantoNinjaEclipse) {
            texture = MANTO_TEXTURE;
            model = getMantoModel();
        } else if (item == CDTrajeOnix.trajeShinobiOnix) {
            texture = ONIX_TEXTURE;
            model = getOnixModel();
        } else {
            return;
        }

        // A null model means the OBJ failed to load earlier; every later frame simply skips the
        // outfit.
        if (model == null) {
            return;
        }

        ModelBiped biped = resolveLivePose(event.renderer);
        if (biped == null) {
            return;
        }

        render(player, biped, model, texture);
    }

    private IModelCustom getMantoModel() {
        if (!mantoLoadAttempted) {
            mantoLoadAttempted = true;

            try {
                mantoModel = AdvancedModelLoader.loadModel(MANTO_MODEL);
                System.out.println("[VelbeNix] Loaded Manto Ninja do Eclipse OBJ.");
            } catch (Throwable t) {
                System.err.println("[VelbeNix] Failed to load Manto Ninja do Eclipse OBJ.");
                t.printStackTrace();
            }
        }

        return mantoModel;
    }

    private IModelCustom getOnixModel() {
        if (!onixLoadAttempted) {
            onixLoadAttempted = true;

            try {
                onixModel = AdvancedModelLoader.loadModel(ONIX_MODEL);
                System.out.println("[VelbeNix] Loaded Traje Shinobi de Onix OBJ.");
            } catch (Throwable t) {
                System.err.println("[VelbeNix] Failed to load Traje Shinobi de Onix OBJ.");
                t.printStackTrace();
            }
        }

        return onixModel;
    }

    /**
     * For JBRA player renderers, returns the live ModelBiped held in their
     * modelMain field; otherwise falls back to the renderer's vanilla biped.
     */
    private ModelBiped resolveLivePose(RenderPlayer renderer) {
        if (renderer == null) {
            return null;
        }

        // The renderer is recognised by a substring of its class name, so no JBRA class has to be
        // present; any reflective failure drops to the fallback below.
        String rendererName = renderer.getClass().getName();
        if (rendererName.contains("RenderPlayerJBRA")) {
            try {
                Field field = findField(renderer.getClass(), "modelMain");
                if (field != null) {
                    field.setAccessible(true);
                    Object value = field.get(renderer);

                    if (value instanceof ModelBiped) {
                        // Logged only on the first successful lookup so it does not print every
                        // frame.
                        if (!livePoseLogged) {
                            livePoseLogged = true;
                            System.out.println("[VelbeNix] Custom outfits are following live JBRA modelMain pose.");
                        }

                        return (ModelBiped) value;
                    }
                }
            } catch (Throwable ignored) {
                // Keep rendering with vanilla pose instead of crashing the game.
            }
        }

        return renderer.field_77109_a;
    }

    /**
     * getDeclaredField sees only one class, so the loop walks up the superclass chain, moving on
     * each time a class lacks the field, and returns null after passing Object.
     */
    private static Field findField(Class<?> type, String fieldName) {
        Class<?> current = type;

        while (current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }

        return null;
    }

    private void render(EntityPlayer player, ModelBiped biped, IModelCustom model, ResourceLocation texture) {
        // Saves the texture, colour-buffer, enable, depth and lighting state that the helpers
        // change, so the finally block restores it even if a part throws.
        GL11.glPushAttrib(GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();

        try {
            resetTextureState(player);

            // Body/torso.
            renderPart(player, biped.field_78115_e, model, texture, "body", 0.0F, -1.51F, 0.0F);

            // Sleeves/arms. Separate BodyHandLeft and BodyHandRight only.
            renderPart(player, biped.field_78113_g, model, texture, "bodyHandLeft", -0.32F, -1.40F, 0.0F);
            // Arm offsets are mirrored in x at plus and minus 0.32, as the leg offsets are at plus
            // and minus 0.125, while each part keeps its own y pivot.
            renderPart(player, biped.field_78112_f, model, texture, "bodyHandRight", 0.32F, -1.40F, 0.0F);

            // Head. Uses part-specific pivot instead of aligning the whole set with the head.
            renderPart(player, biped.field_78116_c, model, texture, "head", -0.005F, -1.54F, 0.0F);

            // Legs, following the player's live pose.
            renderPart(player, biped.field_78124_i, model, texture, "legLeft", -0.125F, -0.75F, 0.0F);
            renderPart(player, biped.field_78123_h, model, texture, "legRight", 0.125F, -0.75F, 0.0F);
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            // The current colour is not among the saved attribute groups, so it is reset to opaque
            // white explicitly.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void resetTextureState(EntityPlayer player) {
        // Splits the packed brightness into its low and high 16 bits for the lightmap; for example
        // 15728880 gives lightX 240 and lightY 240.
        int light = player.func_70070_b(1.0F);
        int lightX = light & 65535;
        int lightY = light >> 16;

        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, lightX, lightY);

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        // Face culling is off, so both sides of each OBJ face are drawn.
        GL11.glDisable(GL11.GL_CULL_FACE);

        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void renderPart(EntityPlayer player,
                                   ModelRenderer anchor,
                                   IModelCustom model,
                                   ResourceLocation texture,
                                   String part,
                                   float x,
                                   float y,
                                   float z) {
        // A null limb skips just that part; the other parts still render.
        if (anchor == null) {
            return;
        }

        // Each part gets its own matrix push, so one limb's transform never carries into the next.
        GL11.glPushMatrix();

        try {
            // Applied first so the flip, offset and scale below happen in that limb's frame and
            // the mesh part moves with it.
            anchor.func_78794_c(MODEL_UNIT);

            // The 180 degree turn about X negates y and z, so the body's y offset of -1.51 moves
            // the mesh +1.51 along the limb frame's y axis; translation precedes scaling, so
            // offsets are not multiplied by OBJ_SCALE.
            GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
            GL11.glTranslatef(x, y, z);
            GL11.glScalef(OBJ_SCALE, OBJ_SCALE, OBJ_SCALE);

            // Reapplied per part, so each part starts from the same lightmap and GL flags whatever
            // the previous draw left.
            resetTextureState(player);

            Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

            // Draws only the OBJ group with this name, one of body, bodyHandLeft, bodyHandRight,
            // head, legLeft or legRight.
            model.renderPart(part);
        } finally {
            GL11.glPopMatrix();
        }
    }
}
