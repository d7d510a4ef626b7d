/*
 * A sword item whose actions are all gated by canUse. canUse passes for players whose
 * field_71075_bZ.field_75098_d flag is set or who have learned the Rasengan according to
 * RasenganKnowledge. onLeftClickEntity applies the cooldown and the chakra cost before an attack
 * and cancels the attack when either fails. func_77644_a then adds knockback, a sound and a
 * particle ring on a hit. func_77659_a only plays a ready sound or sends the not-learned message,
 * and the tooltip shows the constants.
 */
package com.velbenix.content.rasenganeclipse.item;

import com.velbenix.content.rasengan.progress.RasenganKnowledge;
import com.velbenix.content.rasenganeclipse.integration.EclipseChakraBridge;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class ItemRasenganEclipse extends ItemSword {
    /**
     * Used here only as a tooltip argument; CHAKRA_COST is both shown in the tooltip and drained
     * per attack, and COOLDOWN_TICKS is measured in world ticks.
     */
    public static final int DAMAGE = 165;
    public static final int COOLDOWN_TICKS = 75;
    public static final int CHAKRA_COST = 35;

    public ItemRasenganEclipse(Item.ToolMaterial material) {
        super(material);
        this.func_77625_d(1);
        this.setNoRepair();
    }

    private static boolean canUse(EntityPlayer player) {
        return player.field_71075_bZ.field_75098_d || RasenganKnowledge.hasLearned(player);
    }

    /**
     * Returns the stack unchanged on both paths. The refusal message is sent only when
     * world.field_72995_K is false, so it is not duplicated.
     */
    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        if (!canUse(player)) {
            if (!world.field_72995_K) player.func_145747_a(new ChatComponentTranslation("message.rasengan_eclipse.not_learned"));
            return stack;
        }
        world.func_72956_a(player, "jinryuunarutoc:NC1.Rasengan_Ready", 0.72F, 0.88F);
        return stack;
    }

    /**
     * Under Forge, returning true cancels the attack and false lets it proceed. Every refusal
     * therefore returns true after sending its message.
     */
    @Override
    public boolean onLeftClickEntity(ItemStack stack, EntityPlayer player, Entity entity) {
        World world = player.field_70170_p;
        if (world.field_72995_K) return false;
        if (!canUse(player)) {
            player.func_145747_a(new ChatComponentTranslation("message.rasengan_eclipse.not_learned"));
            return true;
        }
        // Players with this flag skip both the cooldown and the cost, and their last-use tick is
        // never updated.
        if (!player.field_71075_bZ.field_75098_d) {
            long now = world.func_82737_E();
            long last = RasenganKnowledge.getLastUseTick(player);
            // The cooldown is checked before the charge, so no chakra is spent while cooling down.
            // With last 1000, now 1060 gives 60 < 75 and is refused; 1075 is allowed.
            if (now - last < COOLDOWN_TICKS) {
                player.func_145747_a(new ChatComponentTranslation("message.rasengan_eclipse.cooldown"));
                return true;
            }
            if (!EclipseChakraBridge.consume(player, CHAKRA_COST)) {
                player.func_145747_a(new ChatComponentTranslation("message.rasengan_eclipse.no_chakra"));
                return true;
            }
            // The tick is stored only after the chakra was actually taken, so a failed charge
            // starts no cooldown.
            RasenganKnowledge.setLastUseTick(player, now);
        }
        return false;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The superclass result is returned unchanged, and the extra effects apply only when the
        // attacker is a player.
        boolean result = super.func_77644_a(stack, target, attacker);
        if (attacker instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) attacker;
            World world = player.field_70170_p;
            Vec3 look = player.func_70040_Z();
            if (!world.field_72995_K) {
                // Knockback follows the attacker's horizontal look direction scaled by 1.82, plus
                // a fixed 0.46 vertical push.
                target.func_70024_g(look.field_72450_a * 1.82D, 0.46D, look.field_72449_c * 1.82D);
                world.func_72956_a(target, "jinryuunarutoc:NC1.Rasengan_Hit", 0.88F, 0.92F);
            } else {
                // 36 steps of 0.1745 rad add up to about 6.283, one full turn around the target.
                // The radius cycles through 0.58, 0.625, 0.67 and 0.715, and every fourth particle
                // (9 of 36) is witchMagic. The vertical offset uses twice the angle, so the ring
                // rises and falls twice per turn.
                for (int i = 0; i < 36; i++) {
                    double angle = i * 0.17453292519943295D;
                    double radius = 0.58D + (i % 4) * 0.045D;
                    String particle = (i % 4 == 0) ? "witchMagic" : "magicCrit";
                    world.func_72869_a(particle,
                            target.field_70165_t + Math.cos(angle) * radius,
                            target.field_70163_u + target.field_70131_O * 0.56D + Math.sin(angle * 2.0D) * 0.34D,
                            target.field_70161_v + Math.sin(angle) * radius,
                            Math.cos(angle) * 0.09D, 0.035D, Math.sin(angle) * 0.09D);
                }
            }
        }
        return result;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void func_77624_a(ItemStack stack, EntityPlayer player, List tooltip, boolean advanced) {
        tooltip.add(new ChatComponentTranslation("tooltip.rasengan_eclipse.damage", DAMAGE).func_150260_c());
        tooltip.add(new ChatComponentTranslation("tooltip.rasengan_eclipse.chakra", CHAKRA_COST).func_150260_c());
        tooltip.add(new ChatComponentTranslation("tooltip.rasengan_eclipse.core").func_150260_c());
        // The locked line appears only when canUse fails for the viewing player.
        if (!canUse(player)) tooltip.add(new ChatComponentTranslation("tooltip.rasengan_eclipse.locked").func_150260_c());
    }
}
