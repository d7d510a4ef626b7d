// Stand-in for Naruto Destination's melee handler (small working replacement): taijutsu and sword hits.
package narutodestination.Mathioks;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import narutodestination.Mathioks.Config.TaijutsuConfig;
import narutodestination.Mathioks.Weapons.NarutoSword;
import narutodestination.Mathioks.Weapons.OtherSwordsConfig;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * A server player's attack with a bare hand deals the taijutsu damage: (taijutsuBaseDamage + taijutsuScaling *
 * Taijutsu), doubled by drunken fist under nausea (potion 9), times the mode multiplier, times (1 +
 * combatStanceDamageBonus) in combat stance. A NarutoSword deals its getDamage, a registered other sword its
 * stats' damage. Destination cancels the vanilla attack and hits the target itself with a player damage source.
 */
public class DestinationCombatHandler {
    private static boolean registered;

    public static void register() {
        if (!registered) { registered = true; MinecraftForge.EVENT_BUS.register(new DestinationCombatHandler()); }
    }

    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        EntityPlayer player = event.entityPlayer;
        if (player.field_70170_p == null || player.field_70170_p.field_72995_K || event.target == null) return;
        ExtendedPlayer e = ExtendedPlayer.get(player);
        ItemStack held = player.func_71045_bC();
        Item item = held == null ? null : held.func_77973_b();
        double damage;
        if (item == null) damage = taijutsuDamage(player, e);
        else if (item instanceof NarutoSword) damage = ((NarutoSword) item).getDamage(e, held);
        else if (OtherSwordsConfig.isSwordRegistered(item)) damage = OtherSwordsConfig.getSwordStats(item).getDamage(e);
        else return;
        event.setCanceled(true);
        event.target.func_70097_a(DamageSource.func_76365_a(player), (float) damage);
    }

    public static double taijutsuDamage(EntityPlayer player, ExtendedPlayer e) {
        double d = TaijutsuConfig.taijutsuBaseDamage + TaijutsuConfig.taijutsuScaling * e.getTaijutsu();
        if (e.getDrunkenFist() && player.func_82165_m(9)) d *= 2.0D;
        d *= ModeMultiplierHandler.getModeMultiplier(e);
        if (e.inCombatStance()) d *= 1.0D + TaijutsuConfig.combatStanceDamageBonus;
        return d;
    }
}
