// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RenderPlayer (plain working replacement, with Forge's RenderPlayerEvents).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import org.lwjgl.opengl.GL11;

public class RenderPlayer extends RendererLivingEntity {
    public ModelBiped field_77109_a;

    public RenderPlayer() {
        super(new ModelBiped(0F), 0.5F);
        field_77109_a = (ModelBiped) field_77045_g;
    }

    /** doRender for a player: RenderPlayerEvent.Pre (cancelable), the living render, RenderPlayerEvent.Post. */
    public void func_76986_a(AbstractClientPlayer player, double x, double y, double z, float yaw, float partialTicks) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTicks))) return;
        ItemStack held = player.field_71071_by.func_70448_g();
        // Only 0 or 1 is set here; the game's renderer also sets 3 while blocking, sets the bow
        // flag and copies sneaking into the model.
        field_77109_a.field_78120_m = held != null ? 1 : 0;
        super.func_76986_a(player, x, y, z, yaw, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTicks));
    }

    @Override
    public void func_76986_a(EntityLivingBase entity, double x, double y, double z, float yaw, float partialTicks) {
        func_76986_a((AbstractClientPlayer) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    public void func_76986_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        func_76986_a((AbstractClientPlayer) entity, x, y, z, yaw, partialTicks);
    }

    @Override
    protected ResourceLocation entityTexture(EntityLivingBase entity) { return ((AbstractClientPlayer) entity).func_110306_p(); }

    /** Specials.Pre (cancelable), the held item on the right arm through its EQUIPPED IItemRenderer, Specials.Post. */
    @Override
    protected void renderSpecials(EntityLivingBase entity, float partialTicks) {
        EntityPlayer player = (EntityPlayer) entity;
        RenderPlayerEvent.Specials.Pre pre = new RenderPlayerEvent.Specials.Pre(player, this, partialTicks);
        if (MinecraftForge.EVENT_BUS.post(pre)) return;
        ItemStack held = player.field_71071_by.func_70448_g();
        // Only items with an EQUIPPED IItemRenderer are drawn; the game's renderer draws any held
        // item and also draws capes, head items and arrows.
        IItemRenderer renderer = held == null ? null : MinecraftForgeClient.getItemRenderer(held, IItemRenderer.ItemRenderType.EQUIPPED);
        if (pre.renderItem && renderer != null) {
            GL11.glPushMatrix();
            field_77109_a.field_78112_f.func_78794_c(0.0625F);
            GL11.glTranslatef(-0.0625F, 0.4375F, 0.0625F);
            renderer.renderItem(IItemRenderer.ItemRenderType.EQUIPPED, held, null, player);
            GL11.glPopMatrix();
        }
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Specials.Post(player, this, partialTicks));
    }

    /** renderFirstPersonArm: poses the biped at rest and draws the right arm. */
    public void func_82441_a(EntityPlayer player) {
        field_77109_a.field_78095_p = 0F;
        field_77109_a.func_78087_a(0F, 0F, 0F, 0F, 0F, 0.0625F, player);
        field_77109_a.field_78112_f.func_78785_a(0.0625F);
    }
}
