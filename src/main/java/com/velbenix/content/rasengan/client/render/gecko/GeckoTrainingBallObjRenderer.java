/*
 * Draws the training-ball OBJ through GlStateManager for the inventory, dropped-entity and both
 * held render types. Each call to renderItem loads the model lazily once. It turns the stack's
 * visual progress into a stage of 0 to 3, picks the matching texture, and checks whether the local
 * player is using the training-ball item. It then places the model with applyGeckoTransform, adds
 * a squash-and-stretch scale that pulses while training, spins it slowly, and draws it once. The
 * finally block resets the color and pops the attributes and matrix, so later rendering sees the
 * state as it was.
 */
package com.velbenix.content.rasengan.client.render.gecko;

import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.item.ItemBolaTreinoRasengan;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.geckominecraft.client.renderer.GlStateManager;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;

/*
 * GeckoCompat item renderer for BolaTreinoRasengan.obj.
 */
@SideOnly(Side.CLIENT)
public final class GeckoTrainingBallObjRenderer implements IItemRenderer
{
    private static final ResourceLocation MODEL = new ResourceLocation("velbenix", "models/items/BolaTreinoRasengan.obj");
    /**
     * Stage textures indexed 0 to 3, matching the clamped stage in renderItem.
     */
    private static final ResourceLocation[] STAGES = new ResourceLocation[]
    {
            texture(0), texture(1), texture(2), texture(3)
    };

    private IModelCustom model;
    /**
     * Set before loading so a failing load is attempted only once; model then stays null.
     */
    private boolean attemptedLoad = false;

    private static ResourceLocation texture(int stage)
    {
        return new ResourceLocation("velbenix", "textures/items/bola_treino_stage" + stage + ".png");
    }

    public boolean handleRenderType(ItemStack item, ItemRenderType type)
    {
        // All four listed types are drawn here, but the helper is requested only for inventory and
        // entity below.
        return type == ItemRenderType.INVENTORY || type == ItemRenderType.ENTITY
                || type == ItemRenderType.EQUIPPED || type == ItemRenderType.EQUIPPED_FIRST_PERSON;
    }

    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper)
    {
        return type == ItemRenderType.INVENTORY || type == ItemRenderType.ENTITY;
    }

    public void renderItem(ItemRenderType type, ItemStack item, Object... data)
    {
        IModelCustom loaded = getModel();
        if (loaded == null) return;

        int progress = ItemBolaTreinoRasengan.getVisualProgress(item);
        // Progress is scaled to quarters of REQUIRED_SUCCESSES and capped at 3. For example, with
        // a value of 8, progress 4 gives 16 / 8 = 2 and progress 9 gives 4, capped to 3. Math.max
        // keeps the divisor at least 1.
        int stage = Math.min(3, (progress * 4) / Math.max(1, RasenganKnowledge.REQUIRED_SUCCESSES));

        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Depends on what the player is using, not on this stack, so every drawn ball of this item
        // pulses while the player charges one.
        boolean training = player != null && player.func_71039_bw() && player.func_71011_bu() != null
                && player.func_71011_bu().func_77973_b() == CDRasenganContent.bolaTreinoRasengan;

        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // Amplitude is 0.030 at stage 0, rising by 0.012 per stage to 0.066 at stage 3; the sine
        // at 9.5 rad/s repeats about every 0.66 s.
        float compression = training ? 1.0F + (float) Math.sin(seconds * 9.5F) * (0.030F + stage * 0.012F) : 1.0F;

        GlStateManager.pushMatrix();
        // Popping restores the culling and rescale-normal flags changed below.
        GL11.glPushAttrib(GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);

        try
        {
            applyGeckoTransform(type);
            // Y is scaled by the inverse of X, so the ball flattens as it widens; compression 1.05
            // gives X 1.05, Y about 0.952 and Z about 1.069.
            GlStateManager.scale(compression, 1.0F / compression, compression * 1.018F);
            // Spin about Y at 34 degrees per second, one turn in about 10.6 s.
            GlStateManager.rotate(seconds * 34.0F, 0.0F, 1.0F, 0.0F);
            // Second clamp guards the array index against a negative stage from negative progress.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(STAGES[Math.max(0, Math.min(3, stage))]);
            GlStateManager.enableTexture2D();
            GlStateManager.enableRescaleNormal();
            GlStateManager.disableCull();
            GlStateManager.color(1.0F, 1.0F, 1.0F, 1.0F);
            loaded.renderAll();
        }
        finally
        {
            // Current color is not saved by the pushed groups, so it is reset to white here.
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
                System.out.println("[VelbeNix] GeckoCompat loaded training ball OBJ.");
            }
            catch (Throwable error)
            {
                System.err.println("[VelbeNix] GeckoCompat failed to load training ball OBJ.");
                error.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Same placement as the Gecko Rasengan renderer except for the first-person offset; ENTITY
     * ends at (0.5, 0, 0.5), scaled to 0.68.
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
            GlStateManager.translate(0.10, -0.10, -0.10);
            GlStateManager.scale(0.92F, 0.92F, 0.92F);
        }
        else if (type == ItemRenderType.EQUIPPED)
        {
            GlStateManager.translate(-0.12, 0.05, 0.0);
            GlStateManager.scale(0.74F, 0.74F, 0.74F);
        }
        else if (type == ItemRenderType.INVENTORY)
        {
            GlStateManager.translate(-0.5, 0.0, -0.5);
            GlStateManager.scale(0.86F, 0.86F, 0.86F);
        }
        else
        {
            GlStateManager.scale(0.68F, 0.68F, 0.68F);
        }
    }
}
