/*
 * Audits damage taken by opted-in server players. A highest-priority attack listener classifies
 * each hit by the classes of its damage source, attacker, immediate entity and held item, and by
 * per-attacker NarutoC traces fed in through the note methods. Each counted hit arms one pending
 * preview per victim, holding the JRM body before the hit and, for Destination hits, a body loss
 * scaled from the hit's share of vanilla max health. A caller may claim that preview within three
 * ticks, and a lowest-priority hurt listener later consumes it, compares the observed body drop
 * with the expectation and updates counters. Per-player state lives in static maps keyed by UUID,
 * and status copies the counters out.
 */
package com.velbenix.gameplay.combat;

import JinRyuu.JRMCore.server.JGPlayerMP;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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
 * Combat normalizer.
 *
 * <p>For players with the audit enabled, every incoming attack is classified by origin:
 *
 * <ul>
 *   <li><b>DESTINATION</b>: attacker, immediate entity, or held item class starts with
 *       {@code narutodestination.}.</li>
 *   <li><b>OTHER (CustomNPCs)</b>: source, immediate, or attacker class starts with
 *       {@code noppes.npcs.}.</li>
 *   <li><b>NARUTO_C</b>: explicit {@code JinRyuu.NarutoC.} classes, JRM energy attacks
 *       while NarutoC is loaded, or damage correlated with a recent NarutoC native
 *       technique or hand-seal state of the attacking player.</li>
 *   <li><b>JRMCORE</b>: classes starting with {@code JinRyuu.JRMCore.}.</li>
 *   <li><b>VANILLA</b>: player attackers and common vanilla damage types.</li>
 *   <li><b>OTHER</b>: anything else.</li>
 * </ul>
 *
 * <p>Each counted attack arms a preview that is compared against the observed JRM body
 * change in the hurt event. When destination authority is enabled, callers may claim the
 * previewed Destination candidate body.
 */
public final class CDCombatNormalizer {

    private static final CDCombatNormalizer INSTANCE = new CDCombatNormalizer();

    /**
     * UUIDs of players whose incoming attacks are audited; both listeners and the authority
     * methods return early for players not in this set.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * UUIDs with Destination authority switched on. Membership only counts while the UUID is also
     * in ENABLED, because isDestinationAuthorityEnabled checks both, and enable and disable both
     * remove the UUID.
     */
    private static final Set<UUID> DESTINATION_AUTHORITY_ENABLED = new HashSet<UUID>();
    /**
     * Per-player counters, the one pending preview and the last-attack fingerprint used for
     * same-tick duplicate suppression. Entries are created lazily by the listeners and authority
     * methods, replaced by enable and kept by disable.
     */
    private static final Map<UUID, AuditState> STATES = new HashMap<UUID, AuditState>();
    /**
     * NarutoC traces keyed by the attacking player's UUID. They are recorded for any player,
     * audited or not, because classify looks up the attacker's trace rather than the victim's.
     * This map is concurrent and the trace fields are volatile, unlike STATES.
     */
    private static final Map<UUID, NarutoCTrace> NARUTO_C_TRACES = new ConcurrentHashMap<UUID, NarutoCTrace>();
    /** Ticks after a NC native technique that a damage event is considered correlated. */
    private static final long NC_NATIVE_WINDOW_TICKS = 40L;
    /**
     * Maximum age in ticks of the last client-state snapshot for an attack to count as
     * NC_ACTIVE_HAND_STATE. For example, a snapshot at tick 500 still matches an attack at 520 but
     * not one at 521.
     */
    private static final long NC_HAND_STATE_FRESH_TICKS = 20L;
    /**
     * Window after lastCompletedHandTick in which one attack tick may still be attributed to a
     * completed hand technique as RECENT_NC_HAND_TECH.
     */
    private static final long NC_HAND_GRACE_TICKS = 60L;
    /**
     * Set by the first register call; later calls return without touching the event bus.
     */
    private static boolean registered = false;

