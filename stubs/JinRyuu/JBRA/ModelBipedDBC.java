// Stand-in for JinRyuu's JBRA ModelBipedDBC (small working replacement).
package JinRyuu.JBRA;

import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.entity.Entity;

/** JBRA's player model: the biped parts under JBRA names, plus the last pose as rot1..rot6 (arm X R/L, leg X R/L, arm Z R/L). */
public class ModelBipedDBC extends ModelBiped {
    public ModelRenderer B, RA, LA, RL, LL;
    public float rot1, rot2, rot3, rot4, rot5, rot6;

    public ModelBipedDBC() {
        B = field_78115_e;
        RA = field_78112_f;
        LA = field_78113_g;
        RL = field_78123_h;
        LL = field_78124_i;
    }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, Entity entity) {
        super.func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        rot1 = RA.field_78795_f;
        rot2 = LA.field_78795_f;
        rot3 = RL.field_78795_f;
        rot4 = LL.field_78795_f;
        rot5 = RA.field_78808_h;
        rot6 = LA.field_78808_h;
    }
}
