// Stand-in for what Naruto Destination's giant Bijuu player renderers share (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RendererLivingEntity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Draws the player as its Bijuu: the beast's texture (tm:textures/bijuu/<renderer name>.png) on a model grown to the Bijuu scale. */
public abstract class RenderBijuuBase extends RendererLivingEntity {
    protected RenderBijuuBase() { super(new ModelBiped(), 0.5F); }

    @Override
    public void func_76986_a(EntityLivingBase entity, double x, double y, double z, float yaw, float partialTicks) {
        float scale = ExtendedPlayer.get((EntityPlayer) entity).getBijuuScale();
        GL11.glPushMatrix();
        GL11.glScalef(scale, scale, scale);
        super.func_76986_a(entity, x / scale, y / scale, z / scale, yaw, partialTicks);
        GL11.glPopMatrix();
    }

    @Override
    protected ResourceLocation entityTexture(EntityLivingBase entity) {
        return new ResourceLocation("tm", "textures/bijuu/" + getClass().getSimpleName().toLowerCase() + ".png");
    }
}
