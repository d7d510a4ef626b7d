// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderChakraPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.FinalBijuu.ModelKyuubi1Tail;
import narutodestination.Mathioks.FlashModels.SeparateArmTextures;
import narutodestination.Mathioks.Render.CombatPoseModelBiped;
import narutodestination.Mathioks.UltimatePowers.ModelTenseigan;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;

/**
 * Destination's player renderer for chakra modes: after the base model it draws the layer of each active mode
 * (the Karma seal arms, the one-tail cloak at Bijuu scale 2, the Tenseigan mantle in Otsutsuki mode, the combat armour in
 * combat stance) with texture tm:textures/forms/<layer>.png,
 * posed with the flags of modelBipedMain.
 */
public class RenderChakraPlayer extends RenderPlayer {
    private static final String[] KARMA = {"karmaboruto", "karmakawaki", "karmajigen"};
    public ModelBiped SeparateArmTextModel = new SeparateArmTextures();
    public ModelBase kyuubiCloakModel = new ModelKyuubi1Tail();
    public ModelBase tenseiganModel = new ModelTenseigan();
    public ModelBiped combatArmorModel = new CombatPoseModelBiped(1.0F);

    public RenderChakraPlayer() { }

    @Override
    protected void func_77036_a(EntityLivingBase entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        super.func_77036_a(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
        if (!(entity instanceof EntityPlayer) || entity.func_82150_aj()) return;
        ExtendedPlayer data = ExtendedPlayer.get((EntityPlayer) entity);
        int karma = data.getKarmaSealType();
        if (data.getKarmaSealActive() && karma >= 1 && karma <= 3)
            layer(SeparateArmTextModel, KARMA[karma - 1], entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
        if (data.getBijuuFormActive() && data.getBijuuScale() == 2)
            layer(kyuubiCloakModel, "kyuubi1tail", entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
        if (data.getOtsutsukiActive())
            layer(tenseiganModel, "tenseigan", entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
        if (data.inCombatStance())
            layer(combatArmorModel, "combatarmor", entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
    }

    private void layer(ModelBase model, String texture, EntityLivingBase entity, float limbSwing, float limbSwingAmount, float age, float headYaw, float headPitch, float scale) {
        func_110776_a(new ResourceLocation("tm", "textures/forms/" + texture + ".png"));
        model.field_78095_p = field_77045_g.field_78095_p;
        if (model instanceof ModelBiped) {
            ModelBiped biped = (ModelBiped) model;
            biped.field_78120_m = field_77109_a.field_78120_m;
            biped.field_78119_l = field_77109_a.field_78119_l;
            biped.field_78117_n = field_77109_a.field_78117_n;
            biped.field_78118_o = field_77109_a.field_78118_o;
        }
        model.func_78088_a(entity, limbSwing, limbSwingAmount, age, headYaw, headPitch, scale);
    }
}
