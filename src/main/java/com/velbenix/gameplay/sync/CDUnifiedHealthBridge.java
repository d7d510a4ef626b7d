/*
 * Keeps a player's vanilla health and the JRMCore body value in step, but only for players
 * switched on through enable. Attack events record a short-lived context per hit. The matching
 * hurt event turns the damage into a whole-number body cost, carrying fractions per player, and
 * zeroes the vanilla amount. Each END player tick converts outside healing into body, rewrites
 * vanilla health as the body ratio, and fires a scheduled terminal death. Per-player data lives in
 * two static collections keyed by UUID, and register must run before events reach the handlers.
 */
package com.velbenix.gameplay.sync;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.server.JGPlayerMP;

import com.velbenix.gameplay.combat.CDCombatNormalizer;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Unified health bridge.
 *
 * Keeps Minecraft/vanilla HP synchronized with JRMCore body.
 *
 * Body damage paths:
 * - Destination attack: converts raw damage against max HP and writes JRMCore body manually.
 * - Damage already reduced to zero: JRMCore's own body loss is only logged.
 * - Remaining vanilla damage: bypasses vanilla HP calculation and writes JRMCore body manually.
 *
 * Terminal death:
 * - When JRMCore body reaches 0, a terminal death is scheduled for a later END player tick,
 *   outside the current attack/event stack.
 * - While it is pending, legacy HP is held at 1 so Minecraft does not kill the player on its own path.
 * - Once committed, further attacks on that player are canceled until respawn.
 */
public final class CDUnifiedHealthBridge {
    /**
     * Single handler object registered on both event buses; its handlers are instance methods but
     * read and write only static state.
     */
    private static final CDUnifiedHealthBridge INSTANCE = new CDUnifiedHealthBridge();

    /**
     * UUIDs of players the bridge acts on; every handler returns early for a player not in this
     * set.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Per-player tracking, created by enable or lazily by stateFor, and dropped by disable and
     * autoDisable.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<UUID, PlayerState>();

    /**
     * Makes register do its work once.
     */
    private static boolean registered;

    private CDUnifiedHealthBridge() {
    }

    /**
     * Registers on the Forge bus, which carries the living attack and hurt events, and on the FML
     * bus, which carries player tick and respawn events. Repeated calls do nothing, and
     * registration alone changes no player, since the enabled set starts empty.
     */
    public static void register() {
        if (registered) return;
        registered = true;

        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);

