// Stand-in for Naruto Destination's narutodestination.Mathioks.Final.JutsuItem (small working replacement).
package narutodestination.Mathioks.Final;

import java.util.HashMap;
import java.util.Map;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/**
 * A jutsu: using it (right click) on the server checks the required release expression ('+' = all, '-' = any,
 * tokens Fire/Wind/Lightning/Earth/Water or any other "<x>Release" value of ExtendedPlayer) and the chakra cost,
 * then spends the chakra and spawns the jutsu's EntityJutsu with its damage. Damage = (baseDamage + sum of stat * scaling) * (1 + 0.005 * jutsu level) * mode
 * multiplier, capped at damageCap when above 0. The jutsu level is the stack NBT int "JutsuLevel".
 */
public class JutsuItem extends Item {
    public String requiredRelease;
    public int chakraCost;
    public double baseDamage, ninScaling, taiScaling, genScaling, kenScaling, shurikenScaling, summonScaling, kinScaling,
            senScaling, medScaling, damageCap;
    /** Cooldown after a use, in ticks (0 = none); until it ends the player cannot use this jutsu again. */
    public int cooldownTicks;
    /** Per player name: the epoch millis at which the player's cooldown of this jutsu ends. */
    public final Map<String, Long> cooldownEndMillis = new HashMap<String, Long>();

    public JutsuItem(String name, String requiredRelease, int chakraCost, double baseDamage, double ninScaling, double damageCap) {
        func_77655_b(name);
        this.requiredRelease = requiredRelease;
        this.chakraCost = chakraCost;
        this.baseDamage = baseDamage;
        this.ninScaling = ninScaling;
        this.damageCap = damageCap;
    }

    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        handleClick(stack, player, world, false);
        return stack;
    }

    public boolean handleClick(ItemStack stack, EntityPlayer player, World world, boolean fromKey) {
        ExtendedPlayer e = ExtendedPlayer.get(player);
        if (e == null || world == null || world.field_72995_K) return false;
        if (!checkRequiredRelease(e, requiredRelease, player, world)) return false;
        Long end = cooldownEndMillis.get(player.func_70005_c_());
        if (end != null && end > System.currentTimeMillis()) return false;
        if (e.getCurrentChakra() < chakraCost) return false;
        e.setCurrentChakra(e.getCurrentChakra() - chakraCost);
        if (cooldownTicks > 0) cooldownEndMillis.put(player.func_70005_c_(), System.currentTimeMillis() + cooldownTicks * 50L);
        world.func_72838_d(new EntityJutsu(world, player, (float) getDamage(e, stack)));
        return true;
    }

    public boolean checkRequiredRelease(ExtendedPlayer e, String release, EntityPlayer player, World world) {
        if (release == null || release.trim().isEmpty()) return true;
        if (release.indexOf('+') >= 0) {
            for (String t : release.split("\\+")) if (!hasRelease(e, t)) return false;
            return true;
        }
        if (release.indexOf('-') >= 0) {
            for (String t : release.split("-")) if (hasRelease(e, t)) return true;
            return false;
        }
        return hasRelease(e, release);
    }

    public boolean hasRelease(ExtendedPlayer e, String token) {
        String n = token.trim().toLowerCase().replace(" ", "").replace("_", "");
        if (n.endsWith("release")) n = n.substring(0, n.length() - 7);
        return !n.isEmpty() && e.get(n + "Release") > 0;
    }

    public int getJutsuLevel(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74762_e("JutsuLevel") : 0;
    }

    public double getDamage(ExtendedPlayer e, ItemStack stack) {
        double d = baseDamage + e.getNinjutsu() * ninScaling + e.getTaijutsu() * taiScaling + e.getGenjutsu() * genScaling
                + e.getKenjutsu() * kenScaling + e.getShurikenJutsu() * shurikenScaling + e.getSummoning() * summonScaling
                + e.getKinjutsu() * kinScaling + e.getSenjutsu() * senScaling + e.getMedical() * medScaling;
        d *= (1.0D + 0.005D * (stack == null ? 0 : getJutsuLevel(stack))) * ModeMultiplierHandler.getModeMultiplier(e);
        return damageCap > 0.0D && d > damageCap ? damageCap : d;
    }
}
