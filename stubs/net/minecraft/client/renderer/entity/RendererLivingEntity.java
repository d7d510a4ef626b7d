// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RendererLivingEntity (plain working replacement).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ModelBase;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public abstract class RendererLivingEntity extends Render {
    protected ModelBase field_77045_g;

    public RendererLivingEntity(ModelBase model, float shadowSize) { field_77045_g = model; }

    /** Places the entity, turns it by yaw, draws the model, then the specials. */
    public void func_76986_a(EntityLivingBase entity, double x, double y, double z, float yaw, float partialTicks) {
        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_CULL_FACE);
        field_77045_g.field_78095_p = entity.func_70678_g(partialTicks);
        try {
            GL11.glTranslatef((float) x, (float) y, (float) z);
            GL11.glRotatef(180F - yaw, 0F, 1F, 0F);
            GL11.glEnable(GL12.GL_RESCALE_NORMAL);
            GL11.glScalef(-1F, -1F, 1F);
            GL11.glTranslatef(0F, -1.5F, 0F);
            func_77036_a(entity, 0F, 0F, entity.field_70173_aa + partialTicks, 0F, 0F, 0.0625F);
            renderSpecials(entity, partialTicks);
            GL11.glDisable(GL12.GL_RESCALE_NORMAL);
        } finally {
            GL11.glEnable(GL11.GL_CULL_FACE);
            GL11.glPopMatrix();
        }
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        func_76986_a((EntityLivingBase) entity, x, y, z, yaw, partialTicks);
    }

    /** renderModel: binds the entity texture and draws the main model unless the entity is invisible. */
    protected void func_77036_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        ResourceLocation texture = entityTexture(entity);
        if (texture != null) func_110776_a(texture);
        if (!entity.func_82150_aj()) field_77045_g.func_78088_a(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
    }

    /** Stand-in hooks: the texture of the entity and what is drawn after the model (held items etc.). */
    protected ResourceLocation entityTexture(EntityLivingBase entity) { return null; }
    protected void renderSpecials(EntityLivingBase entity, float partialTicks) {}
}
