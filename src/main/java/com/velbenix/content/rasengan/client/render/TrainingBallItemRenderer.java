/*
 * Draws the training-ball item as an OBJ model whose texture is one of four stage images picked
 * from the stack's visual progress. While the local player is using the training-ball item, the
 * model squashes and stretches in a sine rhythm whose strength grows with the stage. The model is
 * loaded lazily once through getModel. Each call to renderItem works out the stage and the
 * training flag, positions the model with applyTransform, spins it slowly, and draws it once with
 * the stage texture. Its finally block restores the color, attributes and matrix.
 */
package com.velbenix.content.rasengan.client.render;

import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.item.ItemBolaTreinoRasengan;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.model.AdvancedModelLoader;
import net.minecraftforge.client.model.IModelCustom;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

@SideOnly(Side.CLIENT)
public final class TrainingBallItemRenderer implements IItemRenderer
{
    private static final ResourceLocation MODEL = new ResourceLocation("velbenix", "models/items/BolaTreinoRasengan.obj");

    /**
     * Array index equals the stage, 0 to 3; renderItem clamps to this range before indexing.
     */
    private static final ResourceLocation[] STAGES = new ResourceLocation[]
    {
            texture(0), texture(1), texture(2), texture(3)
    };

    private IModelCustom model;
    private boolean attemptedLoad = false;

    private static ResourceLocation texture(int stage)
    {
        return new ResourceLocation("velbenix", "textures/items/bola_treino_stage" + stage + ".png");
    }

    public boolean handleRenderType(ItemStack item, ItemRenderType type) { return true; }
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack item, ItemRendererHelper helper) { return true; }

    public void renderItem(ItemRenderType type, ItemStack item, Object... data)
    {
        IModelCustom loaded = getModel();
        if (loaded == null) return;

        int progress = ItemBolaTreinoRasengan.getVisualProgress(item);
        // Progress is mapped into quarters of REQUIRED_SUCCESSES and capped at 3. For example, if
        // that constant were 10, progress 5 gives 20 / 10 = 2 and progress 10 gives 4, capped to
        // 3. Math.max keeps the divisor at least 1.
        int stage = Math.min(3, (progress * 4) / Math.max(1, RasenganKnowledge.REQUIRED_SUCCESSES));

        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Checks the item the player is using, not this stack. So every training ball drawn,
        // including ones in the inventory, compresses while the player charges one.
        boolean training = player != null && player.func_71039_bw() && player.func_71011_bu() != null
                && player.func_71011_bu().func_77973_b() == CDRasenganContent.bolaTreinoRasengan;

        // Epoch milliseconds are too large for a float, so the clock wraps each hour first.
        float seconds = (Minecraft.func_71386_F() % 3600000L) / 1000.0F;
        // Amplitude is 0.025 at stage 0 and 0.061 at stage 3. The sine at 9 rad/s repeats about
        // every 0.7 s; when not training the factor stays 1 and the scale below does nothing.
        float compression = training ? 1.0F + (float) Math.sin(seconds * 9.0F) * (0.025F + stage * 0.012F) : 1.0F;

        GL11.glPushMatrix();
        // The pop restores the texture, culling and rescale-normal flags enabled or disabled
        // below.
        GL11.glPushAttrib(GL11.GL_LIGHTING_BIT | GL11.GL_TEXTURE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_ENABLE_BIT);

        try
        {
            applyTransform(type);

            // Pressure/flattening effect while the ball is being charged.
            GL11.glScalef(compression, 1.0F / compression, compression * 1.018F);
            // Slow spin about Y at 30 degrees per second, one turn every 12 s.
            GL11.glRotatef(seconds * 30.0F, 0.0F, 1.0F, 0.0F);
            // The extra lower clamp covers a negative stage, which a negative progress value would
            // produce.
            Minecraft.func_71410_x().func_110434_K().func_110577_a(STAGES[Math.max(0, Math.min(3, stage))]);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            loaded.renderAll();
        }
        finally
        {
            // Current color is not part of the pushed attribute groups, so it is reset explicitly.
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
                System.out.println("[VelbeNix] R13 loaded TrainingBall OBJ in normal held-item pipeline.");
            }
            catch (Throwable error)
            {
                System.err.println("[VelbeNix] Failed to load training ball OBJ fallback.");
                error.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Same offsets as the Rasengan renderer but with smaller scales; ENTITY and any type not named
     * use the last branch.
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
            GL11.glScalef(0.78F, 0.78F, 0.78F);
        }
        else if (type == ItemRenderType.EQUIPPED)
        {
            GL11.glTranslatef(0.18F, 0.26F, 0.02F);
            GL11.glScalef(0.76F, 0.76F, 0.76F);
        }
        else
        {
            GL11.glTranslatef(0.0F, 0.18F, 0.0F);
            GL11.glScalef(0.68F, 0.68F, 0.68F);
        }
    }
}
