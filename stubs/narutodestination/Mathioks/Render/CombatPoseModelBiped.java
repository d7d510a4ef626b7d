// Stand-in for Naruto Destination's narutodestination.Mathioks.Render.CombatPoseModelBiped (small working replacement).
package narutodestination.Mathioks.Render;

import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;

/** Destination's armour model: the plain biped pose, with both arms raised to guard while the player is in combat stance. */
public class CombatPoseModelBiped extends ModelBiped {
    public CombatPoseModelBiped(float inflate) { super(inflate); }

    @Override
    public void func_78087_a(float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale, Entity entity) {
        super.func_78087_a(limbSwing, limbSwingAmount, age, headYaw, headPitch, scale, entity);
        if (!(entity instanceof EntityPlayer) || !ExtendedPlayer.get((EntityPlayer) entity).inCombatStance()) return;
        field_78112_f.field_78795_f = field_78113_g.field_78795_f = -1.2F;
        field_78112_f.field_78808_h = -(field_78113_g.field_78808_h = 0.4F);
    }
}
