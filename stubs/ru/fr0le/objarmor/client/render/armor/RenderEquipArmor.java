// Stand-in for OBJArmor's ru.fr0le.objarmor.client.render.armor.RenderEquipArmor (small working replacement).
package ru.fr0le.objarmor.client.render.armor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.util.ResourceLocation;
import org.lwjgl.opengl.GL11;

/** Draws an OBJ armour piece on a bone of the wearer's model: its texture, then the piece's compiled display list. */
public class RenderEquipArmor {
    public final ResourceLocation texture;
    public final int displayList;

    public RenderEquipArmor(ResourceLocation texture, int displayList) { this.texture = texture; this.displayList = displayList; }

    public void render(ModelRenderer bone, float scale) {
        GL11.glPushMatrix();
        bone.func_78794_c(scale);
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        GL11.glCallList(displayList);
        GL11.glPopMatrix();
    }
}
