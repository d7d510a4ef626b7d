// Stand-in for Minecraft 1.7.10's net.minecraft.client.model.ModelRenderer (plain working replacement).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.Tessellator;
import org.lwjgl.opengl.GL11;

public class ModelRenderer {
    private static final float DEG = 180F / (float) Math.PI;
    public float field_78800_c, field_78797_d, field_78798_e;
    public float field_78795_f, field_78796_g, field_78808_h;
    public boolean field_78809_i;
    public boolean field_78806_j = true;
    public boolean field_78807_k;
    public List<ModelBox> field_78804_l = new ArrayList<ModelBox>();
    public List<ModelRenderer> field_78805_m;
    /**
     * Texture offset and size are stored, but no box reads them, so no UVs come from them as they
     * do in the game.
     */
    private int texOffX, texOffY;
    private float texWidth, texHeight;

    /**
     * Unlike the game's ModelRenderer, this constructor does not add the part to the model's list
     * of parts.
     */
    public ModelRenderer(ModelBase model) {
        texWidth = model == null ? 64 : model.field_78090_t;
        texHeight = model == null ? 32 : model.field_78089_u;
    }
    public ModelRenderer(ModelBase model, int texX, int texY) { this(model); texOffX = texX; texOffY = texY; }

    public void func_78790_a(float x, float y, float z, int w, int h, int d, float inflate) {
        field_78804_l.add(new ModelBox(x, y, z, w, h, d, inflate, field_78809_i));
    }
    public ModelRenderer func_78787_b(int w, int h) { texWidth = w; texHeight = h; return this; }
    public void func_78793_a(float x, float y, float z) { field_78800_c = x; field_78797_d = y; field_78798_e = z; }
    public void func_78792_a(ModelRenderer child) {
        if (field_78805_m == null) field_78805_m = new ArrayList<ModelRenderer>();
        field_78805_m.add(child);
    }

    private void transform(float scale) {
        GL11.glTranslatef(field_78800_c * scale, field_78797_d * scale, field_78798_e * scale);
        if (field_78808_h != 0) GL11.glRotatef(field_78808_h * DEG, 0, 0, 1);
        if (field_78796_g != 0) GL11.glRotatef(field_78796_g * DEG, 0, 1, 0);
        if (field_78795_f != 0) GL11.glRotatef(field_78795_f * DEG, 1, 0, 0);
    }

    /** Draws the boxes and children at the part's pivot and angles. */
    public void func_78785_a(float scale) {
        if (field_78807_k || !field_78806_j) return;
        GL11.glPushMatrix();
        transform(scale);
        for (ModelBox box : field_78804_l) box.render(Tessellator.field_78398_a, scale);
        if (field_78805_m != null) for (ModelRenderer child : field_78805_m) child.func_78785_a(scale);
        GL11.glPopMatrix();
    }

    /** Moves the current matrix onto this part (pivot and angles), without drawing. */
    public void func_78794_c(float scale) {
        if (field_78807_k || !field_78806_j) return;
        transform(scale);
    }
}
