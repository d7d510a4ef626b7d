// Stand-in for Naruto Destination's narutodestination.Mathioks.ModeMultiplierHandler (small working replacement).
package narutodestination.Mathioks;

import narutodestination.Mathioks.Config.ModeConfigHandler;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;

/**
 * Total damage multiplier = 1 + sum over active modes of (mode multiplier - 1) + (gates multiplier - 1) * stage
 * + sum over active potion effects of (potion multiplier - 1) * (amplifier + 1).
 */
public class ModeMultiplierHandler {
    public static double getModeMultiplier(ExtendedPlayer e) {
        double m = 1.0D;
        if (e.getSageActive()) m += ModeConfigHandler.sageModeMultiplier - 1;
        if (e.getSharinganActive() > 0) m += ModeConfigHandler.sharinganMultiplier - 1;
        if (e.getByakuganActive()) m += ModeConfigHandler.byakuganMultiplier - 1;
        if (e.getCurseSealActive()) m += ModeConfigHandler.curseSealMultiplier - 1;
        if (e.getBijuuFormActive()) m += ModeConfigHandler.bijuuModeMultiplier - 1;
        if (e.getSusanoActive() > 0) m += ModeConfigHandler.susanoMultiplier - 1;
        if (e.getKarmaSealActive()) m += ModeConfigHandler.karmaSealMultiplier - 1;
        if (e.getTbChakraModeActive()) m += ModeConfigHandler.tbChakraModeMultiplier - 1;
        if (e.getOtsutsukiActive()) m += ModeConfigHandler.otsutsukiMultiplier - 1;
        m += (ModeConfigHandler.eightGatesStageMultiplier - 1) * e.getEightGatesStage();
        EntityPlayer p = e.player;
        if (p == null) return m;
        Potion[] potions = { Potion.field_76424_c, Potion.field_76421_d, Potion.field_76422_e, Potion.field_76419_f,
                Potion.field_76420_g, Potion.field_76432_h, Potion.field_76433_i, Potion.field_76430_j, Potion.field_76431_k,
                Potion.field_76428_l, Potion.field_76429_m, Potion.field_76426_n, Potion.field_76427_o, Potion.field_76441_p,
                Potion.field_76440_q, Potion.field_76439_r, Potion.field_76438_s, Potion.field_76437_t, Potion.field_76436_u,
                Potion.field_82731_v };
        double[] mult = { ModeConfigHandler.potionSpeedMultiplier, ModeConfigHandler.potionSlownessMultiplier,
                ModeConfigHandler.potionHasteMultiplier, ModeConfigHandler.potionMiningFatigueMultiplier,
                ModeConfigHandler.potionStrengthMultiplier, ModeConfigHandler.potionInstantHealthMultiplier,
                ModeConfigHandler.potionInstantDamageMultiplier, ModeConfigHandler.potionJumpBoostMultiplier,
                ModeConfigHandler.potionNauseaMultiplier, ModeConfigHandler.potionRegenerationMultiplier,
                ModeConfigHandler.potionResistanceMultiplier, ModeConfigHandler.potionFireResistanceMultiplier,
                ModeConfigHandler.potionWaterBreathingMultiplier, ModeConfigHandler.potionInvisibilityMultiplier,
                ModeConfigHandler.potionBlindnessMultiplier, ModeConfigHandler.potionNightVisionMultiplier,
                ModeConfigHandler.potionHungerMultiplier, ModeConfigHandler.potionWeaknessMultiplier,
                ModeConfigHandler.potionPoisonMultiplier, ModeConfigHandler.potionWitherMultiplier };
        for (int i = 0; i < potions.length; i++) {
            PotionEffect effect = potions[i] == null ? null : p.func_70660_b(potions[i]);
            if (effect != null) m += (mult[i] - 1) * (effect.func_76458_c() + 1);
        }
        return m;
    }
}
