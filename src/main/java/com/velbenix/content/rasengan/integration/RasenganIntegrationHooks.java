/*
 * Deducts an action's cost from the player's JRMCore "jrmcEnrgy" value, but only when the stored
 * amount covers it, and holds a hook that the training item calls once learning is recorded.
 */
package com.velbenix.content.rasengan.integration;

import JinRyuu.JRMCore.JRMCoreH;

import net.minecraft.entity.player.EntityPlayer;

public final class RasenganIntegrationHooks {
    private RasenganIntegrationHooks() {
    }

    public static boolean consumeChakra(EntityPlayer player, int amount) {
        final int energy = JRMCoreH.getInt(player, "jrmcEnrgy");
        // An energy of exactly the cost passes, e.g. 25 against 25 leaves 0; anything lower
        // changes nothing and returns false.
        if (energy < amount) return false;
        JRMCoreH.setInt(energy - amount, player, "jrmcEnrgy");
        return true;
    }

    public static void onRasenganLearned(EntityPlayer player) {
    }
}
