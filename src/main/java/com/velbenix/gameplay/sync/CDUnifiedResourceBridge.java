/*
 * Keeps, per opted-in player, the chakra and stamina of the ExtendedPlayer as proportional mirrors
 * of the JRMC energy and stamina pools, and feeds changes that other code makes to the mirrored
 * values back into JRMC. enable() adds the player's UUID to ENABLED and writes a baseline mirror.
 * After that, each end-phase tick runs tickBridge. tickBridge reads a ResourceSnapshot and
 * compares the ExtendedPlayer values with the last values the bridge wrote. It converts any drop
 * or rise by the ratio of the two maxima into a JRMC charge or gain, carrying fractions between
 * ticks, then rewrites the mirror and records State. A respawn zeroes the carries and schedules a
 * reset of JRMC to its maxima a few ticks later. A throwable during enable or a tick removes the
 * player from both ENABLED and STATES.
 */
package com.velbenix.gameplay.sync;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.server.JGPlayerMP;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * JRMC -> Destination resource bridge.
 *
 * <p>The authoritative resource provider is JRMC for both Chakra and Stamina.</p>
 *
 * <p>Behavior:</p>
 * <ul>
 *   <li>JRMC Energy/Stamina are treated as fixed pools.</li>
 *   <li>Destination always draws from those fixed JRMC pools.</li>
 *   <li>Destination Chakra/Stamina are mirrors of the effective JRMC pools.</li>
 *   <li>Respawn resets JRMC Energy and JRMC Stamina to their calculated max values.</li>
 *   <li>Sennin Chakra is never mirrored or normalized by this bridge.</li>
 * </ul>
 */
public final class CDUnifiedResourceBridge {

    /**
     * The one object subscribed to the FML bus; its two handlers work only on the static maps
     * below, so every player shares this instance.
     */
    private static final CDUnifiedResourceBridge INSTANCE = new CDUnifiedResourceBridge();

    /**
     * Opt-in set: every handler returns early for UUIDs not in it, so the bridge does nothing for
     * anyone until enable() is called.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Per-player bookkeeping; handlers create a missing entry lazily, and disable() or any runtime
     * error removes it together with the ENABLED entry.
     */
    private static final Map<UUID, State> STATES = new HashMap<UUID, State>();

    /**
     * Guard so repeated register() calls do not subscribe INSTANCE to the bus twice.
     */
    private static boolean registered = false;
    /**
     * Set to true before the lookup runs, so write access is resolved once from the class of the
     * first ExtendedPlayer written, and the result, even if nothing was found, is reused for all
     * players.
     */
    private static boolean destinationWriteResolved = false;
    private static Method destinationChakraSetter;
    private static Method destinationStaminaSetter;
    private static Field destinationChakraField;
    private static Field destinationStaminaField;

