/*
 * Keeps per-player Rasengan state in getEntityData under PlayerPersisted then VelbeNixRasengan:
 * training progress clamped to 0..REQUIRED_SUCCESSES, a learned flag, and the last attack tick.
 * Every accessor goes through root, which creates missing compounds on demand, and each writer
 * edits that compound and then puts it back through saveRoot.
 */
package com.velbenix.content.rasengan.progress;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

public final class RasenganKnowledge {
    /**
     * Upper bound for all progress clamping here and in the training item; reaching it triggers
     * learning.
     */
    public static final int REQUIRED_SUCCESSES = 30;

    private static final String ROOT_KEY = "VelbeNixRasengan";
    private static final String PROGRESS_KEY = "TrainingProgress";
    private static final String LEARNED_KEY = "Learned";
    private static final String COOLDOWN_KEY = "LastUseTick";

    private RasenganKnowledge() {
    }

    /**
     * Creates PlayerPersisted on first access, so reads never see a missing compound.
     */
    private static NBTTagCompound persisted(EntityPlayer player) {
        final NBTTagCompound entityData = player.getEntityData();
        if (!entityData.func_74764_b("PlayerPersisted")) {
            entityData.func_74782_a("PlayerPersisted", new NBTTagCompound());
        }
        return entityData.func_74775_l("PlayerPersisted");
    }

    private static NBTTagCompound root(EntityPlayer player) {
        final NBTTagCompound persisted = persisted(player);
        if (!persisted.func_74764_b(ROOT_KEY)) {
            persisted.func_74782_a(ROOT_KEY, new NBTTagCompound());
        }
        return persisted.func_74775_l(ROOT_KEY);
    }

    private static void saveRoot(EntityPlayer player, NBTTagCompound value) {
        final NBTTagCompound persisted = persisted(player);
        persisted.func_74782_a(ROOT_KEY, value);
        // Puts the compound back at both nesting levels so the whole chain stays attached to
        // getEntityData.
        player.getEntityData().func_74782_a("PlayerPersisted", persisted);
    }

    public static int getProgress(EntityPlayer player) {
        return Math.max(0, Math.min(REQUIRED_SUCCESSES, root(player).func_74762_e(PROGRESS_KEY)));
    }

    public static int addTraining(EntityPlayer player, int amount) {
        final NBTTagCompound data = root(player);
        // Clamps after adding, so amount -5 on progress 3 stores 0 and amount 1 on 30 stores 30.
        final int value = Math.max(0, Math.min(REQUIRED_SUCCESSES, data.func_74762_e(PROGRESS_KEY) + amount));
        data.func_74768_a(PROGRESS_KEY, value);
        saveRoot(player, data);
        return value;
    }

    public static boolean hasLearned(EntityPlayer player) {
        return root(player).func_74767_n(LEARNED_KEY);
    }

    public static void markLearned(EntityPlayer player) {
        final NBTTagCompound data = root(player);
        data.func_74757_a(LEARNED_KEY, true);
        // Forces progress to the maximum together with the flag, so getProgress reads 30
        // afterwards.
        data.func_74768_a(PROGRESS_KEY, REQUIRED_SUCCESSES);
        saveRoot(player, data);
    }

    public static long getLastUseTick(EntityPlayer player) {
        return root(player).func_74763_f(COOLDOWN_KEY);
    }

    public static void setLastUseTick(EntityPlayer player, long tick) {
        final NBTTagCompound data = root(player);
        data.func_74772_a(COOLDOWN_KEY, tick);
        saveRoot(player, data);
    }
}
