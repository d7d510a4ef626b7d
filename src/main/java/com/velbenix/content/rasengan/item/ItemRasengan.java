/*
 * Sword-based item whose use is gated on the player, not the stack: only players who learned
 * through RasenganKnowledge or have field_75098_d set may use it. onLeftClickEntity does the
 * gating where field_72995_K is false, checking learning, then a cooldown kept in player data,
 * then a chakra charge through RasenganIntegrationHooks; returning true cancels the hit, while
 * false lets it reach func_77644_a, which adds knockback and sound on one side and a particle ring
 * on the other. The stack's unlock marker only affects the tooltip.
 */
package com.velbenix.content.rasengan.item;

import com.velbenix.content.rasengan.integration.RasenganIntegrationHooks;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class ItemRasengan extends ItemSword {
    /**
     * Boolean on the stack tag, read only by hasUnlockMarker for marking and the tooltip.
     */
    private static final String UNLOCKED_ITEM_KEY = "RasenganUnlocked";
    private static final int CHAKRA_COST = 25;
    /**
     * Compared against func_82737_E: with a last use at 100, an attack at 159 is refused and one
     * at 160 allowed.
     */
    private static final int COOLDOWN_TICKS = 60;
    /**
     * Read in this class only by the tooltip, where it is cast to int and shows 150.
     */
    public static final float DAMAGE = 150.0F;

    public ItemRasengan(Item.ToolMaterial material) {
        super(material);
        this.func_77625_d(1);
        this.setNoRepair();
    }

    public static void markUnlocked(ItemStack stack) {
        // The stack must be non-null; an existing tag is reused so its other keys stay.
        final NBTTagCompound tag = stack.func_77942_o() ? stack.func_77978_p() : new NBTTagCompound();
        tag.func_74757_a(UNLOCKED_ITEM_KEY, true);
        stack.func_77982_d(tag);
    }

    private static boolean hasUnlockMarker(ItemStack stack) {
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n(UNLOCKED_ITEM_KEY);
    }

    private static boolean canUse(EntityPlayer player) {
        // field_75098_d bypasses the learned check entirely.
        return player.field_71075_bZ.field_75098_d || RasenganKnowledge.hasLearned(player);
    }

    @Override
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean inHand) {
        super.func_77663_a(stack, world, entity, slot, inHand);
        if (world.field_72995_K || !(entity instanceof EntityPlayer)) {
            return;
        }
        final EntityPlayer player = (EntityPlayer) entity;
        // Stamps the marker once a qualified player holds the stack, only where field_72995_K is
        // false; nothing here removes it, so the stack keeps it after changing hands.
        if (canUse(player) && !hasUnlockMarker(stack)) {
            markUnlocked(stack);
        }
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // The refusal only happens where field_72995_K is false; the other side starts the use
        // regardless.
        if (!world.field_72995_K && !canUse(player)) {
            player.func_145747_a(new ChatComponentTranslation("message.rasengan.not_learned"));
            return stack;
        }

        player.func_71008_a(stack, this.func_77626_a(stack));
        world.func_72956_a(player, "portal.portal", 0.28F, 1.85F);
        return stack;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, EntityPlayer player, Entity target) {
        final World world = player.field_70170_p;
        // All gating runs only where field_72995_K is false; the other side always returns false.
        if (!world.field_72995_K) {
            if (!canUse(player)) {
                player.func_145747_a(new ChatComponentTranslation("message.rasengan.not_learned"));
                return true;
            }
            // With field_75098_d set, cooldown and chakra are skipped and no tick is recorded.
            if (!player.field_71075_bZ.field_75098_d) {
                final long now = world.func_82737_E();
                final long last = RasenganKnowledge.getLastUseTick(player);
                if (now - last < COOLDOWN_TICKS) {
                    player.func_145747_a(new ChatComponentTranslation("message.rasengan.cooldown"));
                    return true;
                }
                // Cooldown is checked before chakra, so a refused attack costs nothing; the tick
                // is recorded only after the charge succeeds.
                if (!RasenganIntegrationHooks.consumeChakra(player, CHAKRA_COST)) {
                    player.func_145747_a(new ChatComponentTranslation("message.rasengan.no_chakra"));
                    return true;
                }
                RasenganKnowledge.setLastUseTick(player, now);
            }
        }
        return false;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The parent's result is returned unchanged; the extra effects run after it.
        final boolean result = super.func_77644_a(stack, target, attacker);
        if (attacker instanceof EntityPlayer) {
            final EntityPlayer player = (EntityPlayer) attacker;
            final World world = player.field_70170_p;
            final Vec3 look = player.func_70040_Z();
            if (!world.field_72995_K) {
                // Pushes the target 1.65 times the horizontal look components sideways plus 0.42
                // upward.
                target.func_70024_g(look.field_72450_a * 1.65D, 0.42D, look.field_72449_c * 1.65D);
                world.func_72956_a(target, "random.explode", 0.72F, 1.55F);
            } else {
                // 28 particles evenly spaced around the target (step is 2*pi/28)
                for (int i = 0; i < 28; i++) {
                    final double angle = i * 0.2243994752564138D;
                    // Every third particle (i = 0, 3, ..., 27, ten in all) is largeexplode; y sits
                    // at 0.55 of field_70131_O and rises and falls twice around the ring because
                    // the angle is doubled.
                    world.func_72869_a(i % 3 == 0 ? "largeexplode" : "magicCrit",
                            target.field_70165_t + Math.cos(angle) * 0.65D,
                            target.field_70163_u + target.field_70131_O * 0.55D + Math.sin(angle * 2.0D) * 0.38D,
                            target.field_70161_v + Math.sin(angle) * 0.65D,
                            Math.cos(angle) * 0.08D,
                            0.04D,
                            Math.sin(angle) * 0.08D);
                }
            }
        }
        return result;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        list.add(new ChatComponentTranslation("tooltip.rasengan.damage", (int) DAMAGE).func_150254_d());
        list.add(new ChatComponentTranslation("tooltip.rasengan.chakra", CHAKRA_COST).func_150254_d());
        // The locked line shows for a stack without the marker when field_75098_d is unset, even
        // if the player has learned.
        if (!hasUnlockMarker(stack) && !player.field_71075_bZ.field_75098_d) {
            list.add(new ChatComponentTranslation("tooltip.rasengan.locked").func_150254_d());
        }
    }
}
