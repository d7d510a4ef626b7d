// Stand-in for Naruto Destination's narutodestination.Mathioks.Config.TaijutsuConfig (small working replacement).
package narutodestination.Mathioks.Config;

/** Bare-hand damage = taijutsuBaseDamage + taijutsuScaling * Taijutsu; combat stance adds combatStanceDamageBonus. */
public class TaijutsuConfig {
    public static double taijutsuBaseDamage = 2.0D, taijutsuScaling = 0.5D, combatStanceDamageBonus = 0.25D;
}
