// Stand-in for Naruto Destination's narutodestination.Mathioks.Config.ModeConfigHandler (small working replacement).
package narutodestination.Mathioks.Config;

/** Configured damage multipliers: per active mode, per eight-gates stage, and per potion level (1 = no effect). */
public class ModeConfigHandler {
    public static double sageModeMultiplier = 1.5D, sharinganMultiplier = 1.2D, byakuganMultiplier = 1.1D,
            curseSealMultiplier = 1.3D, bijuuModeMultiplier = 2.0D, susanoMultiplier = 1.5D, karmaSealMultiplier = 1.4D,
            tbChakraModeMultiplier = 1.5D, otsutsukiMultiplier = 2.5D, eightGatesStageMultiplier = 1.1D;
    public static double potionSpeedMultiplier = 1.0D, potionSlownessMultiplier = 1.0D, potionHasteMultiplier = 1.0D,
            potionMiningFatigueMultiplier = 1.0D, potionStrengthMultiplier = 1.1D, potionInstantHealthMultiplier = 1.0D,
            potionInstantDamageMultiplier = 1.0D, potionJumpBoostMultiplier = 1.0D, potionNauseaMultiplier = 1.0D,
            potionRegenerationMultiplier = 1.0D, potionResistanceMultiplier = 1.0D, potionFireResistanceMultiplier = 1.0D,
            potionWaterBreathingMultiplier = 1.0D, potionInvisibilityMultiplier = 1.0D, potionBlindnessMultiplier = 1.0D,
            potionNightVisionMultiplier = 1.0D, potionHungerMultiplier = 1.0D, potionWeaknessMultiplier = 0.9D,
            potionPoisonMultiplier = 1.0D, potionWitherMultiplier = 1.0D;
}
