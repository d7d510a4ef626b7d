/*
 * Draws an animated energy-sphere OBJ for an item in every render type, using Forge's
 * IItemRenderer. renderItem gets the model lazily through getModel, saves the matrix and a set of
 * GL attributes, positions the model per render type in applyTransform, and hands off to
 * renderAnimated. That method binds the texture and draws the model twice with additive blending:
 * a pulsing, spinning inner layer and a faint, slightly larger shell turning the other way. The
 * shared model and attemptedLoad fields make loading a one-time attempt; if it fails, renderItem
 * draws nothing from then on.
 */
package com.velbenix.content.rasengan.client.render;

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
public final class RasenganItemRenderer implements IItemRenderer
{
    private static final ResourceLocation MODEL = new ResourceLocation("velbenix", "models/jutsu/Rasengan.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("velbenix", "textures/jutsu/rasengan.png");

    private IModelCustom model;
    /**
     * Set before the load runs, so a failing load is tried only once; model then stays null and
     * every later renderItem returns early.
     */
    private boolean attemptedLoad = false;

    /**
     * Claims every render type and asks for the helper in each, so all rendering of the item comes
     * through renderItem.
     */
    public boolean handleRenderType(ItemStack item, ItemRenderType type) { return true; }
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) { return true; }

    public void renderItem(ItemRenderType type, ItemStack item, Object... data)
    {
        IModelCustom loaded = getModel();
        if (loaded == null) return;

        GL11.glPushMatrix();
        // These groups cover the texture, blend, culling and lighting changes made in
        // renderAnimated, and glPopAttrib in the finally puts them back.
        GL11.glPushAttrib(GL11.GL_LIGHTING_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);

        try
        {
            applyTransform(type);
            renderAnimated(loaded);
        }
        finally
        {
            // The current color is not in any pushed group, so it is reset to white here;
            // otherwise the translucent blue of the outer pass would tint later draws.
            GL11.glDepthMask(true);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
            GL11.glPopMatrix();
        }
    }

    private IModelCustom getModel()
    {
        if (!attemptedLoad)
        {
            attemptedLoad = true;

            try
            {
                model = AdvancedModelLoader.loadModel(MODEL);
                System.out.println("[VelbeNix] R13 loaded Rasengan OBJ in normal held-item pipeline.");
            }
            catch (Throwable error)
            {
                System.err.println("[VelbeNix] Failed to load Rasengan OBJ fallback.");
                error.printStackTrace();
            }
        }

        return model;
    }

    /**
     * Translation and uniform scale per render type; ENTITY and any type not named fall to the
     * last branch, which lifts the model 0.18 and scales it to 0.70.
     */
    private static void applyTransform(ItemRenderType type)
    {
        if (type == ItemRenderType.INVENTORY)
        {
            GL11.glTranslatef(0.50F, 0.50F, 0.0F);
            GL11.glScalef(0.46F, 0.46F, 0.46F);
        }
        else if (type == ItemRenderType.EQUIPPED_FIRST_PERSON)
        {
            GL11.glTranslatef(0.42F, 0.36F, 0.08F);
            GL11.glScalef(0.85F, 0.85F, 0.85F);
        }
        else if (type == ItemRenderType.EQUIPPED)
        {
            GL11.glTranslatef(0.18F, 0.26F, 0.02F);
            GL11.glScalef(0.82F, 0.82F, 0.82F);
        }
        else
        {
            GL11.glTranslatef(0.0F, 0.18F, 0.0F);
            GL11.glScalef(0.70F, 0.70F, 0.70F);
        }
    }

    private static void renderAnimated(IModelCustom loaded)
    {
        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // Scale swings between 0.955 and 1.045, with a period of 2π/7, about 0.9 s.
        float pulse = 1.0F + (float) Math.sin(seconds * 7.0F) * 0.045F;

        Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glEnable(GL12.GL_RESCALE_NORMAL);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_LIGHTING);
        // Additive blending: each fragment, weighted by its alpha, is added to what is already
        // drawn, so both passes brighten the scene rather than cover it.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

        GL11.glPushMatrix();
        // Inner pass turns 115 degrees per second about a tilted axis, one turn in about 3.1 s.
        GL11.glRotatef(seconds * 115.0F, 0.25F, 1.0F, 0.35F);
        GL11.glScalef(pulse, pulse, pulse);
        GL11.glColor4f(0.92F, 0.98F, 1.0F, 0.94F);
        loaded.renderAll();
        GL11.glPopMatrix();

        // Outer pass turns the opposite way at 72 degrees per second, 5.5% larger and at alpha
        // 0.25, so it shows as a faint glow around the inner layer.
        GL11.glPushMatrix();
        GL11.glRotatef(-seconds * 72.0F, 0.8F, 0.2F, 1.0F);
        GL11.glScalef(1.055F, 1.055F, 1.055F);
        GL11.glColor4f(0.55F, 0.82F, 1.0F, 0.25F);
        loaded.renderAll();
        GL11.glPopMatrix();
    }
}
