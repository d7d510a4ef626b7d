// Stand-in for JinRyuu's JBRA RenderPlayerJBRA (small working replacement).
package JinRyuu.JBRA;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import org.lwjgl.opengl.GL11;

/**
 * JBRA's player renderer: draws the player with its own ModelBipedDBC (modelMain) at the body scale of
 * childScl and gen; the vanilla modelBipedMain (field_77109_a) stays a separate biped.
 */
public class RenderPlayerJBRA extends RenderPlayer {
    public static float childScl = 1.0F, gen = 0.0F;
    public ModelBipedDBC modelMain;

    public RenderPlayerJBRA() {
        modelMain = new ModelBipedDBC();
        field_77045_g = modelMain;
    }

    public static float childSclGet() { return childScl; }
    public static float genGet() { return gen; }

    /** doRender: modelMain holds the right-hand item flag for the frame. */
    @Override
    public void func_76986_a(AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks) {
        modelMain.field_78120_m = player.field_71071_by.func_70448_g() != null ? 1 : 0;
        super.func_76986_a(player, x, y, z, yaw, partialTicks);
    }

    /** renderModel: binds the skin, poses modelMain and draws its parts, scaled for child and generation. */
    @Override
    protected void func_77036_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_110776_a(((AbstractClientPlayer) entity).func_110306_p());
        modelMain.func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        if (entity.func_82150_aj()) return;
        GL11.glPushMatrix();
        float xz = gen >= 2.0F ? childScl / 0.7F : childScl;
        GL11.glTranslatef(0.0F, (1.0F - childScl) * 1.5F, 0.0F);
        GL11.glScalef(xz, childScl, xz);
        ModelRenderer[] parts = {modelMain.field_78116_c, modelMain.B, modelMain.RA, modelMain.LA, modelMain.RL, modelMain.LL, modelMain.field_78114_d};
        for (ModelRenderer part : parts) part.func_78785_a(scale);
        GL11.glPopMatrix();
    }

    /** renderFirstPersonArm: the JBRA right arm at rest. */
    @Override
    public void func_82441_a(EntityPlayer player) {
        modelMain.field_78095_p = 0.0F;
        modelMain.func_78087_a(0F, 0F, 0F, 0F, 0F, 0.0625F, player);
        modelMain.RA.func_78785_a(0.0625F);
    }
}
