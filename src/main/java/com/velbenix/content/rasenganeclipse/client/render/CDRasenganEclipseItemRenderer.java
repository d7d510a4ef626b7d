/*
 * Claims every render type and helper for the item, sets a placement and size for each view, and
 * passes the drawing itself to the shared render core.
 */
package com.velbenix.content.rasenganeclipse.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.item.ItemStack;
import net.minecraftforge.client.IItemRenderer;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public final class CDRasenganEclipseItemRenderer implements IItemRenderer {
    @Override
    public boolean handleRenderType(ItemStack stack, ItemRenderType type) {
        // Returning true for every type sends dropped, inventory and held views alike through
        // renderItem.
        return true;
    }

    @Override
    public boolean shouldUseRenderHelper(ItemRenderType type, ItemStack stack, ItemRendererHelper helper) {
        return true;
    }

    @Override
    public void renderItem(ItemRenderType type, ItemStack stack, Object... data) {
        // The matrix is popped in finally, so the view transform never leaks into later drawing
        // even if the core throws.
        GL11.glPushMatrix();
        try {
            if (type == ItemRenderType.INVENTORY) {
                GL11.glTranslatef(0.5F, 0.5F, 0.0F);
                GL11.glScalef(0.42F, 0.42F, 0.42F);
            } else if (type == ItemRenderType.EQUIPPED_FIRST_PERSON) {
                GL11.glTranslatef(0.42F, 0.36F, 0.08F);
                GL11.glScalef(0.82F, 0.82F, 0.82F);
            } else if (type == ItemRenderType.EQUIPPED) {
                GL11.glTranslatef(0.18F, 0.26F, 0.02F);
                GL11.glScalef(0.78F, 0.78F, 0.78F);
            } else {
                // This covers any other type, such as a dropped entity. It lifts the item by 0.18
                // and shrinks it to 70%.
                GL11.glTranslatef(0.0F, 0.18F, 0.0F);
                GL11.glScalef(0.70F, 0.70F, 0.70F);
            }
            CDRasenganEclipseRenderCore.renderAnimated();
        } finally {
            GL11.glPopMatrix();
        }
    }
}
