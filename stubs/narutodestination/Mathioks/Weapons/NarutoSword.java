// Stand-in for Naruto Destination's narutodestination.Mathioks.Weapons.NarutoSword (small working replacement).
package narutodestination.Mathioks.Weapons;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * Sword damage = (baseDamage + sum of stat * scaling) * (1 + 0.005 * sword level); the mode multiplier applies after
 * the cap when allowModeMultiplierToExceedCap, else before it. Effective cap = damageCap * (1 + 0.1 * level of the
 * player); a cap of 0 or less means none. The sword level is the stack NBT int "SwordLevel".
 */
public class NarutoSword extends Item {
    public double baseDamage, ninScaling, taiScaling, genScaling, kenScaling, shurikenScaling, summonScaling, kinScaling,
            medicalScaling, senScaling, damageCap;
    public boolean allowModeMultiplierToExceedCap;

    public NarutoSword(double baseDamage, double kenScaling, double damageCap, boolean allowModeMultiplierToExceedCap) {
        this.baseDamage = baseDamage;
        this.kenScaling = kenScaling;
        this.damageCap = damageCap;
        this.allowModeMultiplierToExceedCap = allowModeMultiplierToExceedCap;
    }

    public int getSwordLevel(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74762_e("SwordLevel") : 0;
    }

    private double getEffectiveDamageCap(ExtendedPlayer e) { return damageCap * (1.0D + 0.1D * e.getLevel()); }

    public double getDamage(ExtendedPlayer e, ItemStack stack) {
        double d = (baseDamage + e.getNinjutsu() * ninScaling + e.getTaijutsu() * taiScaling + e.getGenjutsu() * genScaling
                + e.getKenjutsu() * kenScaling + e.getShurikenJutsu() * shurikenScaling + e.getSummoning() * summonScaling
                + e.getKinjutsu() * kinScaling + e.getMedical() * medicalScaling + e.getSenjutsu() * senScaling)
                * (1.0D + 0.005D * (stack == null ? 0 : getSwordLevel(stack)));
        double mode = ModeMultiplierHandler.getModeMultiplier(e), cap = getEffectiveDamageCap(e);
        return allowModeMultiplierToExceedCap ? cap(d, cap) * mode : cap(d * mode, cap);
    }

    private static double cap(double v, double cap) { return cap > 0.0D && v > cap ? cap : v; }
}
