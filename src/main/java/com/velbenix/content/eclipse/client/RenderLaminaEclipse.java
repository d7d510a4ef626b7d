/*
 * Draws the Eclipse Blade from an OBJ model when it is held in third or first person. renderItem
 * gets the model from getModel, which makes one load attempt. For each draw it saves GL state and
 * the matrix, applies a fixed transform for that view, binds the texture and calls renderAll, then
 * restores the saved state.
 */
package com.velbenix.content.eclipse.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class RenderLaminaEclipse implements IItemRenderer {

    private static final ResourceLocation MODEL =
            new ResourceLocation("velbenix", "models/items/lamina_eclipse.obj");

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("velbenix", "textures/items/lamina_eclipse_0.png");

    private IModelCustom model;
    private boolean attemptedLoad = false;
    /**
     * Each flag limits its view's transform message to one print per renderer instance.
     */
    private boolean loggedFirst = false;
    private boolean loggedThird = false;

    @Override
    public boolean handleRenderType(ItemStack item, ItemRenderType type) {
        // Only the two held views return true; INVENTORY, ENTITY and any other type return false,
        // so this renderer is not used for them.
        return type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) {
        return type != ItemRenderType.INVENTORY;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack item, Object... data) {
        // A null model means the single load attempt failed, and returning before any push leaves
        // GL state untouched.
        IModelCustom loaded = getModel();
        if (loaded == null) return;

        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_LIGHTING_BIT);
        GL11.glPushMatrix();

        try {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1f, 1f, 1f, 1f);

            if (type == ItemRenderType.EQUIPPED) {
                if (!loggedThird) {
                    loggedThird = true;
                    System.out.println("[VelbeNix] R13 Eclipse Blade uses Naruto Destination Katana third-person transform.");
                }

                // Scale comes first, so the translation after it is scaled too: (-0.5, 0.5, -0.5)
                // moves by (-1.05, 1.05, -1.05) in the unscaled frame; glRotatef normalises the
                // (-1, 0.4, 0.5) axis itself.
                GL11.glScalef(2.10f, 2.10f, 2.10f);
                GL11.glTranslatef(-0.5f, 0.5f, -0.5f);
                GL11.glRotatef(90.0f, -1.0f, 0.4f, 0.5f);
                GL11.glRotatef(15.0f, 1.0f, 1.0f, 0.0f);
                GL11.glRotatef(5.0f, 0.0f, -1.0f, 0.0f);
            } else if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                if (!loggedFirst) {
                    loggedFirst = true;
                    System.out.println("[VelbeNix] R13 Eclipse Blade uses Naruto Destination Katana first-person transform.");
                }

                // Same order here: the (0.4, 1.35, 0.3) shift is multiplied by 1.4 to (0.56, 1.89,
                // 0.42) before the 50 degree turn about negative Y.
                GL11.glScalef(1.40f, 1.40f, 1.40f);
                GL11.glTranslatef(0.4f, 1.35f, 0.3f);
                GL11.glRotatef(50.0f, 0f, -1f, 0f);
            }

            Minecraft.func_71410_x()
                    .func_110434_K()
                    .func_110577_a(TEXTURE);

            loaded.renderAll();
        } finally {
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            // Current colour is not in the pushed attribute mask, so it is reset to opaque white
            // after the pop.
            GL11.glColor4f(1f, 1f, 1f, 1f);
        }
    }

    private IModelCustom getModel() {
        // attemptedLoad is set before loading, so after a failed or throwing load later calls
        // return the stored null and never retry.
        if (!attemptedLoad) {
            attemptedLoad = true;
            try {
                model = AdvancedModelLoader.loadModel(MODEL);
                System.out.println("[VelbeNix] R13 loaded Eclipse Blade OBJ.");
            } catch (Throwable t) {
                System.err.println("[VelbeNix] R13 failed to load Eclipse Blade OBJ.");
                t.printStackTrace();
            }
        }
        return model;
    }
}
