// Stand-in for Naruto Destination's narutodestination.Mathioks.FlashModels.SeparateArmTextures (small working replacement).
package narutodestination.Mathioks.FlashModels;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;

/** The Karma seal's arm layer: a biped on a 64x64 texture, slightly inflated, of which only the arms are drawn. */
public class SeparateArmTextures extends ModelBiped {
    public SeparateArmTextures() { super(0.1F, 0.0F, 64, 64); }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        field_78112_f.func_78785_a(scale);
        field_78113_g.func_78785_a(scale);
    }
}
