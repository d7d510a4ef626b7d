package com.velbenix.content.rasengan.integration;

import net.minecraft.entity.player.EntityPlayer;

public final class RasenganIntegrationHooks {
    private RasenganIntegrationHooks() {
    }

    /**
     * A false return makes the Rasengan refuse the hit before the cooldown is recorded.
     */
    public static boolean consumeChakra(EntityPlayer player, int amount) {
        return true;
    }

    public static void onRasenganLearned(EntityPlayer player) {
    }
}
