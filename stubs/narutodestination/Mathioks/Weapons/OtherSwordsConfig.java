// Stand-in for Naruto Destination's narutodestination.Mathioks.Weapons.OtherSwordsConfig (small working replacement).
package narutodestination.Mathioks.Weapons;

import java.util.HashMap;
import java.util.Map;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;
import net.minecraft.item.Item;

/** Swords of other mods registered with Destination stats. */
public class OtherSwordsConfig {
    public static final Map<Item, OtherSwordStats> SWORDS = new HashMap<Item, OtherSwordStats>();

    public static OtherSwordStats getSwordStats(Item item) { return SWORDS.get(item); }
    public static boolean isSwordRegistered(Item item) { return SWORDS.containsKey(item); }

    /** Damage = (baseDamage + sum of stat * scaling) * mode multiplier, capped at damageCap when above 0. */
    public static class OtherSwordStats {
        public double baseDamage, ninScaling, taiScaling, genScaling, kenScaling, shurikenScaling, summonScaling, kinScaling,
                medicalScaling, senScaling, damageCap;

        public OtherSwordStats(double baseDamage, double kenScaling, double damageCap) {
            this.baseDamage = baseDamage;
            this.kenScaling = kenScaling;
            this.damageCap = damageCap;
        }

        public double getDamage(ExtendedPlayer e) {
            double d = (baseDamage + e.getNinjutsu() * ninScaling + e.getTaijutsu() * taiScaling + e.getGenjutsu() * genScaling
                    + e.getKenjutsu() * kenScaling + e.getShurikenJutsu() * shurikenScaling + e.getSummoning() * summonScaling
                    + e.getKinjutsu() * kinScaling + e.getMedical() * medicalScaling + e.getSenjutsu() * senScaling)
                    * ModeMultiplierHandler.getModeMultiplier(e);
            return damageCap > 0.0D && d > damageCap ? damageCap : d;
        }
    }
}