    private CDCombatNormalizer() {}

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        System.out.println("[VelbeNix] R19.12 Combat Normalizer registered (Destination authority router available, authority OFF by default).");
    }

    /**
     * True only for a non-null player whose UUID is in ENABLED.
     */
    public static boolean isEnabled(EntityPlayerMP player) {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * Turns the audit on with a fresh AuditState, so all earlier counters and any pending preview
     * are dropped. Destination authority is always reset to off and must be switched on afterwards
     * with setDestinationAuthority.
     */
    public static void enable(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        UUID id = player.func_110124_au();
        ENABLED.add(id);
        DESTINATION_AUTHORITY_ENABLED.remove(id);
        STATES.put(id, new AuditState());
        System.out.println("[VelbeNix] R19.12 COMBAT AUDIT ENABLED player=" + player.func_70005_c_()
                + " destinationAuthority=false");
    }

    /**
     * Stops auditing and clears authority but keeps the counters, so status still reports them.
     * Only the pending preview is dropped, so a later hurt event cannot consume it. Enabling again
     * replaces the whole state.
     */
    public static void disable(EntityPlayerMP player) {
        if (player == null) {
            return;
        }
        UUID id = player.func_110124_au();
        ENABLED.remove(id);
        DESTINATION_AUTHORITY_ENABLED.remove(id);
        AuditState state = STATES.get(id);
        if (state != null) {
            state.pendingPreview = null;
        }
        System.out.println("[VelbeNix] R19.12 COMBAT AUDIT DISABLED player=" + player.func_70005_c_()
                + " destinationAuthority=false");
    }

    /**
     * Authority takes effect only while the audit is enabled as well.
     */
    public static boolean isDestinationAuthorityEnabled(EntityPlayerMP player) {
        return player != null && isEnabled(player) && DESTINATION_AUTHORITY_ENABLED.contains(player.func_110124_au());
    }

    /**
     * Returns false for a null player, or when asked to enable authority while the audit is off;
     * disabling is accepted even for unaudited players. Every accepted call discards the pending
     * preview, so a preview armed under the old setting is neither claimed nor compared under the
     * new one.
     */
    public static boolean setDestinationAuthority(EntityPlayerMP player, boolean enabled) {
        if (player == null) {
            return false;
        }
        UUID id = player.func_110124_au();
        if (enabled && !isEnabled(player)) {
            return false;
        }
        AuditState state = STATES.get(id);
        // Missing state is created only for audited players; disabling authority for an unaudited
        // player leaves STATES untouched.
        if (state == null && isEnabled(player)) {
            state = new AuditState();
            STATES.put(id, state);
        }
        if (state != null) {
            state.pendingPreview = null;
        }
        if (enabled) {
            DESTINATION_AUTHORITY_ENABLED.add(id);
        } else {
            DESTINATION_AUTHORITY_ENABLED.remove(id);
        }
        System.out.println("[VelbeNix] R19.12 DESTINATION AUTHORITY " + (enabled ? "ENABLED" : "DISABLED")
                + " player=" + player.func_70005_c_());
        return true;
    }

    /**
     * Returns the JRM body loss to apply for a Destination hit, or NaN when the caller must fall
     * back to its own handling. The arguments must match the preview that onAttack armed for this
     * hit. The preview stays in place, so onHurtAuthorityPreview still compares the outcome
     * against the returned value.
     */
    public static double claimDestinationAuthority(EntityPlayerMP player, float rawAmount,
                                                   float legacyMaxHealth, int maxBody) {
        if (!isDestinationAuthorityEnabled(player)) {
            return Double.NaN;
        }
        AuditState state = STATES.get(player.func_110124_au());
        if (state == null || state.pendingPreview == null) {
            return Double.NaN;
        }
        PendingPreview pending = state.pendingPreview;
        long nowTick = worldTick(player);
        // Age since the attack, clamped at zero; if a tick read failed and returned -1, a negative
        // difference becomes 0.
        long age = Math.max(0L, nowTick - pending.attackTick);
        // Each tolerance is relative with a floor. For raw 4.0 the relative part is 0.000004, so
        // the 0.001 floor applies; for raw 5000 it is 0.005.
        double rawTolerance = Math.max(0.001, Math.abs(pending.raw) * 0.000001);
        double legacyTolerance = Math.max(0.001, Math.abs(pending.legacyMax) * 0.000001);
        // Every condition must hold: a Destination preview with a computed expectation and JRM
        // data, at most three ticks old, with the same raw amount, legacy max health and exact max
        // body as when it was armed. Any mismatch is treated as the preview not belonging to this
        // call.
        boolean compatible = pending.origin == Origin.DESTINATION
                && pending.route == AuthorityRoute.DESTINATION_PERCENT_TO_JRM
                && pending.expectedAvailable
                && pending.candidateBody >= 0.0D
                && pending.jrmAvailable
                && age <= 3L
                && Math.abs(rawAmount - pending.raw) <= rawTolerance
                && Math.abs(legacyMaxHealth - pending.legacyMax) <= legacyTolerance
                && maxBody == pending.maxBody;
        if (!compatible) {
            return Double.NaN;
        }
        double originalCandidateBody = pending.candidateBody;
        double authorityRaw = rawAmount;
        // These defaults describe the unscaled path, used when the scaling preview returns nothing
        // usable.
        String scalingPath = "ORIGINAL_RAW_FALLBACK";
        // Asks the Destination stat-scaling preview for a scaled raw amount for this player. Only
        // a non-null claim with a finite, non-negative candidateRaw replaces the original raw.
        CDDestinationJrmStatScalingPreview.AuthorityScaleClaim scaleClaim =
                CDDestinationJrmStatScalingPreview.claimAuthorityCandidate(player, rawAmount);
        if (scaleClaim != null
                && scaleClaim.candidateRaw >= 0.0D
                && !Double.isNaN(scaleClaim.candidateRaw)
                && !Double.isInfinite(scaleClaim.candidateRaw)) {
            authorityRaw = scaleClaim.candidateRaw;
            scalingPath = "R19_16_EFFECTIVE_ATTRIBUTE";
            // Recomputes the body with the same percent mapping as onAttack: scaled raw 6 against
            // legacy max 20 and max body 5000 gives 1500. expectedBody is then capped by the
            // pre-hit body, e.g. min(1500, 900) = 900. Because pending is changed in place, the
            // later hurt comparison checks against this scaled expectation.
            pending.candidateBody = (authorityRaw / legacyMaxHealth) * maxBody;
            pending.expectedBody = Math.min(pending.candidateBody, Math.max(0, pending.preBody));
            pending.expectedAvailable = true;
        }
        // Marks the preview as claimed for the result log; this counter tracks successful claims,
        // and fallbacks are counted separately.
        pending.authorityClaimed = true;
        state.authorityDestinationClaims++;
        System.out.println("[VelbeNix] R19.16 DESTINATION AUTHORITY CLAIM player=" + player.func_70005_c_()
                + " rawOriginal=" + rawAmount
                + " rawAuthority=" + format(authorityRaw)
                + " scalingPath=" + scalingPath
                + " scaleKind=" + (scaleClaim == null ? "UNSUPPORTED_OR_MISSING" : safe(scaleClaim.kind))
                + " scaleMethod=" + (scaleClaim == null ? "ORIGINAL_RAW" : safe(scaleClaim.method))
                + " scaleMultiplier=" + (scaleClaim == null ? "1.000000" : format(scaleClaim.multiplier))
                + " hurtApplied=" + (scaleClaim != null && scaleClaim.hurtApplied)
                + " legacyMax=" + legacyMaxHealth
                + " maxBody=" + maxBody
                + " originalCandidateBody=" + format(originalCandidateBody)
                + " candidateBody=" + format(pending.candidateBody)
                + " expectedBody=" + format(pending.expectedBody)
                + " attackTick=" + pending.attackTick
                + " claimTick=" + nowTick
                + " age=" + age);
        // Returns the candidate, possibly rescaled, not expectedBody, so the value is not capped
        // by the victim's remaining body.
        return pending.candidateBody;
    }

    /**
     * Counts and logs a caller's fallback decision. It is ignored unless authority is in effect,
     * and it leaves the pending preview alone.
     */
    public static void noteDestinationAuthorityFallback(EntityPlayerMP player, float rawAmount,
                                                        float legacyMaxHealth, int maxBody,
                                                        String reason) {
        if (!isDestinationAuthorityEnabled(player)) {
            return;
        }
        AuditState state = STATES.get(player.func_110124_au());
        if (state == null) {
            state = new AuditState();
            STATES.put(player.func_110124_au(), state);
        }
        state.authorityDestinationFallbacks++;
        System.out.println("[VelbeNix] R19.12 DESTINATION AUTHORITY FALLBACK player=" + player.func_70005_c_()
                + " raw=" + rawAmount
                + " legacyMax=" + legacyMaxHealth
                + " maxBody=" + maxBody
                + " reason=" + safe(reason));
    }


    /**
     * Records a NarutoC native technique observation for the player. Allowed techniques
     * stamp the tick used to correlate subsequent damage events.
     */

    public static void noteNarutoCNativeTechnique(EntityPlayerMP player,
                                                  byte slot, int cost, int currentEnergy,
                                                  String technique, boolean nativeAllowed) {
        // Every observation, allowed or not, overwrites the trace fields. Only allowed ones move
        // lastNativeAllowedTick, which classify uses as the start of the native correlation
        // window.
        if (player == null) {
            return;
        }
        NarutoCTrace trace = traceFor(player);
        trace.lastNativeObservedTick = worldTick(player);
        // A later disallowed observation clears this flag, which stops RECENT_NC_NATIVE_TECH
        // correlation even while the last allowed tick is still inside the window.
        trace.lastNativeAllowed = nativeAllowed;
        trace.lastNativeSlot = slot;
        trace.lastNativeCost = cost;
        trace.lastNativeCurrent = currentEnergy;
        trace.lastNativeTechnique = technique == null ? "" : technique;
        if (nativeAllowed) {
            trace.lastNativeAllowedTick = trace.lastNativeObservedTick;
            System.out.println("[VelbeNix] R19.12 NC EXECUTION TRACE player=" + player.func_70005_c_()
                    + " tick=" + trace.lastNativeAllowedTick
                    + " slot=" + slot
                    + " cost=" + cost
                    + " current=" + currentEnergy
                    + " tech=" + safe(trace.lastNativeTechnique));
        }
    }

    /**
     * Records the current NarutoC client-state snapshot. The player counts as having an
     * active hand technique while jutsu mode, jutsu, or hand seals are set; a set jutsu
     * marks the hand session as completed.
     */

    public static void noteNarutoCClientState(EntityPlayerMP player,
                                              int jutsuMode, int jutsu, String handSeals) {
        if (player == null) {
            return;
        }
        NarutoCTrace trace = traceFor(player);
        // The previous activity and completion flags are captured before the update so the
        // transitions below can be detected.
        boolean wasActive = trace.clientTechniqueActive;
        boolean sessionHadCompletedJutsu = trace.currentHandSessionCompleted;
        trace.lastClientStateTick = worldTick(player);
        trace.jutsuMode = jutsuMode;
        trace.jutsu = jutsu;
        trace.handSeals = handSeals == null ? "" : handSeals;
        // Any non-zero mode, non-zero jutsu or non-empty seal string counts as active; all zeros
        // with empty seals is idle.
        trace.clientTechniqueActive = jutsuMode != 0 || jutsu != 0 || trace.handSeals.length() > 0;
        // Going from idle to active starts a new hand session that has not completed a jutsu yet.
        if (!wasActive && trace.clientTechniqueActive) {
            trace.currentHandSessionCompleted = false;
        }
        if (trace.clientTechniqueActive) {
            trace.lastActiveClientTick = trace.lastClientStateTick;
            // A non-zero jutsu marks a completion. The completed values are saved and the
            // consumption marker reset, so the next qualifying attack within NC_HAND_GRACE_TICKS
            // can use them. Repeated snapshots with the jutsu set keep refreshing the tick.
            if (jutsu != 0) {
                trace.lastCompletedHandTick = trace.lastClientStateTick;
                trace.lastCompletedJutsuMode = jutsuMode;
                trace.lastCompletedJutsu = jutsu;
                trace.lastCompletedHandSeals = trace.handSeals;
                trace.lastHandConsumedAttackTick = Long.MIN_VALUE;
                trace.currentHandSessionCompleted = true;
            }
        } else if (wasActive && sessionHadCompletedJutsu && trace.lastCompletedJutsu != 0) {
            trace.lastCompletedHandTick = trace.lastClientStateTick;
            trace.lastHandConsumedAttackTick = Long.MIN_VALUE;
            trace.currentHandSessionCompleted = false;
        }
    }

    /**
     * Gets or creates the attacker-side trace. If two threads create one at once, putIfAbsent
     * keeps the instance stored first, so both callers write to the same object.
     */
    private static NarutoCTrace traceFor(EntityPlayerMP player) {
        UUID id = player.func_110124_au();
        NarutoCTrace trace = NARUTO_C_TRACES.get(id);
        if (trace == null) {
            NarutoCTrace created = new NarutoCTrace();
            NarutoCTrace previous = NARUTO_C_TRACES.putIfAbsent(id, created);
            trace = previous == null ? created : previous;
        }
        return trace;
    }

    /**
     * Copies the counters into a new public snapshot. A null player yields all false and zero, and
     * an enabled player without state yields zero counters.
     */
    public static Status status(EntityPlayerMP player) {
        Status out = new Status();
        out.enabled = isEnabled(player);
        out.destinationAuthorityEnabled = isDestinationAuthorityEnabled(player);
        if (player == null) {
            return out;
        }
        AuditState state = STATES.get(player.func_110124_au());
        if (state != null) {
            out.total = state.total;
            out.destination = state.destination;
            out.narutoC = state.narutoC;
            out.jrmCore = state.jrmCore;
            out.vanilla = state.vanilla;
            out.other = state.other;
            out.duplicates = state.duplicates;
            out.auxiliary = state.auxiliary;
            out.ncNativeCorrelated = state.ncNativeCorrelated;
            out.ncHandCorrelated = state.ncHandCorrelated;
            out.previewTotal = state.previewTotal;
            out.previewDestination = state.previewDestination;
            out.previewNative = state.previewNative;
            out.previewObserveOnly = state.previewObserveOnly;
            out.previewDestinationMatch = state.previewDestinationMatch;
            out.previewDestinationMismatch = state.previewDestinationMismatch;
            out.previewStale = state.previewStale;
            out.authorityDestinationClaims = state.authorityDestinationClaims;
            out.authorityDestinationFallbacks = state.authorityDestinationFallbacks;
        }
        return out;
    }

    /**
     * Highest priority runs this early in the attack event. Because receiveCanceled is not set, an
     * event already canceled when this handler is reached is skipped.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttack(LivingAttackEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim)) {
            return;
        }
        DamageSource source = event.source;
        long worldTick = worldTick(victim);
        SourceContext context = classify(source, worldTick);
        float raw = event.ammount;
        AuditState state = STATES.get(victim.func_110124_au());
        if (state == null) {
            state = new AuditState();
            STATES.put(victim.func_110124_au(), state);
        }
        // The fingerprint covers victim entity id, origin, exact float bits of raw, source type
        // and class, and attacker and immediate ids.
        String fingerprint = buildFingerprint(victim, context, raw);
        // Only the last attack per victim is remembered, so a repeat is suppressed only in the
        // same tick with nothing different in between: A, A in one tick counts once, while A, B, A
        // counts A twice.
        if (state.lastAttackTick == worldTick && fingerprint.equals(state.lastAttackFingerprint)) {
            state.duplicates++;
            System.out.println("[VelbeNix] R19.12 DUPLICATE SUPPRESSED victim=" + victim.func_70005_c_()
                    + " origin=" + context.origin.name()
                    + " raw=" + raw
                    + " tick=" + worldTick
                    + " sourceType=" + context.sourceType
                    + " sourceClass=" + context.sourceClass
                    + " attackerId=" + entityId(context.attacker)
                    + " immediateId=" + entityId(context.immediate));
            return;
        }
        // Recorded before the auxiliary check, so a repeated auxiliary marker in the same tick is
        // counted as a duplicate, not as a second auxiliary.
        state.lastAttackTick = worldTick;
        state.lastAttackFingerprint = fingerprint;
        // Auxiliary markers are counted on their own and return before total, the origin counters
        // and preview arming, so they never replace a pending preview.
        if (isLikelyDestinationAuxiliaryMarker(context, raw)) {
            state.auxiliary++;
            System.out.println("[VelbeNix] R19.12 AUXILIARY DESTINATION MARKER victim=" + victim.func_70005_c_()
                    + " raw=" + raw
                    + " sourceType=" + context.sourceType
                    + " reason=" + context.reason
                    + " heldClass=" + context.heldClass
                    + " heldId=" + context.heldId);
            return;
        }
        // Read at attack time; the JRM body read here becomes preBody for the observed drop in the
        // hurt listener.
        ScaleSnapshot scale = readScale(victim);
        state.total++;
        incrementOrigin(state, context.origin);
        // The correlation counters are reached only through the attacker-trace branches of
        // classify; class-based NarutoC hits count only under narutoC.
        if ("RECENT_NC_NATIVE_TECH".equals(context.reason)) {
            state.ncNativeCorrelated++;
        } else if ("NC_ACTIVE_HAND_STATE".equals(context.reason) || "RECENT_NC_HAND_TECH".equals(context.reason)) {
            state.ncHandCorrelated++;
        }
        double ratio = 0.0D;
        double candidateBody = -1.0D;
        // Ratio is the hit's share of vanilla max health and stays 0 for a non-positive raw or an
        // unreadable max (-1). Example: raw 4 with max 20 gives 0.2, and a JRM max body of 5000
        // then gives a candidate of 1000.
        if (raw > 0.0F && scale.legacyMax > 0.0F) {
            ratio = (double) raw / scale.legacyMax;
        }
        // Only Destination hits get a candidate; -1 marks every other origin or missing data and
        // is logged as NATIVE_OR_UNDEFINED.
        if (context.origin == Origin.DESTINATION && ratio > 0.0D && scale.jrmMaxBody > 0) {
            candidateBody = ratio * scale.jrmMaxBody;
        }
        // The victim is always an EntityPlayerMP here, so pvp depends only on the attacker.
        boolean pvp = context.attacker instanceof EntityPlayer && victim instanceof EntityPlayer;
        // Arming comes after the duplicate and auxiliary returns, so those hits never displace the
        // preview of the counted hit.
        armAuthorityPreview(victim, state, context, raw, scale, candidateBody, worldTick);
        System.out.println("[VelbeNix] R19.12 COMBAT CANDIDATE victim=" + victim.func_70005_c_()
                + " origin=" + context.origin.name()
                + " reason=" + context.reason
                + " ncTraceAge=" + context.ncTraceAge
                + " ncTech=" + safe(context.ncTechnique)
                + " ncSlot=" + context.ncSlot
                + " ncJutsuMode=" + context.ncJutsuMode
                + " ncJutsu=" + context.ncJutsu
                + " ncHsp=" + safe(context.ncHandSeals)
                + " raw=" + raw
                + " legacyMax=" + scale.legacyMax
                + " ratio=" + format(ratio)
                + " ratioPct=" + format(ratio * 100.0D)
                + " candidateJrmBody=" + (candidateBody >= 0.0D ? format(candidateBody) : "NATIVE_OR_UNDEFINED")
                + " jrmBody=" + scale.jrmBody + "/" + scale.jrmMaxBody
                + " jrmAvailable=" + scale.jrmAvailable
                + " pvp=" + pvp
                + " sourceType=" + context.sourceType
                + " sourceClass=" + context.sourceClass
                + " attacker=" + entityClass(context.attacker)
                + " immediate=" + entityClass(context.immediate)
                + " attackerId=" + entityId(context.attacker)
                + " immediateId=" + entityId(context.immediate)
                + " heldClass=" + context.heldClass
                + " heldId=" + context.heldId
                + " projectile=" + safeProjectile(source)
                + " magic=" + safeMagic(source)
                + " fire=" + safeFire(source)
                + " unblockable=" + safeUnblockable(source)
                + " canceled=" + event.isCanceled());
    }

    /**
     * Replaces the victim's single pending preview with one for this hit. A preview still pending
     * means no hurt event consumed the previous one, so it is counted as stale, logged and
     * dropped.
     */
    private static void armAuthorityPreview(EntityPlayerMP victim,
                                            AuditState state,
                                            SourceContext context,
                                            float raw,
                                            ScaleSnapshot scale,
                                            double candidateBody,
                                            long attackTick) {
        if (victim == null || state == null || context == null) {
            return;
        }
        if (state.pendingPreview != null) {
            state.previewStale++;
            logStalePreview(victim, state.pendingPreview, attackTick);
        }
        // Fields not set below keep their defaults: expectedAvailable and authorityClaimed stay
        // false.
        PendingPreview pending = new PendingPreview();
        pending.attackTick = attackTick;
        pending.origin = context.origin;
        pending.route = authorityRouteFor(context.origin);
        pending.reason = context.reason;
        pending.raw = raw;
        pending.legacyMax = scale.legacyMax;
        pending.preBody = scale.jrmBody;
        pending.maxBody = scale.jrmMaxBody;
        pending.jrmAvailable = scale.jrmAvailable;
        pending.candidateBody = candidateBody;
        // An expectation exists only on the Destination route with a candidate, readable JRM data
        // and a positive max body. The loss cannot exceed what the victim has: a candidate of 1000
        // with a pre-hit body of 600 expects 600, and a negative pre-hit body is treated as 0.
        if (pending.route == AuthorityRoute.DESTINATION_PERCENT_TO_JRM
                && candidateBody >= 0.0D
                && scale.jrmAvailable
                && scale.jrmMaxBody > 0) {
            pending.expectedBody = Math.min(candidateBody, Math.max(0, scale.jrmBody));
            pending.expectedAvailable = true;
        }
        state.pendingPreview = pending;
        state.previewTotal++;
        // Exactly one route counter moves for each armed preview, so previewTotal equals the sum
        // of the three.
        if (pending.route == AuthorityRoute.DESTINATION_PERCENT_TO_JRM) {
            state.previewDestination++;
        } else if (pending.route == AuthorityRoute.NATIVE_JRM_PASSTHROUGH) {
            state.previewNative++;
        } else {
            state.previewObserveOnly++;
        }
        System.out.println("[VelbeNix] R19.12 AUTHORITY PREVIEW ARM victim=" + victim.func_70005_c_()
                + " origin=" + context.origin.name()
                + " route=" + pending.route.name()
                + " reason=" + context.reason
                + " raw=" + raw
                + " preBody=" + scale.jrmBody
                + " maxBody=" + scale.jrmMaxBody
                + " candidateBody=" + (candidateBody >= 0.0D ? format(candidateBody) : "NATIVE_OR_UNDEFINED")
                + " expectedBody=" + (pending.expectedAvailable ? format(pending.expectedBody) : (pending.route == AuthorityRoute.NATIVE_JRM_PASSTHROUGH ? "NATIVE_JRM" : "OBSERVE_ONLY"))
                + " attackTick=" + attackTick);
    }

    /**
     * Lowest priority with receiveCanceled runs after the other handlers of this hurt event,
     * including canceled events, so the body after the hit is read last. Each hurt event consumes
     * the pending preview whether or not a comparison happens.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHurtAuthorityPreview(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) {
            return;
        }
        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim)) {
            return;
        }
        AuditState state = STATES.get(victim.func_110124_au());
        if (state == null || state.pendingPreview == null) {
            return;
        }
        PendingPreview pending = state.pendingPreview;
        // Cleared before anything else, so a preview is compared at most once.
        state.pendingPreview = null;
        ScaleSnapshot post = readScale(victim);
        int observedBody = 0;
        // Without JRM data at both reads the drop stays 0. The drop is clamped at 0, so healing
        // between the two reads shows as no loss.
        if (pending.jrmAvailable && post.jrmAvailable) {
            observedBody = Math.max(0, pending.preBody - post.jrmBody);
        }
        boolean compared = false;
        boolean match = false;
        double error = 0.0D;
        double tolerance = 0.0D;
        // Only Destination previews with an expectation are compared. Tolerance is 2 body points
        // or 0.2 percent of the expectation, whichever is larger: expected 600 allows 2, expected
        // 5000 allows 10.
        if (pending.route == AuthorityRoute.DESTINATION_PERCENT_TO_JRM
                && pending.expectedAvailable
                && pending.jrmAvailable
                && post.jrmAvailable) {
            compared = true;
            error = observedBody - pending.expectedBody;
            tolerance = Math.max(2.0D, pending.expectedBody * 0.002D);
            match = Math.abs(error) <= tolerance;
            if (match) {
                state.previewDestinationMatch++;
            } else {
                state.previewDestinationMismatch++;
            }
        }
        long hurtTick = worldTick(victim);
        System.out.println("[VelbeNix] R19.12 AUTHORITY RESULT victim=" + victim.func_70005_c_()
                + " origin=" + pending.origin.name()
                + " route=" + pending.route.name()
                + " reason=" + pending.reason
                + " raw=" + pending.raw
                + " preBody=" + pending.preBody
                + " postBody=" + post.jrmBody
                + " observedBody=" + observedBody
                + " expectedBody=" + (pending.expectedAvailable ? format(pending.expectedBody) : (pending.route == AuthorityRoute.NATIVE_JRM_PASSTHROUGH ? "NATIVE_JRM" : "OBSERVE_ONLY"))
                + " claimed=" + pending.authorityClaimed
                + " authorityEnabled=" + isDestinationAuthorityEnabled(victim)
                + " compared=" + compared
                + " match=" + (compared ? Boolean.toString(match) : "N/A")
                + " error=" + (compared ? format(error) : "N/A")
                + " tolerance=" + (compared ? format(tolerance) : "N/A")
                + " hurtAmount=" + event.ammount
                + " canceled=" + event.isCanceled()
                + " attackTick=" + pending.attackTick
                + " hurtTick=" + hurtTick
                + " tickAge=" + Math.max(0L, hurtTick - pending.attackTick));
    }

    /**
     * Destination hits go to the percent mapping; NarutoC, JRMCore and vanilla hits are left to
     * JRM; OTHER, including CustomNPC hits, is only observed.
     */
    private static AuthorityRoute authorityRouteFor(Origin origin) {
        if (origin == Origin.DESTINATION) {
            return AuthorityRoute.DESTINATION_PERCENT_TO_JRM;
        }
        if (origin == Origin.NARUTO_C || origin == Origin.JRMCORE || origin == Origin.VANILLA) {
            return AuthorityRoute.NATIVE_JRM_PASSTHROUGH;
        }
        return AuthorityRoute.OBSERVE_ONLY;
    }

    /**
     * Only logs; the caller counts the stale preview. Age is clamped at 0 when the tick read
     * failed.
     */
    private static void logStalePreview(EntityPlayerMP victim, PendingPreview pending, long nowTick) {
        if (victim == null || pending == null) {
            return;
        }
        System.out.println("[VelbeNix] R19.12 AUTHORITY PREVIEW STALE victim=" + victim.func_70005_c_()
                + " origin=" + pending.origin.name()
                + " route=" + pending.route.name()
                + " raw=" + pending.raw
                + " attackTick=" + pending.attackTick
                + " nowTick=" + nowTick
                + " age=" + Math.max(0L, nowTick - pending.attackTick));
    }

    /**
     * Exactly one origin counter moves per counted attack; any origin not listed lands in other.
     */
    private static void incrementOrigin(AuditState state, Origin origin) {
        if (origin == Origin.DESTINATION) {
            state.destination++;
        } else if (origin == Origin.NARUTO_C) {
            state.narutoC++;
        } else if (origin == Origin.JRMCORE) {
            state.jrmCore++;
        } else if (origin == Origin.VANILLA) {
            state.vanilla++;
        } else {
            state.other++;
        }
    }

    /**
     * Rules run in a fixed order and the first match wins: Destination classes beat CustomNPCs,
     * which beat NarutoC, which beats JRMCore. So a JRM energy entity with NarutoC loaded counts
     * as NarutoC, and a player holding a Destination item counts as Destination. Vanilla is the
     * fallback for player attackers and a fixed list of damage types.
     */
    private static SourceContext classify(DamageSource source, long eventTick) {
        SourceContext out = new SourceContext();
        out.sourceType = sourceType(source);
        out.sourceClass = sourceClass(source);
        out.attacker = sourceAttacker(source);
        out.immediate = sourceImmediate(source);
        out.heldClass = "none";
        out.heldId = "none";
        out.reason = "UNCLASSIFIED";
        String immediateClass = entityClass(out.immediate);
        String attackerClass = entityClass(out.attacker);
        // Only player attackers have their held item read, so held-item matches apply to players
        // only; a failed read leaves the held fields as none.
        ItemStack held = null;
        if (out.attacker instanceof EntityPlayer) {
            try {
                held = ((EntityPlayer) out.attacker).func_70694_bm();
            } catch (Throwable ignored) {}
        }
        if (held != null && held.func_77973_b() != null) {
            Item item = held.func_77973_b();
            out.heldClass = safe(item.getClass().getName());
            out.heldId = registryName(item);
        }
        // ——— DESTINATION ———
        if (isDestinationClassName(immediateClass) || isDestinationClassName(attackerClass)
                || isDestinationClassName(out.heldClass)) {
            out.origin = Origin.DESTINATION;
            out.reason = "DESTINATION_CLASS_OR_HELD";
            return out;
        }
        // ——— CustomNPCs ———
        if (isCustomNpcClassName(out.sourceClass) || isCustomNpcClassName(immediateClass)
                || isCustomNpcClassName(attackerClass)) {
            out.origin = Origin.OTHER;
            out.reason = "CUSTOM_NPC";
            return out;
        }
        // ——— NARUTO_C: explicit class names ———
        if (isNarutoCClassName(immediateClass) || isNarutoCClassName(attackerClass)
                || isNarutoCClassName(out.heldClass)) {
            out.origin = Origin.NARUTO_C;
            out.reason = "NARUTO_C_CLASS";
            fillNarutoCTrace(out, eventTick);
            return out;
        }
        // ——— NARUTO_C: JRM energy attack while NarutoC is loaded ———
        if (isNarutoCBackedJrmEnergy(out.sourceType, immediateClass)) {
            out.origin = Origin.NARUTO_C;
            out.reason = "JRM_ENERGY_WITH_NARUTO_C_LOADED";
            fillNarutoCTrace(out, eventTick);
            return out;
        }
        // ——— NARUTO_C: correlated with the attacker's recent technique / hand state ———
        if (out.attacker instanceof EntityPlayerMP) {
            EntityPlayerMP attackerPlayer = (EntityPlayerMP) out.attacker;
            NarutoCTrace trace = NARUTO_C_TRACES.get(attackerPlayer.func_110124_au());
            if (trace != null) {
                // Example: an allowed technique at tick 1000 and a hit at 1040 gives age 40,
                // inside the window; a hit at 1041 no longer correlates. An age of -1, from an
                // unset tick or a failed tick read, never matches.
                long nativeAge = ageTicks(eventTick, trace.lastNativeAllowedTick);
                if (trace.lastNativeAllowed && nativeAge >= 0L
                        && nativeAge <= NC_NATIVE_WINDOW_TICKS
                        && isNarutoCCorrelatableDamage(out)) {
                    out.origin = Origin.NARUTO_C;
                    out.reason = "RECENT_NC_NATIVE_TECH";
                    copyNarutoCTrace(out, trace, nativeAge);
                    return out;
                }
                long clientAge = ageTicks(eventTick, trace.lastClientStateTick);
                // Active hand state needs a fresh snapshot and a direct player-type hit by the
                // player; energy or explosion damage does not qualify here.
                if (trace.clientTechniqueActive && clientAge >= 0L
                        && clientAge <= NC_HAND_STATE_FRESH_TICKS
                        && isNarutoCHandDamage(out)) {
                    out.origin = Origin.NARUTO_C;
                    out.reason = "NC_ACTIVE_HAND_STATE";
                    copyNarutoCTrace(out, trace, clientAge);
                    return out;
                }
                long recentHandAge = ageTicks(eventTick, trace.lastCompletedHandTick);
                // A completed hand technique is consumed by the first attack tick that uses it.
                boolean recentHandAvailable = trace.lastCompletedJutsu != 0
                        && recentHandAge >= 0L
                        && recentHandAge <= NC_HAND_GRACE_TICKS
                        && (trace.lastHandConsumedAttackTick == Long.MIN_VALUE
                            || trace.lastHandConsumedAttackTick == eventTick);
                if (recentHandAvailable && isNarutoCHandDamage(out)) {
                    out.origin = Origin.NARUTO_C;
                    out.reason = "RECENT_NC_HAND_TECH";
                    copyRecentNarutoCHandTrace(out, trace, recentHandAge);
                    // Stamping the attack tick marks the technique as used; a new completion or a
                    // session release resets the marker to unused.
                    trace.lastHandConsumedAttackTick = eventTick;
                    return out;
                }
            }
        }
        // ——— JRM_CORE ———
        if (isJrmClassName(immediateClass) || isJrmClassName(attackerClass)
                || isJrmClassName(out.heldClass)) {
            out.origin = Origin.JRMCORE;
            out.reason = "JRMCORE_CLASS";
            return out;
        }
        // ——— VANILLA ———
        if (out.attacker instanceof EntityPlayer || "player".equals(out.sourceType)
                || "mob".equals(out.sourceType) || "fall".equals(out.sourceType)
                || "inFire".equals(out.sourceType) || "onFire".equals(out.sourceType)
                || "lava".equals(out.sourceType) || "drown".equals(out.sourceType)
                || "causeEnExplosion".equals(out.sourceType)) {
            out.origin = Origin.VANILLA;
            out.reason = "VANILLA_SOURCE";
            return out;
        }
        out.origin = Origin.OTHER;
        out.reason = "OTHER_SOURCE";
        return out;
    }

    /**
     * Native techniques correlate with explosion or energy damage, or with a player-type hit where
     * the immediate entity is the attacker itself.
     */
    private static boolean isNarutoCCorrelatableDamage(SourceContext context) {
        if (context == null) {
            return false;
        }
        if ("causeEnExplosion".equals(context.sourceType)
                || "EnergyAttack".equals(context.sourceType)) {
            return true;
        }
        return "player".equals(context.sourceType) && context.immediate == context.attacker;
    }

    /**
     * Stricter than the native check: only direct player-type hits by a player count as hand
     * damage.
     */
    private static boolean isNarutoCHandDamage(SourceContext context) {
        return context != null
                && "player".equals(context.sourceType)
                && context.attacker instanceof EntityPlayer
                && context.immediate == context.attacker;
    }

    /**
     * Adds trace details to class-matched NarutoC hits for logging; the origin is already decided.
     * The age prefers the native allowed tick and falls back to the client-state tick, and it
     * stays -1 when neither was recorded.
     */
    private static void fillNarutoCTrace(SourceContext context, long eventTick) {
        if (context == null || !(context.attacker instanceof EntityPlayerMP)) {
            return;
        }
        NarutoCTrace trace = NARUTO_C_TRACES.get(((EntityPlayerMP) context.attacker).func_110124_au());
        if (trace == null) {
            return;
        }
        long nativeAge = ageTicks(eventTick, trace.lastNativeAllowedTick);
        long clientAge = ageTicks(eventTick, trace.lastClientStateTick);
        long bestAge = nativeAge >= 0L ? nativeAge : clientAge;
        copyNarutoCTrace(context, trace, bestAge);
    }

    /**
     * Copies the live native and client fields; unlike copyRecentNarutoCHandTrace it reports the
     * current hand state, not the completed one.
     */
    private static void copyNarutoCTrace(SourceContext context, NarutoCTrace trace, long age) {
        context.ncTraceAge = age;
        context.ncTechnique = trace.lastNativeTechnique == null ? "" : trace.lastNativeTechnique;
        context.ncSlot = trace.lastNativeSlot;
        context.ncJutsuMode = trace.jutsuMode;
        context.ncJutsu = trace.jutsu;
        context.ncHandSeals = trace.handSeals == null ? "" : trace.handSeals;
    }

    /**
     * Recent hand correlations report the completed jutsu values, with an empty technique and slot
     * -1.
     */
    private static void copyRecentNarutoCHandTrace(SourceContext context, NarutoCTrace trace, long age) {
        context.ncTraceAge = age;
        context.ncTechnique = "";
        context.ncSlot = -1;
        context.ncJutsuMode = trace.lastCompletedJutsuMode;
        context.ncJutsu = trace.lastCompletedJutsu;
        context.ncHandSeals = trace.lastCompletedHandSeals == null ? "" : trace.lastCompletedHandSeals;
    }

    /**
     * Returns -1 when the current tick could not be read or the past tick was never set. A past
     * tick later than now also gives a negative age, and callers reject every negative age.
     */
    private static long ageTicks(long now, long before) {
        if (now < 0L || before == Long.MIN_VALUE) {
            return -1L;
        }
        return now - before;
    }

    /**
     * Counts as NarutoC-backed only when the type is EnergyAttack, the immediate entity is a
     * JRMCore energy attack class, and the NarutoC mod is loaded. If the loader check throws, the
     * mod is assumed loaded.
     */
    private static boolean isNarutoCBackedJrmEnergy(String type, String immediateClass) {
        if (!"EnergyAttack".equals(type)) {
            return false;
        }
        if (!isJrmEnergyAttackClassName(immediateClass)) {
            return false;
        }
        try {
            return Loader.isModLoaded("jinryuunarutoc");
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * A Destination hit is an auxiliary marker only when raw is in (0, 0.0011], the type is
     * player, a player attacker hit directly, and the held item is itself a Destination class.
     * Destination hits matched only by attacker or immediate class are never markers.
     */
    private static boolean isLikelyDestinationAuxiliaryMarker(SourceContext context, float raw) {
        if (context == null || context.origin != Origin.DESTINATION) {
            return false;
        }
        if (raw <= 0.0F || raw > 0.0011F) {
            return false;
        }
        if (!"player".equals(context.sourceType)) {
            return false;
        }
        if (!(context.attacker instanceof EntityPlayer)) {
            return false;
        }
        if (context.immediate != context.attacker) {
            return false;
        }
        return isDestinationClassName(context.heldClass);
    }

    /**
     * Float bits make the raw comparison exact, so 4.0 and 4.0000005 differ; entity ids are -1 for
     * missing entities.
     */
    private static String buildFingerprint(EntityPlayerMP victim, SourceContext context, float raw) {
        return victim.func_145782_y()
                + "|"
                + context.origin.name()
                + "|"
                + Float.floatToIntBits(raw)
                + "|"
                + context.sourceType
                + "|"
                + context.sourceClass
                + "|"
                + entityId(context.attacker)
                + "|"
                + entityId(context.immediate);
    }

    /**
     * Returns -1 if the tick cannot be read; ageTicks treats a negative current tick as unknown.
     */
    private static long worldTick(EntityPlayerMP player) {
        try {
            return player.field_70170_p.func_82737_E();
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    /**
     * Vanilla and JRM reads fail independently. A failed vanilla read sets both health values to
     * -1, which turns off the ratio in onAttack; a failed JRM read sets the body values to -1 with
     * jrmAvailable false. A new JGPlayerMP is built and connected on each call.
     */
    private static ScaleSnapshot readScale(EntityPlayerMP player) {
        ScaleSnapshot out = new ScaleSnapshot();
        try {
            out.legacyHealth = player.func_110143_aJ();
            out.legacyMax = player.func_110138_aP();
        } catch (Throwable error) {
            out.legacyHealth = -1.0F;
            out.legacyMax = -1.0F;
        }
        try {
            JGPlayerMP jrm = new JGPlayerMP(player);
            jrm.connectBaseNBT();
            out.jrmBody = jrm.getHealth();
            int[] attributes = jrm.getAttributes();
            out.jrmMaxBody = jrm.getHealthMax(jrm.getRace(), jrm.getClassID(), jrm.getPowerType(), attributes);
            out.jrmAvailable = true;
        } catch (Throwable error) {
            out.jrmAvailable = false;
            out.jrmError = error.getClass().getSimpleName();
            out.jrmBody = -1;
            out.jrmMaxBody = -1;
        }
        return out;
    }

    /**
     * Attacker and immediate lookups return null for a null source or any thrown error, so
     * classification continues with the entities missing.
     */
    private static Entity sourceAttacker(DamageSource source) {
        if (source == null) {
            return null;
        }
        try {
            return source.func_76346_g();
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Entity sourceImmediate(DamageSource source) {
        if (source == null) {
            return null;
        }
        try {
            return source.func_76364_f();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the literal null for a missing source or type, and ? if the lookup throws; neither
     * matches any type-based rule.
     */
    private static String sourceType(DamageSource source) {
        if (source == null) {
            return "null";
        }
        try {
            String type = source.func_76355_l();
            return type == null ? "null" : safe(type);
        } catch (Throwable ignored) {
            return "?";
        }
    }

    private static String sourceClass(DamageSource source) {
        return source == null ? "null" : safe(source.getClass().getName());
    }

    /**
     * These four flag readers only feed the candidate log and return false on a null source or an
     * error.
     */
    private static boolean safeProjectile(DamageSource source) {
        try {
            return source != null && source.func_76352_a();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeMagic(DamageSource source) {
        try {
            return source != null && source.func_82725_o();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeFire(DamageSource source) {
        try {
            return source != null && source.func_76347_k();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeUnblockable(DamageSource source) {
        try {
            return source != null && source.func_76363_c();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns none for a null item, and unknown when the registry lookup fails or gives null.
     */
    private static String registryName(Item item) {
        if (item == null) {
            return "none";
        }
        try {
            Object value = Item.field_150901_e.func_148750_c(item);
            return value == null ? "unknown" : safe(String.valueOf(value));
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    private static String entityClass(Entity entity) {
        return entity == null ? "null" : safe(entity.getClass().getName());
    }

    private static int entityId(Entity entity) {
        if (entity == null) {
            return -1;
        }
        try {
            return entity.func_145782_y();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * The origin tests are plain prefix checks on fully qualified class names, so every class
     * under the prefix, including subpackages, matches.
     */
    private static boolean isDestinationClassName(String name) {
        return name != null && name.startsWith("narutodestination.");
    }

    private static boolean isNarutoCClassName(String name) {
        return name != null && name.startsWith("JinRyuu.NarutoC.");
    }

    private static boolean isJrmClassName(String name) {
        return name != null && name.startsWith("JinRyuu.JRMCore.");
    }

    private static boolean isJrmEnergyAttackClassName(String name) {
        // Matches classes whose simple names start with EntityEnergyAtt in that package, a
        // narrower test than isJrmClassName.
        return name != null && name.startsWith("JinRyuu.JRMCore.entity.EntityEnergyAtt");
    }

    private static boolean isCustomNpcClassName(String name) {
        return name != null && name.startsWith("noppes.npcs.");
    }

    /**
     * Spaces and line breaks become underscores, so each logged value stays a single space-free
     * token on one line.
     */
    private static String safe(String value) {
        if (value == null) {
            return "null";
        }
        return value.replace(' ', '_').replace('\r', '_').replace('\n', '_');
    }

    /**
     * Six decimals with the US locale, so the decimal separator is a dot regardless of the
     * server's locale.
     */
    private static String format(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Result of classify for one attack. The defaults describe an unclassified hit with no NarutoC
     * data, and an ncTraceAge of -1 means no trace age was recorded.
     */
    private static final class SourceContext {
        Origin origin = Origin.OTHER;
        String reason = "UNCLASSIFIED";
        String sourceType = "null";
        String sourceClass = "null";
        Entity attacker;
        Entity immediate;
        String heldClass = "none";
        String heldId = "none";
        long ncTraceAge = -1L;
        String ncTechnique = "";
        int ncSlot = -1;
        int ncJutsuMode;
        int ncJutsu;
        String ncHandSeals = "";
    }

    /**
     * How the body loss of a hit is expected to be decided: by the Destination percent mapping, by
     * JRM itself, or not at all.
     */
    private enum AuthorityRoute {
        DESTINATION_PERCENT_TO_JRM,
        NATIVE_JRM_PASSTHROUGH,
        OBSERVE_ONLY
    }

    /**
     * Per-victim snapshot of the last counted attack, waiting for its hurt event. A candidateBody
     * of -1 means none, and a claim may rewrite candidateBody and expectedBody.
     */
    private static final class PendingPreview {
        long attackTick = Long.MIN_VALUE;
        Origin origin = Origin.OTHER;
        AuthorityRoute route = AuthorityRoute.OBSERVE_ONLY;
        String reason = "UNCLASSIFIED";
        float raw;
        float legacyMax;
        int preBody;
        int maxBody;
        boolean jrmAvailable;
        double candidateBody = -1.0D;
        boolean expectedAvailable;
        double expectedBody;
        boolean authorityClaimed;
    }

    /**
     * Latest NarutoC observations for one player as an attacker, written by the note methods and
     * read by classify; a tick of Long.MIN_VALUE means never recorded.
     */
    private static final class NarutoCTrace {
        volatile long lastNativeObservedTick = Long.MIN_VALUE;
        volatile long lastNativeAllowedTick = Long.MIN_VALUE;
        volatile boolean lastNativeAllowed;
        volatile int lastNativeSlot = -1;
        volatile int lastNativeCost;
        volatile int lastNativeCurrent;
        volatile String lastNativeTechnique = "";
        volatile long lastClientStateTick = Long.MIN_VALUE;
        volatile long lastActiveClientTick = Long.MIN_VALUE;
        volatile boolean clientTechniqueActive;
        volatile boolean currentHandSessionCompleted;
        volatile int jutsuMode;
        volatile int jutsu;
        volatile String handSeals = "";
        volatile long lastCompletedHandTick = Long.MIN_VALUE;
        volatile int lastCompletedJutsuMode;
        volatile int lastCompletedJutsu;
        volatile String lastCompletedHandSeals = "";
        volatile long lastHandConsumedAttackTick = Long.MIN_VALUE;
    }

    /**
     * Origins counted by incrementOrigin; CustomNPC hits are OTHER and are told apart only by the
     * reason CUSTOM_NPC.
     */
    private enum Origin {
        DESTINATION,
        NARUTO_C,
        JRMCORE,
        VANILLA,
        OTHER
    }

    /**
     * Health values read at one moment; -1 in any value means that read failed, and the JRM values
     * only hold meaning when jrmAvailable is true.
     */
    private static final class ScaleSnapshot {
        boolean jrmAvailable;
        String jrmError;
        int jrmBody;
        int jrmMaxBody;
        float legacyHealth;
        float legacyMax;
    }

    /**
     * Mutable per-player counters, the single pending preview, and the last attack's tick and
     * fingerprint used for duplicate checks.
     */
    private static final class AuditState {
        int total;
        int destination;
        int narutoC;
        int jrmCore;
        int vanilla;
        int other;
        int duplicates;
        int auxiliary;
        int ncNativeCorrelated;
        int ncHandCorrelated;
        int previewTotal;
        int previewDestination;
        int previewNative;
        int previewObserveOnly;
        int previewDestinationMatch;
        int previewDestinationMismatch;
        int previewStale;
        int authorityDestinationClaims;
        int authorityDestinationFallbacks;
        PendingPreview pendingPreview;
        long lastAttackTick = Long.MIN_VALUE;
        String lastAttackFingerprint = "";
    }

    /**
     * Public copy of the AuditState counters returned by status; it holds no reference to the live
     * state.
     */
    public static final class Status {
        public boolean enabled;
        public boolean destinationAuthorityEnabled;
        public int total;
        public int destination;
        public int narutoC;
        public int jrmCore;
        public int vanilla;
        public int other;
        public int duplicates;
        public int auxiliary;
        public int ncNativeCorrelated;
        public int ncHandCorrelated;
        public int previewTotal;
        public int previewDestination;
        public int previewNative;
        public int previewObserveOnly;
        public int previewDestinationMatch;
        public int previewDestinationMismatch;
        public int previewStale;
        public int authorityDestinationClaims;
        public int authorityDestinationFallbacks;
    }
}
