/*
 * Training item: each use held for at least REQUIRED_HOLD_TICKS adds one point through
 * RasenganKnowledge, and reaching REQUIRED_SUCCESSES marks the player learned and hands out an
 * unlocked ItemRasengan stack. The count itself lives in player data; the stack only mirrors it
 * under VISUAL_PROGRESS_KEY, refreshed by func_77663_a and after each completed use, and the
 * tooltip reads that mirror. Players with field_75098_d set have their progress reported without
 * gaining points.
 */
package com.velbenix.content.rasengan.item;

import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasengan.integration.RasenganIntegrationHooks;
import com.velbenix.content.rasengan.progress.RasenganKnowledge;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public final class ItemBolaTreinoRasengan extends Item {
    /**
     * Smallest elapsed count (72000 minus countdown) that func_77615_a accepts as a completed
     * exercise; shorter holds only send the training_short message.
     */
    private static final int REQUIRED_HOLD_TICKS = 40;
    /**
     * Display-only copy of the player's progress on the stack; the count that decides learning
     * stays in RasenganKnowledge.
     */
    private static final String VISUAL_PROGRESS_KEY = "VelbeNixRasenganTrainingProgress";

    public ItemBolaTreinoRasengan() {
        this.func_77625_d(1);
        this.setNoRepair();
        this.func_77664_n();
    }

    /**
     * Null or tagless stacks read 0; stored values are clamped to 0..REQUIRED_SUCCESSES, so a
     * stored 99 reads as 30.
     */
    public static int getVisualProgress(ItemStack stack) {
        if (stack == null || !stack.func_77942_o()) {
            return 0;
        }
        final int value = stack.func_77978_p().func_74762_e(VISUAL_PROGRESS_KEY);
        return Math.max(0, Math.min(RasenganKnowledge.REQUIRED_SUCCESSES, value));
    }

    private static void setVisualProgress(ItemStack stack, int progress) {
        if (stack == null) {
            return;
        }
        // Reuses the stack's existing tag when present so its other keys stay, and clamps the same
        // way getVisualProgress does.
        final NBTTagCompound tag = stack.func_77942_o() ? stack.func_77978_p() : new NBTTagCompound();
        tag.func_74768_a(VISUAL_PROGRESS_KEY, Math.max(0, Math.min(RasenganKnowledge.REQUIRED_SUCCESSES, progress)));
        stack.func_77982_d(tag);
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        // Duration passed to func_71008_a below; onUsingTick and func_77615_a measure elapsed as
        // this value minus countdown.
        return 72000;
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.block;
    }

    @Override
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        // A player who has already learned is refused unless field_75098_d is set; the check runs
        // only when field_72995_K is false, so the other side still starts the use.
        if (!world.field_72995_K && RasenganKnowledge.hasLearned(player) && !player.field_71075_bZ.field_75098_d) {
            player.func_145747_a(new ChatComponentTranslation("message.rasengan.already_learned"));
            return stack;
        }
        player.func_71008_a(stack, this.func_77626_a(stack));
        world.func_72956_a(player, "random.bow", 0.35F, 1.45F);
        return stack;
    }

    @Override
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean inHand) {
        if (world.field_72995_K || !(entity instanceof EntityPlayer)) {
            return;
        }
        final EntityPlayer player = (EntityPlayer) entity;
        // Resyncs the mirror from player data on each call, only when field_72995_K is false and
        // the holder is a player.
        setVisualProgress(stack, RasenganKnowledge.getProgress(player));
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityPlayer player, int countdown) {
        // Particles spawn only when field_72995_K is true, and only on every third elapsed count
        // (0, 3, 6, ...).
        if (!player.field_70170_p.field_72995_K) {
            return;
        }

        final int elapsed = this.func_77626_a(stack) - countdown;
        if (elapsed % 3 != 0) {
            return;
        }

        final Vec3 look = player.func_70040_Z();
        final double x = player.field_70165_t + look.field_72450_a * 0.72D;
        final double y = player.field_70163_u + player.func_70047_e() - 0.48D;
        final double z = player.field_70161_v + look.field_72449_c * 0.72D;
        // The point circles a centre 0.72 ahead along the horizontal look and 0.48 below eye
        // height, radius 0.18, advancing 0.42 radians per count, so elapsed 15 gives 6.3, about
        // one full turn; y bobs 0.13 at 0.7 times that rate.
        final double orbit = elapsed * 0.42D;
        player.field_70170_p.func_72869_a("magicCrit", x + Math.cos(orbit) * 0.18D, y + Math.sin(orbit * 0.7D) * 0.13D, z + Math.sin(orbit) * 0.18D, 0.0D, 0.01D, 0.0D);
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int countdown) {
        final int elapsed = this.func_77626_a(stack) - countdown;
        // Both sides return on a short hold, but only one sends the message; e.g. countdown 71970
        // gives elapsed 30, below 40.
        if (elapsed < REQUIRED_HOLD_TICKS) {
            if (!world.field_72995_K) {
                player.func_145747_a(new ChatComponentTranslation("message.rasengan.training_short"));
            }
            return;
        }
        // Only the side with field_72995_K false continues, so progress is added once per use.
        if (world.field_72995_K) {
            return;
        }

        // With field_75098_d set, progress is shown and mirrored but never increased.
        if (player.field_71075_bZ.field_75098_d) {
            final int creativeProgress = RasenganKnowledge.getProgress(player);
            setVisualProgress(stack, creativeProgress);
            player.func_145747_a(new ChatComponentTranslation("message.rasengan.progress", creativeProgress, RasenganKnowledge.REQUIRED_SUCCESSES));
            return;
        }

        // addTraining clamps at REQUIRED_SUCCESSES, so 29 becomes 30 and later adds stay at 30.
        final int progress = RasenganKnowledge.addTraining(player, 1);
        setVisualProgress(stack, progress);
        // Pitch rises 0.01 per point: 1.36 at progress 1, 1.65 at 30.
        world.func_72956_a(player, "random.fizz", 0.65F, 1.35F + progress * 0.01F);
        if (progress >= RasenganKnowledge.REQUIRED_SUCCESSES) {
            // markLearned also writes progress to the maximum, and the learned flag is stored
            // before onRasenganLearned runs.
            RasenganKnowledge.markLearned(player);
            setVisualProgress(stack, RasenganKnowledge.REQUIRED_SUCCESSES);
            RasenganIntegrationHooks.onRasenganLearned(player);
            player.func_145747_a(new ChatComponentTranslation("message.rasengan.learned"));
            // A Rasengan is given only when the inventory has none, already marked unlocked. The
            // container sync sends the new stack to the client; a full inventory drops it instead.
            if (!player.field_71071_by.func_146028_b(CDRasenganContent.rasengan)) {
                final ItemStack learnedRasengan = new ItemStack(CDRasenganContent.rasengan);
                ItemRasengan.markUnlocked(learnedRasengan);
                if (!player.field_71071_by.func_70441_a(learnedRasengan)) {
                    player.func_71019_a(learnedRasengan, false);
                }
                player.field_71069_bz.func_75142_b();
            }
        } else {
            player.func_145747_a(new ChatComponentTranslation("message.rasengan.progress", progress, RasenganKnowledge.REQUIRED_SUCCESSES));
        }
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, EntityPlayer player, List list, boolean advanced) {
        // Reads only the stack mirror, so a stack that has not been through func_77663_a or
        // func_77615_a shows 0.
        final int progress = getVisualProgress(stack);
        list.add(new ChatComponentTranslation("tooltip.rasengan.training", progress, RasenganKnowledge.REQUIRED_SUCCESSES).func_150254_d());
        list.add(new ChatComponentTranslation("tooltip.rasengan.hold").func_150254_d());
    }
}
