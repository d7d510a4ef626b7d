/*
 * Turns on five gameplay systems for each player on the server after login, retrying until all of
 * them hold, and turns three of them off again at logout. Login stores a PendingActivation in
 * PENDING under the player's UUID, with the first attempt due 20 after the current field_70173_aa
 * value. On each END-phase server tick for that player, onPlayerTick checks whether an attempt is
 * due and runs the five ensure helpers in a fixed order. It then drops the entry once all five
 * succeed, or moves the next attempt further out. The handlers only receive events after register
 * subscribes INSTANCE to the FML bus.
 */
package com.velbenix.gameplay.sync;

import com.velbenix.gameplay.combat.CDCombatNormalizer;
import com.velbenix.gameplay.progression.CDDestinationModeJrmAudit;
import com.velbenix.gameplay.progression.CDProgressionLimiterAuthority;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Gameplay Auto Bootstrap.
 *
 * Enables the core functional bridges automatically after a player logs in:
 *
 * - resource ownership/UI,
 * - unified HP bridge/UI,
 * - combat normalization state,
 * - destination authority,
 * - progression/stat limiter authority.
 *
 * Each attempt verifies every bridge and retries until all of them report enabled.
 */
public final class CDGameplayAutoBootstrap {
    /**
     * The one subscriber object; the handlers are instance methods, but all the state they use is
     * static.
     */
    private static final CDGameplayAutoBootstrap INSTANCE = new CDGameplayAutoBootstrap();
    /**
     * Players still waiting for full activation, keyed by UUID. An entry lives from login until
     * every check passes or the player logs out, and onPlayerTick ignores players who have no
     * entry.
     */
    private static final Map<UUID, PendingActivation> PENDING = new HashMap<UUID, PendingActivation>();
    /**
     * Stops a second register call from subscribing INSTANCE twice or repeating the audit
     * registration.
     */
    private static boolean registered = false;

