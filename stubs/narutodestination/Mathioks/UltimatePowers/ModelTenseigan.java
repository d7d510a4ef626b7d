// Stand-in for Naruto Destination's narutodestination.Mathioks.UltimatePowers.ModelTenseigan (small working replacement).
package narutodestination.Mathioks.UltimatePowers;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

/** The Tenseigan chakra-mode mantle: a hood (back, sides, bottom) and a cape (back, sides) around the body. */
public class ModelTenseigan extends ModelBase {
    public ModelRenderer head_back, head_left, head_right, head_bottom, cape_back, cape_left, cape_right;

    public ModelTenseigan() {
        field_78089_u = 64;
        head_back = part(0, 0, -5F, -9F, 4F, 10, 10, 1);
        head_left = part(22, 0, 4F, -9F, -5F, 1, 10, 9);
        head_right = part(22, 19, -5F, -9F, -5F, 1, 10, 9);
        head_bottom = part(0, 11, -5F, 0F, -5F, 10, 1, 10);
        cape_back = part(0, 32, -5F, 0F, 3F, 10, 20, 1);
        cape_left = part(42, 32, 4F, 0F, -3F, 1, 20, 6);
        cape_right = part(42, 32, -5F, 0F, -3F, 1, 20, 6);
    }

    private ModelRenderer part(int u, int v, float x, float y, float z, int w, int h, int d) {
        ModelRenderer r = new ModelRenderer(this, u, v);
        r.func_78790_a(x, y, z, w, h, d, 0.25F);
        return r;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        for (ModelRenderer r : new ModelRenderer[]{head_back, head_left, head_right, head_bottom, cape_back, cape_left, cape_right}) r.func_78785_a(scale);
    }
}
