// Stand-in for Minecraft 1.7.10's net.minecraft.client.model.ModelBiped (plain working replacement: the seven-part humanoid).
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public class ModelBiped extends ModelBase {
    public ModelRenderer field_78116_c, field_78114_d, field_78115_e, field_78112_f, field_78113_g, field_78123_h, field_78124_i;
    public int field_78119_l, field_78120_m;
    public boolean field_78117_n, field_78118_o;

    public ModelBiped() { this(0F); }
    public ModelBiped(float inflate) { this(inflate, 0F, 64, 32); }

    public ModelBiped(float inflate, float yOffset, int texWidth, int texHeight) {
        field_78090_t = texWidth;
        field_78089_u = texHeight;
        field_78116_c = part(0, 0, -4, -8, -4, 8, 8, 8, inflate, 0, yOffset, 0, false);
        field_78114_d = part(32, 0, -4, -8, -4, 8, 8, 8, inflate + 0.5F, 0, yOffset, 0, false);
        field_78115_e = part(16, 16, -4, 0, -2, 8, 12, 4, inflate, 0, yOffset, 0, false);
        field_78112_f = part(40, 16, -3, -2, -2, 4, 12, 4, inflate, -5, 2 + yOffset, 0, false);
        field_78113_g = part(40, 16, -1, -2, -2, 4, 12, 4, inflate, 5, 2 + yOffset, 0, true);
        field_78123_h = part(0, 16, -2, 0, -2, 4, 12, 4, inflate, -1.9F, 12 + yOffset, 0, false);
        field_78124_i = part(0, 16, -2, 0, -2, 4, 12, 4, inflate, 1.9F, 12 + yOffset, 0, true);
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, int w, int h, int d, float inflate, float px, float py, float pz, boolean mirror) {
        ModelRenderer r = new ModelRenderer(this, u, v);
        r.field_78809_i = mirror;
        r.func_78790_a(x, y, z, w, h, d, inflate);
        r.func_78793_a(px, py, pz);
        return r;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        // The game's ModelBiped draws a child (field_78091_s) with a larger head and a halved
        // body; this stub draws every model at one size.
        for (ModelRenderer r : new ModelRenderer[]{field_78116_c, field_78115_e, field_78112_f, field_78113_g, field_78123_h, field_78124_i, field_78114_d})
            r.func_78785_a(scale);
    }

    /** A plain pose: head look, walk cycle, arm raised for a held item, body lean when sneaking. */
    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, Entity entity) {
        // Unlike the game's pose, this one ignores the attack swing (field_78095_p) and the bow
        // flag (field_78118_o), and sneaking only leans the body.
        float rad = (float) Math.PI / 180F, swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        field_78116_c.field_78796_g = field_78114_d.field_78796_g = headYaw * rad;
        field_78116_c.field_78795_f = field_78114_d.field_78795_f = headPitch * rad;
        field_78112_f.field_78795_f = -swing - 0.3F * field_78120_m;
        field_78113_g.field_78795_f = swing - 0.3F * field_78119_l;
        field_78123_h.field_78795_f = swing * 1.4F;
        field_78124_i.field_78795_f = -swing * 1.4F;
        field_78115_e.field_78795_f = field_78117_n ? 0.5F : 0F;
    }
}
