/*
 * Draws the Rasengan OBJ through GlStateManager for inventory and dropped-entity rendering only.
 * renderItem loads the model once through getModel and saves the matrix and attributes. It places
 * the model with applyGeckoTransform, then calls renderAnimated, which binds the texture and draws
 * two additive passes: a pulsing inner layer and a larger, faint, counter-rotating shell. A failed
 * load leaves model null, and renderItem then returns without drawing. Cleanup in the finally
 * resets the depth mask and color before popping the attributes and matrix.
 */
package com.velbenix.content.rasengan.client.render.gecko;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.geckominecraft.client.renderer.GlStateManager;
import net.minecraft.client.Minecraft;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;

/*
 * GeckoCompat item renderer for Rasengan.obj; handles only the inventory
 * and entity render types.
 */
@SideOnly(Side.CLIENT)
public final class GeckoRasenganObjRenderer implements IItemRenderer
{
    private static final ResourceLocation MODEL = new ResourceLocation("velbenix", "models/jutsu/Rasengan.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("velbenix", "textures/jutsu/rasengan.png");

    private IModelCustom model;
    /**
     * Set before loading, so a failed load is not retried on later frames.
     */
    private boolean attemptedLoad = false;

    public boolean handleRenderType(ItemStack item, ItemRenderType type)
    {
        // Held types return false, so this renderer does not draw them.
        return type == ItemRenderType.INVENTORY || type == ItemRenderType.ENTITY;
    }

    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper)
    {
        // Uses the same test as handleRenderType, so the helper applies to exactly the claimed
        // types.
        return type == ItemRenderType.INVENTORY || type == ItemRenderType.ENTITY;
    }

    public void renderItem(ItemRenderType type, ItemStack item, Object... data)
    {
        IModelCustom loaded = getModel();
        if (loaded == null) return;

        GlStateManager.pushMatrix();
        // Popping restores the blend, blend function, lighting and culling changed below.
        GL11.glPushAttrib(GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);

        try
        {
            applyGeckoTransform(type);
            renderAnimated(loaded);
        }
        finally
        {
            // Restore depth writes and color for whatever renders next.
            GL11.glDepthMask(true);
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glPopAttrib();
            GlStateManager.popMatrix();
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
                System.out.println("[VelbeNix] GeckoCompat loaded Rasengan OBJ.");
            }
            catch (Throwable error)
            {
                // Any Throwable from the loader is logged and leaves model null, which makes
                // renderItem a no-op.
                System.err.println("[VelbeNix] GeckoCompat failed to load Rasengan OBJ.");
                error.printStackTrace();
            }
        }
        return model;
    }

    /**
     * The model is centered in the block space and turned 90 degrees about Y, then adjusted per
     * type. For any type other than first person, the first translate's -0.5 cancels the next
     * one's +0.5 in Y. ENTITY therefore ends at (0.5, 0, 0.5), scaled to 0.68.
     */
    private static void applyGeckoTransform(ItemRenderType type)
    {
        if (type != ItemRenderType.EQUIPPED_FIRST_PERSON)
        {
            GlStateManager.translate(0.0, -0.5, 0.0);
        }
        GlStateManager.translate(0.5, 0.5, 0.5);
        GlStateManager.rotate(90.0F, 0.0F, 1.0F, 0.0F);

        if (type == ItemRenderType.EQUIPPED_FIRST_PERSON)
        {
            GlStateManager.translate(0.12, -0.08, -0.12);
            GlStateManager.scale(0.92F, 0.92F, 0.92F);
        }
        else if (type == ItemRenderType.EQUIPPED)
        {
            GlStateManager.translate(-0.12, 0.05, 0.0);
            GlStateManager.scale(0.74F, 0.74F, 0.74F);
        }
        else if (type == ItemRenderType.INVENTORY)
        {
            // Applied after the 90-degree turn, so this move is taken along the rotated axes.
            GlStateManager.translate(-0.5, 0.0, -0.5);
            GlStateManager.scale(0.86F, 0.86F, 0.86F);
        }
        else
        {
            GlStateManager.scale(0.68F, 0.68F, 0.68F);
        }
    }

    private static void renderAnimated(IModelCustom loaded)
    {
        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // Pulse scale runs from 0.95 to 1.05, with a period of 2π/7.5, about 0.84 s.
        float pulse = 1.0F + (float) Math.sin(seconds * 7.5F) * 0.050F;

        Minecraft.func_71410_x().func_110434_K().func_110577_a(TEXTURE);
        GlStateManager.enableTexture2D();
        GlStateManager.enableBlend();
        GlStateManager.enableRescaleNormal();
        GlStateManager.disableLighting();
        GlStateManager.disableCull();
        // Additive blend: source weighted by alpha is added to the existing color, so the passes
        // glow instead of covering.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

        GlStateManager.pushMatrix();
        // Inner pass turns 125 degrees per second about a tilted axis, one turn in about 2.9 s.
        GlStateManager.rotate(seconds * 125.0F, 0.30F, 1.0F, 0.42F);
        GlStateManager.scale(pulse, pulse, pulse);
        GlStateManager.color(0.94F, 0.985F, 1.0F, 0.96F);
        loaded.renderAll();
        GlStateManager.popMatrix();

        GlStateManager.pushMatrix();
        // Outer shell turns the other way at 82 degrees per second, 6% larger and at alpha 0.27,
        // over the inner layer.
        GlStateManager.rotate(-seconds * 82.0F, 0.75F, 0.22F, 1.0F);
        GlStateManager.scale(1.060F, 1.060F, 1.060F);
        GlStateManager.color(0.55F, 0.82F, 1.0F, 0.27F);
        loaded.renderAll();
        GlStateManager.popMatrix();
    }
}