    private CDUnifiedResourceBridge() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[VelbeNix] R19.3 Unified Resource Bridge registered (OFF by default).");
    }

    public static boolean isEnabled(EntityPlayerMP player) {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * Returns a Result rather than throwing; on any failure both collections are rolled back so
     * the player is never left enabled without a baseline.
     */
    public static Result enable(EntityPlayerMP player) {
        Result result = new Result();
        if (player == null) {
            result.ok = false;
            result.message = "player=null";
            return result;
        }

        UUID id = player.func_110124_au();
        ENABLED.add(id);
        // Dropping old state means a re-enable always starts from a fresh baseline with zero
        // carries.
        STATES.remove(id);

        try {
            State state = new State();
            STATES.put(id, state);
            // Only the ExtendedPlayer values are written here; JRMC values are read and not
            // changed at enable time.
            mirrorBaseline(player, state);
            result.ok = true;
            result.message = "enabled";
            System.out.println("[VelbeNix] R19.3 BRIDGE ENABLED player=" + player.func_70005_c_()
                    + " jrmChakra=" + state.lastJrmChakra + "/" + state.lastJrmMaxChakra
                    + " destChakra=" + state.lastMirroredDestChakra + "/" + state.lastDestMaxChakra
                    + " jrmStamina=" + state.lastJrmStamina + "/" + state.lastJrmMaxStamina
                    + " destStamina=" + state.lastMirroredDestStamina + "/" + state.lastDestMaxStamina);
        } catch (Throwable error) {
            // Rollback of the two entries added above, so the tick handler will not pick this
            // player up.
            ENABLED.remove(id);
            STATES.remove(id);
            result.ok = false;
            result.message = shortError(error);
            System.err.println("[VelbeNix] R19.3 bridge enable failed for " + player.func_70005_c_() + ": " + result.message);
            error.printStackTrace();
        }
        return result;
    }

    /**
     * No values are restored: the ExtendedPlayer keeps whatever the bridge last wrote, and JRMC
     * keeps its current pools.
     */
    public static void disable(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        UUID id = player.func_110124_au();
        ENABLED.remove(id);
        STATES.remove(id);
        System.out.println("[VelbeNix] R19.3 BRIDGE DISABLED player=" + player.func_70005_c_());
    }

    /**
     * Read-only report that works whether or not the player is enabled; if reading fails, error
     * holds the short message and the numbers not yet assigned stay 0.
     */
    public static Status status(EntityPlayerMP player) {
        Status out = new Status();
        if (player == null) {
            out.error = "player=null";
            return out;
        }

        out.enabled = isEnabled(player);
        try {
            ResourceSnapshot snapshot = readResources(player);
            out.jrmChakra = snapshot.jrmChakra;
            out.jrmMaxChakra = snapshot.jrmMaxChakra;
            out.jrmStamina = snapshot.jrmStamina;
            out.jrmMaxStamina = snapshot.jrmMaxStamina;
            out.destChakra = snapshot.destination.getCurrentChakra();
            out.destMaxChakra = snapshot.destMaxChakra;
            out.destStamina = snapshot.destination.getCurrentStamina();
            out.destMaxStamina = snapshot.destMaxStamina;
        } catch (Throwable error) {
            out.error = shortError(error);
        }
        return out;
    }

    /**
     * Changes no resource values itself: it clears the carries and the initialized flag and
     * schedules a reset, which onPlayerTick performs once the scheduled tick is reached.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        UUID id = player.func_110124_au();
        if (!ENABLED.contains(id)) {
            return;
        }

        State state = STATES.get(id);
        if (state == null) {
            state = new State();
            STATES.put(id, state);
        }

        state.initialized = false;
        state.chakraCostRemainder = 0.0D;
        state.staminaCostRemainder = 0.0D;
        state.chakraRegenRemainder = 0.0D;
        state.staminaRegenRemainder = 0.0D;
        state.respawnResetPending = true;
        // onPlayerTick compares player.field_70173_aa with this value, so the reset runs on the
        // first end-phase tick where field_70173_aa is at least five more than it was here; until
        // then no bridging happens at all.
        state.respawnResetTick = player.field_70173_aa + 5;

        System.out.println("[VelbeNix] R19.9a RESOURCE_RESPAWN_SCHEDULED player=" + player.func_70005_c_()
                + " tick=" + state.respawnResetTick);
    }

    /**
     * Acts only in END phase, for an EntityPlayerMP whose world is non-null with field_72995_K
     * false, and only for enabled players.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player == null || event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) {
            return;
        }
        if (!(event.player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        UUID id = player.func_110124_au();
        if (!ENABLED.contains(id)) {
            return;
        }

        State state = STATES.get(id);
        // A lazily created State is uninitialized, so tickBridge's first pass only takes a
        // baseline.
        if (state == null) {
            state = new State();
            STATES.put(id, state);
        }

        try {
            // While a reset is pending, tickBridge is skipped entirely, so ExtendedPlayer changes
            // during the delay are never translated; the reset tick itself also returns without
            // bridging.
            if (state.respawnResetPending) {
                if (player.field_70173_aa < state.respawnResetTick) {
                    return;
                }
                resetResourcesAfterRespawn(player, state);
                return;
            }
            tickBridge(player, state);
        } catch (Throwable error) {
            ENABLED.remove(id);
            STATES.remove(id);
            System.err.println("[VelbeNix] R19.3 bridge auto-disabled after runtime error for "
                    + player.func_70005_c_() + ": " + shortError(error));
            error.printStackTrace();
        }
    }

    /**
     * Sets JRMC energy and stamina to the maxima freshly computed by readResources, a negative
     * maximum becoming 0. It then clears the carries and re-baselines the mirror, so the
     * ExtendedPlayer shows a full pool, or 0 if the maximum is not positive.
     */
    private static void resetResourcesAfterRespawn(EntityPlayerMP player, State state) throws Exception {
        ResourceSnapshot before = readResources(player);
        int targetJrmChakra = Math.max(0, before.jrmMaxChakra);
        int targetJrmStamina = Math.max(0, before.jrmMaxStamina);

        // These key strings are the same ones tickBridge writes, so the reset and the per-tick
        // translation act on the same JRMC values.
        JRMCoreH.setInt(targetJrmChakra, player, "jrmcEnrgy");
        JRMCoreH.setInt(targetJrmStamina, player, "jrmcStamina");

        state.chakraCostRemainder = 0.0D;
        state.staminaCostRemainder = 0.0D;
        state.chakraRegenRemainder = 0.0D;
        state.staminaRegenRemainder = 0.0D;
        state.respawnResetPending = false;
        state.respawnResetTick = 0;
        state.initialized = false;
        mirrorBaseline(player, state);

        System.out.println("[VelbeNix] R19.9a RESOURCE_RESPAWN_RESET player=" + player.func_70005_c_()
                + " jrmChakra=" + before.jrmChakra + "->" + targetJrmChakra + "/" + before.jrmMaxChakra
                + " jrmStamina=" + before.jrmStamina + "->" + targetJrmStamina + "/" + before.jrmMaxStamina
                + " SenChakra=UNTOUCHED");
    }

    /**
     * Overwrites the ExtendedPlayer values unconditionally with the JRMC proportion; e.g. JRMC
     * 50/200 with an ExtendedPlayer maximum of 1000 writes 250. The written values become the
     * reference for the next tick's drain and gain checks.
     */
    private static void mirrorBaseline(EntityPlayerMP player, State state) throws Exception {
        ResourceSnapshot snapshot = readResources(player);
        int targetChakra = proportionalValue(snapshot.jrmChakra, snapshot.jrmMaxChakra, snapshot.destMaxChakra);
        int targetStamina = proportionalValue(snapshot.jrmStamina, snapshot.jrmMaxStamina, snapshot.destMaxStamina);

        writeDestinationChakra(snapshot.destination, targetChakra);
        writeDestinationStamina(snapshot.destination, targetStamina);
        updateState(state, snapshot, targetChakra, targetStamina);
        state.initialized = true;
    }

    private static void tickBridge(EntityPlayerMP player, State state) throws Exception {
        // The first pass after enable, a respawn reset or a lazily created State only takes a
        // baseline and translates nothing.
        if (!state.initialized) {
            mirrorBaseline(player, state);
            return;
        }

        ResourceSnapshot snapshot = readResources(player);
        int actualDestChakra = snapshot.destination.getCurrentChakra();
        int actualDestStamina = snapshot.destination.getCurrentStamina();

        // If either maximum moved since the last tick, the ratio for this tick's difference is
        // ambiguous, so no drain or gain is translated, the carries are dropped, and the mirror is
        // just rewritten at the new proportion below.
        boolean chakraScaleChanged = (snapshot.destMaxChakra != state.lastDestMaxChakra)
                || (snapshot.jrmMaxChakra != state.lastJrmMaxChakra);
        boolean staminaScaleChanged = (snapshot.destMaxStamina != state.lastDestMaxStamina)
                || (snapshot.jrmMaxStamina != state.lastJrmMaxStamina);

        if (chakraScaleChanged) {
            state.chakraCostRemainder = 0.0D;
            state.chakraRegenRemainder = 0.0D;
        }
        if (staminaScaleChanged) {
            state.staminaCostRemainder = 0.0D;
            state.staminaRegenRemainder = 0.0D;
        }

        int translatedJrmChakraCost = 0;
        int translatedJrmStaminaCost = 0;

        // Destination is the active resource consumer. JRMC Energy/Stamina are fixed pools.
        // Convert Destination's spent capacity into a proportional JRMC pool drain.
        // Carrying the exact fractional cost keeps small costs from being floored to zero
        // when the Destination pool is much larger than the authoritative JRMC pool.
        if (!chakraScaleChanged && snapshot.destMaxChakra > 0 && snapshot.jrmMaxChakra > 0
                && actualDestChakra < state.lastMirroredDestChakra) {
            // Worked example: ExtendedPlayer max 1000, JRMC max 200, last mirrored 500, now 497.
            // The drain is 3 and the exact cost is 3*200/1000 = 0.6; the carry becomes 0.6 and
            // nothing is charged. A further drain of 3 next tick makes the carry 1.2, charging 1
            // and leaving 0.2.
            int destinationDrain = state.lastMirroredDestChakra - actualDestChakra;
            double exactJrmChakraCost = proportionalCostExact(destinationDrain, snapshot.destMaxChakra, snapshot.jrmMaxChakra);
            state.chakraCostRemainder += exactJrmChakraCost;
            // The tiny epsilon lets a carry that should be a whole number, but was summed as
            // something like 0.9999999999, still count as 1.
            translatedJrmChakraCost = (int) Math.floor(state.chakraCostRemainder + 0.000000001D);
            if (translatedJrmChakraCost > 0) {
                state.chakraCostRemainder -= translatedJrmChakraCost;
                // The charge is capped at the current JRMC value, so the pool never goes negative;
                // the carry has already been reduced by the full translated amount, so the excess
                // is dropped rather than kept.
                int actualCharge = Math.min(snapshot.jrmChakra, translatedJrmChakraCost);
                int newJrmChakra = Math.max(0, snapshot.jrmChakra - actualCharge);
                JRMCoreH.setInt(newJrmChakra, player, "jrmcEnrgy");
                // The snapshot is updated so the mirror target and updateState below use the value
                // after the charge.
                snapshot.jrmChakra = newJrmChakra;
                System.out.println("[VelbeNix] R19.3a COST CHAKRA player=" + player.func_70005_c_()
                        + " destDrain=" + destinationDrain + "/" + snapshot.destMaxChakra
                        + " exactAdded=" + exactJrmChakraCost
                        + " -> jrmCost=" + actualCharge + "/" + snapshot.jrmMaxChakra
                        + " carry=" + state.chakraCostRemainder
                        + " jrmNow=" + newJrmChakra);
            }
        }

        // If Destination currently has more Chakra than the JRMC mirror, the player
        // regained Destination Chakra. Convert that gain into authoritative JRMC Energy.
        if (!chakraScaleChanged && snapshot.destMaxChakra > 0 && snapshot.jrmMaxChakra > 0
                && actualDestChakra > state.lastMirroredDestChakra) {
            // Rises are handled like drains but with a separate carry; because the tests are
            // strict < and >, at most one of the two branches runs per resource each tick.
            int destinationGain = actualDestChakra - state.lastMirroredDestChakra;
            double exactJrmChakraGain = proportionalCostExact(destinationGain, snapshot.destMaxChakra, snapshot.jrmMaxChakra);
            state.chakraRegenRemainder += exactJrmChakraGain;
            int translatedJrmChakraGain = (int) Math.floor(state.chakraRegenRemainder + 0.000000001D);

            if (translatedJrmChakraGain > 0) {
                state.chakraRegenRemainder -= translatedJrmChakraGain;
                // Room left below the JRMC maximum bounds the gain, so JRMC never exceeds its
                // computed maximum.
                int capacity = Math.max(0, snapshot.jrmMaxChakra - snapshot.jrmChakra);
                int actualGain = Math.min(capacity, translatedJrmChakraGain);
                if (actualGain > 0) {
                    int newJrmChakra = snapshot.jrmChakra + actualGain;
                    JRMCoreH.setInt(newJrmChakra, player, "jrmcEnrgy");
                    snapshot.jrmChakra = newJrmChakra;
                    // Once JRMC is full, leftover fractional gain is discarded so it cannot bank
                    // up for later.
                    if (newJrmChakra >= snapshot.jrmMaxChakra) {
                        state.chakraRegenRemainder = 0.0D;
                    }
                    System.out.println("[VelbeNix] R19.9b REGEN CHAKRA player=" + player.func_70005_c_()
                            + " destGain=" + destinationGain + "/" + snapshot.destMaxChakra
                            + " exactAdded=" + exactJrmChakraGain
                            + " -> jrmGain=" + actualGain + "/" + snapshot.jrmMaxChakra
                            + " carry=" + state.chakraRegenRemainder
                            + " jrmNow=" + newJrmChakra);
                } else {
                    // No room at all: the carry is cleared instead of growing while the pool is
                    // full.
                    state.chakraRegenRemainder = 0.0D;
                }
            }
        }

        // Same flow for stamina costs and stamina regeneration.
        if (!staminaScaleChanged && snapshot.destMaxStamina > 0 && snapshot.jrmMaxStamina > 0
                && actualDestStamina < state.lastMirroredDestStamina) {
            // Same arithmetic as the chakra drain, using the stamina maxima and stamina carry.
            int destinationDrain = state.lastMirroredDestStamina - actualDestStamina;
            double exactJrmStaminaCost = proportionalCostExact(destinationDrain, snapshot.destMaxStamina, snapshot.jrmMaxStamina);
            state.staminaCostRemainder += exactJrmStaminaCost;
            translatedJrmStaminaCost = (int) Math.floor(state.staminaCostRemainder + 0.000000001D);
            if (translatedJrmStaminaCost > 0) {
                state.staminaCostRemainder -= translatedJrmStaminaCost;
                int actualCharge = Math.min(snapshot.jrmStamina, translatedJrmStaminaCost);
                int newJrmStamina = Math.max(0, snapshot.jrmStamina - actualCharge);
                JRMCoreH.setInt(newJrmStamina, player, "jrmcStamina");
                snapshot.jrmStamina = newJrmStamina;
                System.out.println("[VelbeNix] R19.3a COST STAMINA player=" + player.func_70005_c_()
                        + " destDrain=" + destinationDrain + "/" + snapshot.destMaxStamina
                        + " exactAdded=" + exactJrmStaminaCost
                        + " -> jrmCost=" + actualCharge + "/" + snapshot.jrmMaxStamina
                        + " carry=" + state.staminaCostRemainder
                        + " jrmNow=" + newJrmStamina);
            }
        }

        if (!staminaScaleChanged && snapshot.destMaxStamina > 0 && snapshot.jrmMaxStamina > 0
                && actualDestStamina > state.lastMirroredDestStamina) {
            // Same arithmetic as the chakra gain, capped by the room left below the JRMC stamina
            // maximum.
            int destinationGain = actualDestStamina - state.lastMirroredDestStamina;
            double exactJrmStaminaGain = proportionalCostExact(destinationGain, snapshot.destMaxStamina, snapshot.jrmMaxStamina);
            state.staminaRegenRemainder += exactJrmStaminaGain;
            int translatedJrmStaminaGain = (int) Math.floor(state.staminaRegenRemainder + 0.000000001D);

            if (translatedJrmStaminaGain > 0) {
                state.staminaRegenRemainder -= translatedJrmStaminaGain;
                int capacity = Math.max(0, snapshot.jrmMaxStamina - snapshot.jrmStamina);
                int actualGain = Math.min(capacity, translatedJrmStaminaGain);
                if (actualGain > 0) {
                    int newJrmStamina = snapshot.jrmStamina + actualGain;
                    JRMCoreH.setInt(newJrmStamina, player, "jrmcStamina");
                    snapshot.jrmStamina = newJrmStamina;
                    if (newJrmStamina >= snapshot.jrmMaxStamina) {
                        state.staminaRegenRemainder = 0.0D;
                    }
                    System.out.println("[VelbeNix] R19.9b REGEN STAMINA player=" + player.func_70005_c_()
                            + " destGain=" + destinationGain + "/" + snapshot.destMaxStamina
                            + " exactAdded=" + exactJrmStaminaGain
                            + " -> jrmGain=" + actualGain + "/" + snapshot.jrmMaxStamina
                            + " carry=" + state.staminaRegenRemainder
                            + " jrmNow=" + newJrmStamina);
                } else {
                    state.staminaRegenRemainder = 0.0D;
                }
            }
        }

        // The mirror is rebuilt from the updated JRMC values, e.g. JRMC 150/200 with
        // ExtendedPlayer max 1000 gives 750. Recording these targets as the last mirrored values
        // means the next tick's difference measures only changes made by other code since this
        // write.
        int targetChakra = proportionalValue(snapshot.jrmChakra, snapshot.jrmMaxChakra, snapshot.destMaxChakra);
        int targetStamina = proportionalValue(snapshot.jrmStamina, snapshot.jrmMaxStamina, snapshot.destMaxStamina);

        // Writes are skipped when the ExtendedPlayer already holds the target, avoiding reflective
        // calls on idle ticks.
        if (actualDestChakra != targetChakra) {
            writeDestinationChakra(snapshot.destination, targetChakra);
        }
        if (actualDestStamina != targetStamina) {
            writeDestinationStamina(snapshot.destination, targetStamina);
        }
        updateState(state, snapshot, targetChakra, targetStamina);
    }

    /**
     * Builds a fresh JGPlayerMP wrapper on each call and connects its NBT before any read. The
     * maxima are computed from race, class ID, power type, attributes and, for energy, the
     * SklLvl_KiBs value. A missing ExtendedPlayer throws, which in the tick handler disables the
     * player.
     */
    private static ResourceSnapshot readResources(EntityPlayerMP player) throws Exception {
        ResourceSnapshot out = new ResourceSnapshot();

        JGPlayerMP jrm = new JGPlayerMP(player);
        jrm.connectBaseNBT();

        int[] attributes = jrm.getAttributes();
        byte race = jrm.getRace();
        byte classId = jrm.getClassID();
        byte powerType = jrm.getPowerType();
        float energySkill = JRMCoreH.SklLvl_KiBs(player, powerType);

        out.jrmChakra = jrm.getEnergy();
        out.jrmMaxChakra = jrm.getEnergyMax(race, classId, powerType, attributes, energySkill);
        out.jrmStamina = jrm.getStamina();
        out.jrmMaxStamina = jrm.getStaminaMax(race, classId, powerType, attributes);

        out.destination = ExtendedPlayer.get(player);
        if (out.destination == null) {
            throw new IllegalStateException("Destination ExtendedPlayer=null");
        }

        // Only the ExtendedPlayer maxima are stored; callers read current values from destination
        // themselves.
        out.destMaxChakra = out.destination.getMaxChakra();
        out.destMaxStamina = out.destination.getMaxStamina();
        return out;
    }

    /**
     * Stores both maxima for the next tick's scale-change test, and the values just written to the
     * ExtendedPlayer as the baseline for the next drain and gain difference.
     */
    private static void updateState(State state, ResourceSnapshot snapshot, int mirroredDestChakra, int mirroredDestStamina) {
        state.lastJrmChakra = snapshot.jrmChakra;
        state.lastJrmMaxChakra = snapshot.jrmMaxChakra;
        state.lastJrmStamina = snapshot.jrmStamina;
        state.lastJrmMaxStamina = snapshot.jrmMaxStamina;
        state.lastDestMaxChakra = snapshot.destMaxChakra;
        state.lastDestMaxStamina = snapshot.destMaxStamina;
        state.lastMirroredDestChakra = mirroredDestChakra;
        state.lastMirroredDestStamina = mirroredDestStamina;
    }

    /**
     * Returns 0 when either maximum is not positive; the ratio is clamped, so a current above the
     * maximum maps to mirrorMaximum (250/200 of 1000 gives 1000) and a negative one maps to 0.
     */
    private static int proportionalValue(int authoritativeCurrent, int authoritativeMaximum, int mirrorMaximum) {
        if (authoritativeMaximum <= 0 || mirrorMaximum <= 0) {
            return 0;
        }
        double ratio = clamp01((double) authoritativeCurrent / (double) authoritativeMaximum);
        return clampInt((int) Math.round(ratio * mirrorMaximum), 0, mirrorMaximum);
    }


    /**
     * Converts ExtendedPlayer units into JRMC units by the ratio of the maxima, e.g. 3 * 200/1000
     * = 0.6; any non-positive input yields 0.
     */
    private static double proportionalCostExact(int sourceCost, int sourceMaximum, int authoritativeMaximum) {
        if (sourceCost <= 0 || sourceMaximum <= 0 || authoritativeMaximum <= 0) {
            return 0.0D;
        }
        return sourceCost * ((double) authoritativeMaximum / (double) sourceMaximum);
    }

    private static double clamp01(double value) {
        if (value < 0.0D) return 0.0D;
        if (value > 1.0D) return 1.0D;
        return value;
    }

    /**
     * Assumes minimum is not above maximum; the only caller passes 0 and a positive mirror
     * maximum.
     */
    private static int clampInt(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * A setter taking int is preferred, and a field is looked up only when no setter was found;
     * the log shows which access was chosen, or MISSING, in which case the write methods throw.
     */
    private static void ensureDestinationWriteAccess(ExtendedPlayer destination) {
        if (destinationWriteResolved) {
            return;
        }
        destinationWriteResolved = true;

        Class<?> type = destination.getClass();
        destinationChakraSetter = findIntSetter(type, "setCurrentChakra", "setChakra");
        destinationStaminaSetter = findIntSetter(type, "setCurrentStamina", "setStamina");

        if (destinationChakraSetter == null) {
            destinationChakraField = findIntField(type, "currentChakra", "CurrentChakra");
        }
        if (destinationStaminaSetter == null) {
            destinationStaminaField = findIntField(type, "currentStamina", "CurrentStamina");
        }

        System.out.println("[VelbeNix] R19.3 Destination write access: chakra="
                + accessName(destinationChakraSetter, destinationChakraField)
                + " stamina=" + accessName(destinationStaminaSetter, destinationStaminaField));
    }

    /**
     * The first name is searched across the whole class hierarchy before the second is tried.
     * getDeclaredMethod on each class up to the root finds private and inherited methods, and any
     * exception just moves the search to the superclass.
     */
    private static Method findIntSetter(Class<?> type, String first, String second) {
        String[] names = new String[] { first, second };
        for (String name : names) {
            Class<?> current = type;
            while (current != null) {
                try {
                    Method method = current.getDeclaredMethod(name, int.class);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * Like findIntSetter, but a field of the right name whose type is not primitive int is skipped
     * and the search continues in the superclass.
     */
    private static Field findIntField(Class<?> type, String first, String second) {
        String[] names = new String[] { first, second };
        for (String name : names) {
            Class<?> current = type;
            while (current != null) {
                try {
                    Field field = current.getDeclaredField(name);
                    if (field.getType() != int.class) {
                        current = current.getSuperclass();
                        continue;
                    }
                    field.setAccessible(true);
                    return field;
                } catch (Throwable ignored) {
                    current = current.getSuperclass();
                }
            }
        }
        return null;
    }

    private static String accessName(Method method, Field field) {
        if (method != null) return "method:" + method.getName();
        if (field != null) return "field:" + field.getName();
        return "MISSING";
    }

    /**
     * Throws when neither accessor was resolved; the exception reaches enable or the tick handler,
     * which then disable the player. An exception thrown inside the setter arrives wrapped by
     * invoke, which shortError unwraps.
     */
    private static void writeDestinationChakra(ExtendedPlayer destination, int value) throws Exception {
        ensureDestinationWriteAccess(destination);
        if (destinationChakraSetter != null) {
            destinationChakraSetter.invoke(destination, value);
            return;
        }
        if (destinationChakraField != null) {
            destinationChakraField.setInt(destination, value);
            return;
        }
        throw new IllegalStateException("No writable Destination currentChakra accessor found");
    }

    private static void writeDestinationStamina(ExtendedPlayer destination, int value) throws Exception {
        ensureDestinationWriteAccess(destination);
        if (destinationStaminaSetter != null) {
            destinationStaminaSetter.invoke(destination, value);
            return;
        }
        if (destinationStaminaField != null) {
            destinationStaminaField.setInt(destination, value);
            return;
        }
        throw new IllegalStateException("No writable Destination currentStamina accessor found");
    }

    /**
     * Follows getCause to the deepest cause and stops at a self-referencing cause. For example, an
     * InvocationTargetException wrapping an IllegalStateException with message x yields
     * "IllegalStateException: x".
     */
    private static String shortError(Throwable error) {
        if (error == null) return "unknown";
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String message = root.getMessage();
        return root.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }

    /**
     * Per-player bridge memory: the last values the bridge itself wrote, the maxima they were
     * scaled with, fractional JRMC amounts still to be applied, and the pending respawn reset.
     */
    private static final class State {
        boolean initialized;
        int lastJrmChakra;
        int lastJrmMaxChakra;
        int lastJrmStamina;
        int lastJrmMaxStamina;
        int lastDestMaxChakra;
        int lastDestMaxStamina;
        int lastMirroredDestChakra;
        int lastMirroredDestStamina;
        /**
         * Cost carries stay below 1 after each charge; regen carries are also cleared when JRMC is
         * full or has no room.
         */
        double chakraCostRemainder;
        double staminaCostRemainder;
        double chakraRegenRemainder;
        double staminaRegenRemainder;
        boolean respawnResetPending;
        /**
         * A value of player.field_70173_aa, meaningful only while respawnResetPending is true.
         */
        int respawnResetTick;
    }

    /**
     * One read of both mods' values; tickBridge updates jrmChakra and jrmStamina in place after
     * writing to JRMC.
     */
    private static final class ResourceSnapshot {
        int jrmChakra;
        int jrmMaxChakra;
        int jrmStamina;
        int jrmMaxStamina;
        ExtendedPlayer destination;
        int destMaxChakra;
        int destMaxStamina;
    }

    /**
     * Returned by enable: message is "enabled", "player=null" or the shortError text.
     */
    public static final class Result {
        public boolean ok;
        public String message;
    }

    /**
     * Returned by status; when error is set, numbers assigned before the failure keep their values
     * and the rest stay 0.
     */
    public static final class Status {
        public boolean enabled;
        public String error;
        public int jrmChakra;
        public int jrmMaxChakra;
        public int jrmStamina;
        public int jrmMaxStamina;
        public int destChakra;
        public int destMaxChakra;
        public int destStamina;
        public int destMaxStamina;
    }
}
