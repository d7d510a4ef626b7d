// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.entity.RenderItem (plain replacement: GUI item drawing through the item's IItemRenderer).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;
import net.minecraftforge.client.MinecraftForgeClient;
import org.lwjgl.opengl.GL11;

public class RenderItem {
    /** renderItemAndEffectIntoGUI: an item with an INVENTORY renderer is drawn by it in a 16x16 cell at (x, y). */
    public void func_82406_b(FontRenderer font, TextureManager textures, ItemStack stack, int x, int y) {
        if (stack == null) return;
        IItemRenderer renderer = MinecraftForgeClient.getItemRenderer(stack, IItemRenderer.ItemRenderType.INVENTORY);
        if (renderer == null) return;
        GL11.glPushMatrix();
        GL11.glTranslatef(x, y, 0F);
        GL11.glScalef(16F, 16F, 16F);
        renderer.renderItem(IItemRenderer.ItemRenderType.INVENTORY, stack, (Object) null);
        GL11.glPopMatrix();
    }
}