        System.out.println("[VelbeNix] R19.5 Unified Health Bridge registered (OFF by default).");
    }

    /**
     * Null-safe membership test on the player's UUID; used as the first gate by every handler and
     * by status.
     */
    public static boolean isEnabled(EntityPlayerMP player) {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * Reads the body first, so a player whose JRMCore data cannot be read is never enabled. On
     * success any earlier state is replaced by a fresh one, discarding carries, attack history and
     * death flags. Failures come back as ok=false with the root-cause text rather than as an
     * exception.
     */
    public static Result enable(EntityPlayerMP player) {
        Result result = new Result();

        if (player == null) {
            result.ok = false;
            result.message = "player=null";
            return result;
        }

        UUID id = player.func_110124_au();
        try {
            BodySnapshot body = readBody(player);

            STATES.put(id, new PlayerState());
            ENABLED.add(id);

            result.ok = true;
            result.message = "enabled";

            System.out.println("[VelbeNix] R19.5 HEALTHBRIDGE ENABLED player=" + player.func_70005_c_()
                    + " jrmBody=" + body.current + "/" + body.maximum
                    + " legacyHP=" + player.func_110143_aJ() + "/" + player.func_110138_aP());
        } catch (Throwable error) {
            ENABLED.remove(id);
            STATES.remove(id);

            result.ok = false;
            result.message = shortError(error);
        }

        return result;
    }

    /**
     * Turns the bridge off for one player and forgets their state; vanilla health and the body
     * keep whatever values they hold at that moment.
     */
    public static void disable(EntityPlayerMP player) {
        if (player == null) return;

        UUID id = player.func_110124_au();
        ENABLED.remove(id);
        STATES.remove(id);

        System.out.println("[VelbeNix] R19.5 HEALTHBRIDGE DISABLED player=" + player.func_70005_c_());
    }

    /**
     * Snapshot for reporting. A failed body read fills only error and leaves the numbers at zero,
     * while enabled is filled even for a null player.
     */
    public static Status status(EntityPlayerMP player) {
        Status out = new Status();
        out.enabled = isEnabled(player);

        if (player == null) {
            out.error = "player=null";
            return out;
        }

        try {
            BodySnapshot body = readBody(player);
            out.body = body.current;
            out.maxBody = body.maximum;
            out.legacyHealth = player.func_110143_aJ();
            out.legacyMaxHealth = player.func_110138_aP();
        } catch (Throwable error) {
            out.error = shortError(error);
        }

        return out;
    }

    /**
     * Runs at highest priority so the hit is recorded before lower-priority handlers change or
     * cancel it. It only records a context for onHurt to match. The damage itself is never altered
     * here; the only exception is that attacks on a player whose terminal death is committed are
     * canceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onAttack(LivingAttackEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;

        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim) || event.isCanceled()) return;

        UUID id = victim.func_110124_au();
        PlayerState state = stateFor(id);

        // While processTerminalDeath is delivering the killing damage, neither this handler nor
        // onHurt interferes, so that damage reaches vanilla unchanged.
        if (state.terminalDeathInProgress) return;

        // processTerminalDeath sets committed and in-progress together, so checking in-progress
        // first lets the terminal hit through. It then blocks everything after that hit until
        // respawn clears the flags.
        if (state.terminalDeathCommitted) {
            event.setCanceled(true);
            return;
        }

        try {
            BodySnapshot body = readBody(victim);

            AttackContext context = new AttackContext();
            // The victim's tick count at capture; findContext discards contexts more than two
            // ticks older than the hurt event.
            context.tick = victim.field_70173_aa;
            context.rawAmount = event.ammount;
            context.sourceType = sourceType(event.source);
            // Source type string and immediate-entity class form the key that findContext matches
            // against the hurt event's source.
            context.immediateClass = entityClass(sourceImmediate(event.source));
            // Body before this hit lands; the destination path in onHurt subtracts from this value
            // rather than from the body seen at hurt time.
            context.preBody = body.current;
            context.maxBody = body.maximum;
            context.legacyMaxHealth = victim.func_110138_aP();
            context.destination = isDestinationAttack(event.source);

            state.attacks.add(context);

            // Bounded history: when attacks arrive faster than they are matched, only the newest
            // 16 are kept, with the oldest removed first.
            while (state.attacks.size() > 16) {
                state.attacks.remove(0);
            }

            System.out.println("[VelbeNix] R19.5 ATTACK CAPTURE player=" + victim.func_70005_c_()
                    + " raw=" + context.rawAmount
                    + " dest=" + context.destination
                    + " sourceType=" + context.sourceType
                    + " immediate=" + context.immediateClass
                    + " preBody=" + context.preBody + "/" + context.maxBody
                    + " legacyMaxHP=" + context.legacyMaxHealth);
        } catch (Throwable error) {
            // A failed body read or other error disables the bridge for this victim instead of
            // letting the exception escape into the event bus.
            autoDisable(victim, error);
        }
    }

    /**
     * Runs at lowest priority so it sees the amount after every other handler, and it is the step
     * that actually moves the body. Each call takes at most one of four paths: body already zero,
     * destination hit, amount already zero, or a positive vanilla amount that is converted and
     * bypassed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHurt(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;

        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim) || event.isCanceled()) return;

        UUID id = victim.func_110124_au();
        PlayerState state = stateFor(id);

        if (state.terminalDeathInProgress) return;

        if (state.terminalDeathCommitted) {
            event.setCanceled(true);
            return;
        }

        try {
            BodySnapshot currentBody = readBody(victim);
            // Consumes the newest matching context from onAttack, or null when no attack with the
            // same source key was recorded within two ticks.
            AttackContext context = findContext(state, victim, event.source);

            // True only when JRMCore has already dropped the body to zero, but the hit was a
            // destination attack recorded while the body was positive, and the normalizer's
            // authority is on. In that case the destination branch recomputes the body from
            // preBody instead of accepting the zero.
            boolean destinationAuthorityCanOverrideNativeZero =
                    currentBody.current <= 0
                            && context != null
                            && context.destination
                            && context.preBody > 0
                            && CDCombatNormalizer.isDestinationAuthorityEnabled(victim);

            if (destinationAuthorityCanOverrideNativeZero) {
                System.out.println("[VelbeNix] R19.16c DESTINATION ZERO OVERRIDE player=" + victim.func_70005_c_()
                        + " preBody=" + context.preBody
                        + " nativeBody=" + currentBody.current + "/" + currentBody.maximum
                        + " raw=" + context.rawAmount
                        + " eventAmount=" + event.ammount);
            }

            // Once body is zero, stop applying/advancing damage from legacy callbacks.
            if (currentBody.current <= 0 && !destinationAuthorityCanOverrideNativeZero) {
                // Zeroing the amount keeps vanilla health from falling while death goes through
                // the scheduled terminal path. The log fires on the first zero observation, or
                // whenever real damage was swallowed.
                float suppressed = event.ammount;
                event.ammount = 0.0F;

                if (!state.wasBodyZero || suppressed > 0.0F) {
                    System.out.println("[VelbeNix] R19.6 BODY_ZERO_GUARD player=" + victim.func_70005_c_()
                            + " suppressedLegacyDamage=" + suppressed
                            + " sourceType=" + sourceType(event.source));
                }

                state.wasBodyZero = true;
                scheduleTerminalDeath(victim, state, "BODY_ZERO_GUARD");
                return;
            }

            if (context != null && context.destination) {
                // Converts destination raw damage to 0..maxBody using source/maxHP proportion.
                // Routes through CDCombatNormalizer when destination authority is enabled.
                boolean destinationAuthorityEnabled = CDCombatNormalizer.isDestinationAuthorityEnabled(victim);
                // Exact cost in body units. With authority on, the normalizer's claimed value is
                // used; a NaN from it means no ticket was claimed, so the proportional formula is
                // used instead and the fallback is reported.
                double exactCost;
                String authorityPath;

                if (destinationAuthorityEnabled) {
                    exactCost = CDCombatNormalizer.claimDestinationAuthority(
                            victim,
                            context.rawAmount,
                            context.legacyMaxHealth,
                            context.maxBody);

                    if (Double.isNaN(exactCost)) {
                        exactCost = proportionalDamageExact(context.rawAmount, context.legacyMaxHealth, context.maxBody);
                        authorityPath = "R19_12_FALLBACK";
                        CDCombatNormalizer.noteDestinationAuthorityFallback(
                                victim,
                                context.rawAmount,
                                context.legacyMaxHealth,
                                context.maxBody,
                                "TICKET_NOT_CLAIMED");
                    } else {
                        authorityPath = "NORMALIZER_R19_12";
                    }
                } else {
                    exactCost = proportionalDamageExact(context.rawAmount, context.legacyMaxHealth, context.maxBody);
                    authorityPath = "R19_5_LEGACY";
                }

                // Fractions accumulate across hits. For example, exact costs 2.4 then 1.8 give a
                // whole cost of 2 with 0.4 carried, then 2.2 gives another 2 with 0.2 left.
                state.destinationCarry += exactCost;

                int desiredWholeCost = wholeCost(state.destinationCarry);
                if (desiredWholeCost > 0) {
                    state.destinationCarry -= desiredWholeCost;
                }

                // Subtracting from preBody rather than the current body replaces whatever JRMCore
                // already removed for this hit, which is only logged as nativeConsumed. For
                // example, preBody 800 and a cost of 250 give 550, even if JRMCore had already
                // moved the body to 700.
                int desiredBodyAfter = Math.max(0, context.preBody - desiredWholeCost);
                int nativeConsumed = Math.max(0, context.preBody - currentBody.current);

                setBody(victim, desiredBodyAfter);
                // Zeroing the amount stops vanilla from subtracting the same hit again; legacy
                // health is rewritten from the body by mirrorLegacyHealth on a later tick.
                event.ammount = 0.0F;

                System.out.println("[VelbeNix] R19.5 DAMAGE DESTINATION player=" + victim.func_70005_c_()
                        + " raw=" + context.rawAmount + "/" + context.legacyMaxHealth
                        + " exactBody=" + exactCost
                        + " authority=" + authorityPath
                        + " wholeBody=" + desiredWholeCost
                        + " carry=" + state.destinationCarry
                        + " nativeConsumed=" + nativeConsumed
                        + " body=" + context.preBody + "->" + desiredBodyAfter + "/" + context.maxBody
                        + " sourceType=" + context.sourceType
                        + " immediate=" + context.immediateClass);

                // preBody > 0 limits scheduling to the hit that took the body from positive to
                // zero.
                if (desiredBodyAfter <= 0 && context.preBody > 0) {
                    System.out.println("[VelbeNix] R19.5 BODY_ZERO player=" + victim.func_70005_c_() + " cause=DESTINATION");
                    scheduleTerminalDeath(victim, state, "DESTINATION");
                }

                return;
            }

            // Another handler already reduced the damage to nothing. The body is left as JRMCore
            // set it, and any drop it made since the attack is only logged.
            if (event.ammount <= 0.0F) {
                if (context != null) {
                    int nativeConsumed = Math.max(0, context.preBody - currentBody.current);
                    if (nativeConsumed > 0) {
                        System.out.println("[VelbeNix] R19.5 DAMAGE NATIVE_JRM player=" + victim.func_70005_c_()
                                + " raw=" + context.rawAmount
                                + " nativeBody=" + nativeConsumed
                                + " body=" + context.preBody + "->" + currentBody.current + "/" + currentBody.maximum
                                + " sourceType=" + context.sourceType);
                    }
                }
                return;
            }

            // Do not let Minecraft own damage calculation at all.
            // Read legacy damage, convert exactly to JRM body, then bypass vanilla HP subtraction.
            if (currentBody.current > 0 && currentBody.maximum > 0 && victim.func_110138_aP() > 0.0F) {
                float legacyAmount = event.ammount;
                // Scales the vanilla amount by body max over vanilla max. For example, 1 point
                // against max 20 with body max 30 is 1.5 body, applied as 1 with 0.5 carried; a
                // second identical hit then sums to 2.0 and costs 2.
                double exactCost = proportionalDamageExact(legacyAmount, victim.func_110138_aP(), currentBody.maximum);

                state.bypassCarry += exactCost;
                int bodyCost = wholeCost(state.bypassCarry);

                if (bodyCost > 0) {
                    state.bypassCarry -= bodyCost;
                }

                // The cost is capped at the current body, so newBody never goes below zero.
                int actualCost = Math.min(currentBody.current, bodyCost);
                int newBody = currentBody.current - actualCost;

                setBody(victim, newBody);
                event.ammount = 0.0F;

                System.out.println("[VelbeNix] R19.5 DAMAGE BYPASS player=" + victim.func_70005_c_()
                        + " legacyDamage=" + legacyAmount + "/" + victim.func_110138_aP()
                        + " exactBody=" + exactCost
                        + " wholeBody=" + actualCost
                        + " carry=" + state.bypassCarry
                        + " body=" + currentBody.current + "->" + newBody + "/" + currentBody.maximum
                        + " sourceType=" + sourceType(event.source));

                // Schedules death when this hit emptied the body; the actual kill waits for a
                // later END tick.
                if (newBody <= 0 && currentBody.current > 0) {
                    System.out.println("[VelbeNix] R19.5 BODY_ZERO player=" + victim.func_70005_c_() + " cause=BYPASS");
                    scheduleTerminalDeath(victim, state, "BYPASS");
                }
            }
        } catch (Throwable error) {
            // A failure here disables the bridge for this player, and the event then continues
            // with whatever amount it holds at that moment.
            autoDisable(victim, error);
        }
    }

    /**
     * Works only in the END phase on the server player object. Committed deaths are held at zero
     * health. Otherwise healing capture, mirror and death processing run in that order; capture
     * must come first because it compares vanilla health against the value the previous mirror
     * wrote, and the mirror would overwrite that evidence.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null
                || event.phase != TickEvent.Phase.END
                || !(event.player instanceof EntityPlayerMP)
                || event.player.field_70170_p == null
                || event.player.field_70170_p.field_72995_K) {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (!isEnabled(player)) return;

        PlayerState state = stateFor(player.func_110124_au());

        try {
            if (state.terminalDeathCommitted) {
                // After the terminal hit, vanilla health is forced back to zero each tick until
                // respawn clears the committed flag.
                if (player.func_110143_aJ() > 0.0F) {
                    player.func_70606_j(0.0F);
                }
                return;
            }

            // During the five ticks after respawn nothing is converted, mirrored or killed;
            // tracking restarts from the -1 sentinels afterwards.
            if (player.field_70173_aa < state.respawnGraceUntilTick) {
                return;
            }

            captureExternalHealing(player, state);
            mirrorLegacyHealth(player, state);
            processTerminalDeath(player, state);
        } catch (Throwable error) {
            autoDisable(player, error);
        }
    }

    /**
     * Turns vanilla-side healing into body. A rise in legacy health since the last mirrored value,
     * beyond what the current body ratio would give, becomes whole body points, with the fraction
     * kept in externalHealCarry. The setup returns refresh the observed baseline; the threshold
     * returns leave it, and mirrorLegacyHealth resets it right after.
     */
    private static void captureExternalHealing(EntityPlayerMP player, PlayerState state) {
        if (player == null || state == null) return;
        if (state.terminalDeathCommitted || state.terminalDeathInProgress) return;

        BodySnapshot body = readBody(player);
        float legacyMax = player.func_110138_aP();
        float legacyNow = player.func_110143_aJ();
        float previousObservedLegacy = state.lastObservedLegacy;
        float previousLegacyMax = state.lastObservedLegacyMax;

        // With an empty body, or nonpositive health on either side, there is nothing to heal into,
        // and death or mirror handling takes over.
        if (body.maximum <= 0 || body.current <= 0 || legacyMax <= 0.0F || legacyNow <= 0.0F) {
            state.lastObservedLegacy = legacyNow;
            state.lastObservedLegacyMax = legacyMax;
            return;
        }

        // Sentinels still at -1 mean no mirror has run since enable or respawn, so there is no
        // reference value yet.
        if (state.lastMirroredMaxBody <= 0 || state.lastMirroredLegacy < 0.0F) {
            state.lastObservedLegacy = legacyNow;
            state.lastObservedLegacyMax = legacyMax;
            return;
        }

        if (previousObservedLegacy < 0.0F) {
            state.lastObservedLegacy = legacyNow;
            state.lastObservedLegacyMax = legacyMax;
            return;
        }

        // A changed maximum on either side makes old and new readings incomparable. The tick is
        // therefore skipped and the carry dropped, rather than treating the rescale as healing.
        boolean bodyScaleChanged = state.lastMirroredMaxBody != body.maximum;
        boolean legacyScaleChanged = previousLegacyMax > 0.0F && Math.abs(previousLegacyMax - legacyMax) > 0.01F;
        if (bodyScaleChanged || legacyScaleChanged) {
            state.externalHealCarry = 0.0D;
            state.lastObservedLegacy = legacyNow;
            state.lastObservedLegacyMax = legacyMax;

            System.out.println("[VelbeNix] R19.9a HEAL SCALE_CHANGE_SKIP player="
                    + player.func_70005_c_()
                    + " body=" + body.current + "/" + body.maximum
                    + " previousMaxBody=" + state.lastMirroredMaxBody
                    + " legacyHP=" + legacyNow + "/" + legacyMax
                    + " previousLegacyHP=" + previousObservedLegacy
                    + " previousLegacyMax=" + previousLegacyMax);
            return;
        }

        // Legacy health the mirror would write for the current body, clamped the same way as in
        // mirrorLegacyHealth.
        float expectedLegacy = (float) body.current / body.maximum * legacyMax;
        if (expectedLegacy < 1.0F) expectedLegacy = 1.0F;
        if (expectedLegacy > legacyMax) expectedLegacy = legacyMax;

        float observedLegacyGain = legacyNow - previousObservedLegacy;
        // The 0.05 thresholds absorb small float differences between written and read health.
        if (observedLegacyGain <= 0.05F) {
            return;
        }

        // External vanilla healing only advances JRMCore body when legacy HP rises above
        // the body-derived value. Frames written by the mirror itself give aboveExpected near zero.
        float aboveExpected = legacyNow - expectedLegacy;
        if (aboveExpected <= 0.05F) {
            return;
        }

        // Example: body 500/1000 with legacy max 20 expects 10. A rise from 10 to 12 gives a gain
        // of 2 and aboveExpected of 2, so 2 × 1000/20 = 100 body is added and the body becomes
        // 600.
        float convertibleLegacyGain = Math.min(observedLegacyGain, aboveExpected);
        if (convertibleLegacyGain <= 0.05F) {
            return;
        }

        double exactBodyWithoutCarry = convertibleLegacyGain
                * ((double) body.maximum / (double) legacyMax);
        double totalExactBody = exactBodyWithoutCarry + state.externalHealCarry;
        // The tiny epsilon keeps a sum a hair below a whole number from losing that point.
        int wholeBody = (int) Math.floor(totalExactBody + 0.000000001D);
        state.externalHealCarry = totalExactBody - wholeBody;

        if (wholeBody <= 0) {
            return;
        }

        int beforeBody = body.current;
        int afterBody = Math.min(body.maximum, beforeBody + wholeBody);
        int actualBodyHeal = afterBody - beforeBody;

        // The body is already at maximum and the heal has nowhere to go, so the carry is dropped
        // instead of being banked for later.
        if (actualBodyHeal <= 0) {
            state.externalHealCarry = 0.0D;
            return;
        }

        setBody(player, afterBody);
        // Reaching the maximum also clears the carry.
        if (afterBody >= body.maximum) {
            state.externalHealCarry = 0.0D;
        }

        System.out.println("[VelbeNix] R19.9a HEAL EXTERNAL player=" + player.func_70005_c_()
                + " observedGain=" + observedLegacyGain
                + " aboveExpected=" + aboveExpected
                + " convertedLegacy=" + convertibleLegacyGain + "/" + legacyMax
                + " previousLegacy=" + previousObservedLegacy
                + " observedLegacy=" + legacyNow
                + " expectedLegacy=" + expectedLegacy
                + " exactBody=" + exactBodyWithoutCarry
                + " wholeBody=" + wholeBody
                + " actualBody=" + actualBodyHeal
                + " carry=" + state.externalHealCarry
                + " body=" + beforeBody + "->" + afterBody + "/" + body.maximum);
    }

    /**
     * Sets vanilla health to the body's share of vanilla max. The target never drops below 1
     * unless the vanilla max itself is smaller, and a zero body holds vanilla at that floor and
     * schedules terminal death. Ends by recording the mirrored and observed values that
     * captureExternalHealing uses as its next baseline.
     */
    private static void mirrorLegacyHealth(EntityPlayerMP player, PlayerState state) {
        BodySnapshot body = readBody(player);
        float legacyMax = player.func_110138_aP();
        if (legacyMax <= 0.0F || body.maximum <= 0) return;

        boolean zero = body.current <= 0;
        float target;

        if (zero) {
            // Keep Minecraft alive; the scheduled terminal death runs on a later END tick.
            target = Math.min(1.0F, legacyMax);
            scheduleTerminalDeath(player, state, "MIRROR");
        } else {
            double ratio = (double) body.current / (double) body.maximum;
            if (ratio < 0.0D) ratio = 0.0D;
            else if (ratio > 1.0D) ratio = 1.0D;

            // For example, body 250/1000 with vanilla max 20 gives 5.0, while body 10/1000 gives
            // 0.2, which is raised to 1.
            target = (float) (legacyMax * ratio);
            if (target < 1.0F) target = 1.0F;
            if (target > legacyMax) target = legacyMax;
        }

        if (state.wasBodyZero && !zero) {
            System.out.println("[VelbeNix] R19.6 BODY_RECOVERED player=" + player.func_70005_c_()
                    + " body=" + body.current + "/" + body.maximum);
        }

        if (!state.wasBodyZero && zero) {
            System.out.println("[VelbeNix] R19.6 BODY_ZERO_MIRROR player=" + player.func_70005_c_()
                    + " legacyHP->" + target);
        }

        float before = player.func_110143_aJ();

        // Writes only when the difference exceeds 0.01, and logs only when the body values changed
        // or are zero, so an unchanged body produces no log line.
        if (Math.abs(before - target) > 0.01F) {
            player.func_70606_j(target);

            boolean importantChange = zero
                    || state.lastMirroredBody != body.current
                    || state.lastMirroredMaxBody != body.maximum;

            if (importantChange) {
                System.out.println("[VelbeNix] R19.6 HP MIRROR player=" + player.func_70005_c_()
                        + " body=" + body.current + "/" + body.maximum
                        + " legacyHP=" + before + "->" + target + "/" + legacyMax);
            }
        }

        // The baseline is updated even when no write happened, with lastObservedLegacy aligned to
        // the target.
        state.wasBodyZero = zero;
        state.lastMirroredBody = body.current;
        state.lastMirroredMaxBody = body.maximum;
        state.lastMirroredLegacy = target;
        state.lastObservedLegacy = target;
        state.lastObservedLegacyMax = legacyMax;
    }


    /**
     * Clears the death flags and resets every mirror and heal baseline to its sentinel, so health
     * is rebuilt from the fresh body, then opens a five-tick grace window. The attack history and
     * the two damage carries are kept.
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (!isEnabled(player)) return;

        PlayerState state = stateFor(player.func_110124_au());
        boolean hadCommittedDeath = state.terminalDeathCommitted || state.pendingTerminalDeath;

        // Reset terminal death and mirror tracking so health is rebuilt from the fresh body.
        clearTerminalDeath(state);
        state.wasBodyZero = false;
        state.lastMirroredBody = -1;
        state.lastMirroredMaxBody = -1;
        state.lastMirroredLegacy = -1.0F;
        state.externalHealCarry = 0.0D;
        state.lastObservedLegacy = -1.0F;
        state.lastObservedLegacyMax = -1.0F;
        state.respawnGraceUntilTick = player.field_70173_aa + 5;

        System.out.println("[VelbeNix] R19.7b PLAYER_RESPAWN player=" + player.func_70005_c_()
                + " hadCommittedDeath=" + hadCommittedDeath
                + " graceUntilTick=" + state.respawnGraceUntilTick);
    }

    /**
     * Does nothing while a death is pending or running, or for an entity already dead, so the
     * first reason wins. The kill runs from a later END player tick once the tick count reaches
     * one past the current value, never from inside the event that emptied the body.
     */
    private static void scheduleTerminalDeath(EntityPlayerMP player, PlayerState state, String reason) {
        if (player == null || state == null) return;
        if (state.pendingTerminalDeath || state.terminalDeathInProgress) return;
        if (player.field_70128_L) return;

        state.pendingTerminalDeath = true;
        state.pendingTerminalDeathTick = player.field_70173_aa + 1;
        state.pendingTerminalDeathReason = reason == null ? "BODY_ZERO" : reason;

        System.out.println("[VelbeNix] R19.7 TERMINAL_DEATH_SCHEDULED player=" + player.func_70005_c_()
                + " tick=" + state.pendingTerminalDeathTick
                + " reason=" + state.pendingTerminalDeathReason);
    }

    /**
     * Kills only when the scheduled tick has come and the body is still zero; a body that
     * recovered cancels the pending death. The in-progress flag lets onAttack and onHurt pass the
     * terminal hit through. The finally block clears it even when the damage call throws, leaving
     * committed set until respawn.
     */
    private static void processTerminalDeath(EntityPlayerMP player, PlayerState state) {
        if (player == null || state == null) return;
        if (!state.pendingTerminalDeath || state.terminalDeathInProgress) return;
        if (player.field_70128_L) return;
        if (player.field_70173_aa < state.pendingTerminalDeathTick) return;

        BodySnapshot body = readBody(player);

        if (body.current > 0) {
            System.out.println("[VelbeNix] R19.7 TERMINAL_DEATH_CANCELED player=" + player.func_70005_c_()
                    + " body=" + body.current + "/" + body.maximum);
            clearTerminalDeath(state);
            return;
        }

        state.pendingTerminalDeath = false;
        state.terminalDeathCommitted = true;
        state.terminalDeathInProgress = true;

        try {
            // Raises zero health back to 1 so the damage is applied to a player with positive
            // health.
            if (player.func_110143_aJ() <= 0.0F) {
                player.func_70606_j(1.0F);
            }

            // The amount is the larger of 1,000,000 and four times vanilla max; with max 20 that
            // is 1,000,000.
            float terminalDamage = Math.max(1_000_000.0F, player.func_110138_aP() * 4.0F);

            System.out.println("[VelbeNix] R19.7 TERMINAL_DEATH player=" + player.func_70005_c_()
                    + " body=" + body.current + "/" + body.maximum
                    + " legacyHP=" + player.func_110143_aJ() + "/" + player.func_110138_aP()
                    + " reason=" + state.pendingTerminalDeathReason);

            // The returned flag and resulting health are only logged. Committed stays set either
            // way, and the tick handler then holds health at zero.
            boolean accepted = player.func_70097_a(DamageSource.field_76380_i, terminalDamage);

            System.out.println("[VelbeNix] R19.7 TERMINAL_DEATH_RESULT player=" + player.func_70005_c_()
                    + " accepted=" + accepted
                    + " legacyHP=" + player.func_110143_aJ()
                    + " isDead=" + player.field_70128_L);
        } finally {
            state.terminalDeathInProgress = false;
            state.pendingTerminalDeathReason = null;
        }
    }

    /**
     * Resets every death flag, including committed, so attacks stop being canceled.
     */
    private static void clearTerminalDeath(PlayerState state) {
        if (state == null) return;
        state.pendingTerminalDeath = false;
        state.pendingTerminalDeathTick = 0;
        state.pendingTerminalDeathReason = null;
        state.terminalDeathInProgress = false;
        state.terminalDeathCommitted = false;
    }

    /**
     * Returns the existing state or stores a new default one, so handlers never receive null.
     */
    private static PlayerState stateFor(UUID id) {
        PlayerState state = STATES.get(id);
        if (state == null) {
            state = new PlayerState();
            STATES.put(id, state);
        }
        return state;
    }

    /**
     * Scans newest first, dropping contexts more than two ticks older than the victim's current
     * tick. On the first match by source type and immediate class, it removes that context and
     * every older one with the same key inside the window, so a later hurt event cannot match
     * them. It returns the newest match.
     */
    private static AttackContext findContext(PlayerState state, EntityPlayerMP victim, DamageSource source) {
        if (state == null || state.attacks.isEmpty()) return null;

        String wantedType = sourceType(source);
        String wantedImmediate = entityClass(sourceImmediate(source));

        for (int i = state.attacks.size() - 1; i >= 0; i--) {
            AttackContext context = state.attacks.get(i);

            if (victim.field_70173_aa - context.tick > 2) {
                state.attacks.remove(i);
                continue;
            }

            if (equalsString(wantedType, context.sourceType)
                    && equalsString(wantedImmediate, context.immediateClass)) {
                for (int j = i; j >= 0; j--) {
                    AttackContext old = state.attacks.get(j);
                    if (victim.field_70173_aa - old.tick <= 2
                            && equalsString(wantedType, old.sourceType)
                            && equalsString(wantedImmediate, old.immediateClass)) {
                        state.attacks.remove(j);
                    }
                }

                return context;
            }
        }

        return null;
    }

    /**
     * A hit counts as destination when the direct entity's class, or the class of the item held by
     * an attacking player, falls under the checked package prefix.
     */
    private static boolean isDestinationAttack(DamageSource source) {
        Entity immediate = sourceImmediate(source);

        if (isDestinationClass(immediate)) return true;

        Entity attacker = sourceAttacker(source);
        if (attacker instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) attacker;
            ItemStack held = player.func_70694_bm();

            if (held != null) {
                Item item = held.func_77973_b();
                if (item != null && isDestinationClassName(item.getClass().getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isDestinationClass(Object object) {
        return object != null && isDestinationClassName(object.getClass().getName());
    }

    private static boolean isDestinationClassName(String name) {
        return name != null && name.startsWith("narutodestination.");
    }

    /**
     * The source wrappers return null, or "null" and "?" for the type, instead of throwing; those
     * strings still take part in matching in findContext.
     */
    private static Entity sourceAttacker(DamageSource source) {
        if (source == null) return null;
        try {
            return source.func_76346_g();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Entity sourceImmediate(DamageSource source) {
        if (source == null) return null;
        try {
            return source.func_76364_f();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String sourceType(DamageSource source) {
        if (source == null) return "null";
        try {
            String type = source.func_76355_l();
            return type == null ? "null" : type;
        } catch (Throwable ignored) {
            return "?";
        }
    }

    private static String entityClass(Entity entity) {
        return entity == null ? "null" : entity.getClass().getName();
    }

    private static boolean equalsString(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Zero for nonpositive input, otherwise damage × bodyMax / sourceMax; for example, 5 against
     * max 20 with body max 1000 gives 250.0.
     */
    private static double proportionalDamageExact(float sourceDamage, float sourceMaximum, int bodyMaximum) {
        if (sourceDamage <= 0.0F || sourceMaximum <= 0.0F || bodyMaximum <= 0) return 0.0D;
        return sourceDamage * ((double) bodyMaximum / (double) sourceMaximum);
    }

    /**
     * Floors with the same epsilon as the heal path and saturates at Integer.MAX_VALUE, so a huge
     * carry does not wrap around in the int cast.
     */
    private static int wholeCost(double accumulated) {
        if (accumulated <= 0.0D) return 0;
        if (accumulated >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) Math.floor(accumulated + 0.000000001D);
    }

    /**
     * Builds a fresh JRMCore wrapper on every call. It reads the current body and a maximum
     * computed from race, class, power type and attributes. Exceptions propagate, and each caller
     * catches them.
     */
    private static BodySnapshot readBody(EntityPlayerMP player) {
        JGPlayerMP jrm = new JGPlayerMP(player);
        jrm.connectBaseNBT();

        int[] attributes = jrm.getAttributes();

        BodySnapshot out = new BodySnapshot();
        out.current = jrm.getHealth();
        out.maximum = jrm.getHealthMax(jrm.getRace(), jrm.getClassID(), jrm.getPowerType(), attributes);
        return out;
    }

    /**
     * Negative values are clamped to zero before the body key is written.
     */
    private static void setBody(EntityPlayerMP player, int value) {
        JRMCoreH.setInt(Math.max(0, value), player, "jrmcBdy");
    }

    /**
     * Removes the player from both maps, so later events for them skip the bridge until enable is
     * called again. Then prints the root cause and full stack trace to stderr.
     */
    private static void autoDisable(EntityPlayerMP player, Throwable error) {
        if (player != null) {
            ENABLED.remove(player.func_110124_au());
            STATES.remove(player.func_110124_au());
        }

        System.err.println("[VelbeNix] R19.5 Health Bridge auto-disabled"
                + (player == null ? "" : " player=" + player.func_70005_c_())
                + " error=" + shortError(error));

        if (error != null) {
            error.printStackTrace();
        }
    }

    /**
     * Follows the cause chain to the deepest cause, stopping at a self-cause, and formats its
     * simple class name with the message if there is one.
     */
    private static String shortError(Throwable error) {
        if (error == null) return "unknown";

        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }

        String message = root.getMessage();
        return root.getClass().getSimpleName() + (message == null ? "" : (": " + message));
    }

    /**
     * Outcome of enable: ok plus either "enabled" or an error text.
     */
    public static final class Result {
        public boolean ok;
        public String message;
    }

    /**
     * Filled by status; the numeric fields stay zero when the body read fails.
     */
    public static final class Status {
        public boolean enabled;
        public String error;
        public int body;
        public int maxBody;
        public float legacyHealth;
        public float legacyMaxHealth;
    }

    /**
     * Current body and computed maximum, read together by readBody.
     */
    private static final class BodySnapshot {
        int current;
        int maximum;
    }

    /**
     * One attack recorded by onAttack, kept until onHurt matches it or it ages past two ticks.
     */
    private static final class AttackContext {
        int tick;
        float rawAmount;
        float legacyMaxHealth;
        int preBody;
        int maxBody;
        boolean destination;
        String sourceType;
        String immediateClass;
    }

    /**
     * Mutable per-player tracking shared by all handlers.
     */
    private static final class PlayerState {
        final List<AttackContext> attacks = new ArrayList<AttackContext>();

        /**
         * Leftover fractional body cost for destination hits and for bypassed vanilla damage,
         * tracked separately; both survive respawn.
         */
        double destinationCarry;
        double bypassCarry;
        boolean wasBodyZero;
        /**
         * -1 values mean "not observed yet"; captureExternalHealing skips while they remain.
         */
        int lastMirroredBody = -1;
        int lastMirroredMaxBody = -1;
        float lastMirroredLegacy = -1.0F;
        double externalHealCarry;
        float lastObservedLegacy = -1.0F;
        float lastObservedLegacyMax = -1.0F;
        /**
         * Death lifecycle: pending after scheduling, in-progress only during the terminal damage
         * call, and committed from then until respawn.
         */
        boolean pendingTerminalDeath;
        int pendingTerminalDeathTick;
        String pendingTerminalDeathReason;
        boolean terminalDeathInProgress;
        boolean terminalDeathCommitted;
        /**
         * Tick count before which the tick handler does nothing after a respawn.
         */
        int respawnGraceUntilTick;
    }
}
