// Stand-in for Naruto Destination's narutodestination.Mathioks.FinalBijuu.ModelKyuubi1Tail (small working replacement).
package narutodestination.Mathioks.FinalBijuu;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

/** The one-tail chakra cloak worn at Bijuu scale 2: a body-sized shell per limb plus a tail, posed as a plain biped walks. */
public class ModelKyuubi1Tail extends ModelBase {
    public ModelRenderer body, head, rtArmUpper, lfArmUpper, rtLegUpper, lfLegUpper, tail1;

    public ModelKyuubi1Tail() {
        head = part(-4, -8, -4, 8, 8, 8, 0, 0);
        body = part(-4, 0, -2, 8, 12, 4, 0, 0);
        rtArmUpper = part(-3, -2, -2, 4, 12, 4, -5, 2);
        lfArmUpper = part(-1, -2, -2, 4, 12, 4, 5, 2);
        rtLegUpper = part(-2, 0, -2, 4, 12, 4, -1.9F, 12);
        lfLegUpper = part(-2, 0, -2, 4, 12, 4, 1.9F, 12);
        tail1 = part(-1, 0, 0, 2, 2, 10, 0, 10);
        tail1.field_78795_f = 0.6F;
    }

    private ModelRenderer part(float x, float y, float z, int w, int h, int d, float px, float py) {
        ModelRenderer r = new ModelRenderer(this, 0, 0);
        r.func_78790_a(x, y, z, w, h, d, 0.6F);
        r.func_78793_a(px, py, 0);
        return r;
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, Entity entity) {
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount;
        head.field_78796_g = headYaw / (180F / (float) Math.PI);
        head.field_78795_f = headPitch / (180F / (float) Math.PI);
        rtArmUpper.field_78795_f = -swing;
        lfArmUpper.field_78795_f = swing;
        rtLegUpper.field_78795_f = swing * 1.4F;
        lfLegUpper.field_78795_f = -swing * 1.4F;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        for (ModelRenderer r : new ModelRenderer[]{head, body, rtArmUpper, lfArmUpper, rtLegUpper, lfLegUpper, tail1}) r.func_78785_a(scale);
    }
}