    private CDGameplayAutoBootstrap() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        // The audit hook is set up as part of the same one-time registration.
        CDDestinationModeJrmAudit.register();
        System.out.println("[VelbeNix] R19.13 Gameplay Auto Bootstrap registered (functional bridges AUTO-ON on login).");
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // A new login replaces any leftover entry for the same UUID, so the attempt count starts
        // again at zero.
        PendingActivation pending = new PendingActivation();
        // Example: a login seen at field_70173_aa 340 makes the first try due at 360.
        pending.nextAttemptTick = player.field_70173_aa + 20;
        PENDING.put(player.func_110124_au(), pending);
        System.out.println("[VelbeNix] R19.13 AUTO ENABLE SCHEDULED player=" + player.func_70005_c_()
                + " firstAttemptTick=" + pending.nextAttemptTick);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // Removing the entry ends retries for this session. Each bridge is disabled only if it
        // reads as enabled; destination authority and progression authority are not touched here.
        PENDING.remove(player.func_110124_au());
        if (CDCombatNormalizer.isEnabled(player)) {
            CDCombatNormalizer.disable(player);
        }
        if (CDUnifiedHealthBridge.isEnabled(player)) {
            CDUnifiedHealthBridge.disable(player);
        }
        if (CDUnifiedResourceBridge.isEnabled(player)) {
            CDUnifiedResourceBridge.disable(player);
        }
        System.out.println("[VelbeNix] R19.13 AUTO SESSION CLEANUP player=" + player.func_70005_c_());
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick (END phase only) and only for server-side player objects.
        if (event == null || event.phase != TickEvent.Phase.END || !(event.player instanceof EntityPlayerMP)) {
            return;
        }
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) {
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        UUID id = player.func_110124_au();
        PendingActivation pending = PENDING.get(id);
        if (pending == null) {
            return;
        }
        // Not due yet, so the player waits until field_70173_aa reaches nextAttemptTick.
        if (player.field_70173_aa < pending.nextAttemptTick) {
            return;
        }
        // The count goes up before the checks, so the first attempt is reported as attempts=1.
        pending.attempts++;

        // All five checks run on every attempt, even after one fails, so the log shows the full
        // set. healthOk and combatOk must be computed first because destination authority depends
        // on both.
        boolean resourceOk = ensureResourceBridge(player);
        boolean healthOk = ensureHealthBridge(player);
        boolean combatOk = ensureCombatNormalizer(player);
        boolean authorityOk = ensureDestinationAuthority(player, healthOk, combatOk);
        boolean limiterOk = ensureProgressionAuthority(player);

        // Only a full success removes the entry; a partial success keeps the player scheduled.
        if (resourceOk && healthOk && combatOk && authorityOk && limiterOk) {
            PENDING.remove(id);
            System.out.println("[VelbeNix] R19.13 AUTO GAMEPLAY ENABLED player=" + player.func_70005_c_()
                    + " attempts=" + pending.attempts
                    + " resource=true health=true combat=true destinationAuthority=true progressionAuthority=true");
            return;
        }

        // Attempts 1 to 9 retry 20 later, and from the 10th on every 100. Example: attempt 9
        // failing at 500 retries at 520; attempt 10 failing at 520 retries at 620. Retrying never
        // stops while the entry exists.
        pending.nextAttemptTick = player.field_70173_aa + (pending.attempts < 10 ? 20 : 100);
        // Logs the first failure and then every fifth one (5, 10, 15, ...) so slow retries do not
        // flood the error output.
        if (pending.attempts == 1 || pending.attempts % 5 == 0) {
            System.err.println("[VelbeNix] R19.13 AUTO ENABLE PENDING player=" + player.func_70005_c_()
                    + " attempts=" + pending.attempts
                    + " resource=" + resourceOk
                    + " health=" + healthOk
                    + " combat=" + combatOk
                    + " destinationAuthority=" + authorityOk
                    + " progressionAuthority=" + limiterOk
                    + " nextAttemptTick=" + pending.nextAttemptTick);
        }
    }

    /**
     * A bridge that is already on counts as success without calling enable. Otherwise success
     * needs a non-null Result with ok set and isEnabled confirming afterwards, so either a null
     * result or an enable that does not hold counts as failure.
     */
    private static boolean ensureResourceBridge(EntityPlayerMP player) {
        if (CDUnifiedResourceBridge.isEnabled(player)) {
            return true;
        }
        CDUnifiedResourceBridge.Result result = CDUnifiedResourceBridge.enable(player);
        return result != null && result.ok && CDUnifiedResourceBridge.isEnabled(player);
    }

    /**
     * Same pattern as the resource bridge: success needs an ok Result and an enabled state read
     * back afterwards.
     */
    private static boolean ensureHealthBridge(EntityPlayerMP player) {
        if (CDUnifiedHealthBridge.isEnabled(player)) {
            return true;
        }
        CDUnifiedHealthBridge.Result result = CDUnifiedHealthBridge.enable(player);
        return result != null && result.ok && CDUnifiedHealthBridge.isEnabled(player);
    }

    /**
     * enable returns nothing here, so reading isEnabled back is the only sign of success.
     */
    private static boolean ensureCombatNormalizer(EntityPlayerMP player) {
        if (!CDCombatNormalizer.isEnabled(player)) {
            CDCombatNormalizer.enable(player);
        }
        return CDCombatNormalizer.isEnabled(player);
    }

    /**
     * Refuses without trying when health or combat failed in this attempt. Otherwise success needs
     * setDestinationAuthority to accept and the flag to read back as on.
     */
    private static boolean ensureDestinationAuthority(EntityPlayerMP player, boolean healthOk, boolean combatOk) {
        if (!healthOk || !combatOk) {
            return false;
        }
        if (CDCombatNormalizer.isDestinationAuthorityEnabled(player)) {
            return true;
        }
        boolean accepted = CDCombatNormalizer.setDestinationAuthority(player, true);
        return accepted && CDCombatNormalizer.isDestinationAuthorityEnabled(player);
    }

    private static boolean ensureProgressionAuthority(EntityPlayerMP player) {
        if (CDProgressionLimiterAuthority.isEnabled(player)) {
            return true;
        }
        // The result of setEnabled is not used; success is judged by reading the state back.
        CDProgressionLimiterAuthority.setEnabled(player, true);
        return CDProgressionLimiterAuthority.isEnabled(player);
    }

    /**
     * Retry state for one player: attempts counts the tries made so far, and nextAttemptTick is
     * the field_70173_aa value at which the next try may run.
     */
    private static final class PendingActivation {
        int attempts;
        int nextAttemptTick;
    }
}
