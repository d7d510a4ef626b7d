/*
 * Spends a player's energy for the eclipse item. It requires the stored "jrmcEnrgy" value to cover
 * the amount, then asks the shared Rasengan hook to consume it, and subtracts the amount itself
 * when the hook reports success without lowering the value.
 */
package com.velbenix.content.rasenganeclipse.integration;

import JinRyuu.JRMCore.JRMCoreH;

import com.velbenix.content.rasengan.integration.RasenganIntegrationHooks;

import net.minecraft.entity.player.EntityPlayer;

public final class EclipseChakraBridge {
    private EclipseChakraBridge() {}

    public static boolean consume(EntityPlayer player, int amount) {
        int before = JRMCoreH.getInt(player, "jrmcEnrgy");
        if (before < amount) return false;
        if (!RasenganIntegrationHooks.consumeChakra(player, amount)) return false;
        int after = JRMCoreH.getInt(player, "jrmcEnrgy");
        // If the hook left the energy untouched, drain it directly.
        if (after >= before) {
            // For example, with before 50 and amount 35, an unchanged reading of 50 is set to 15;
            // if the hook had already set 15, this step is skipped.
            after = before - amount;
            JRMCoreH.setInt(after, player, "jrmcEnrgy");
        }
        return true;
    }
}
