/*
 * Rescales Destination combat damage dealt by server players so that the native JRM effective
 * attribute takes the place of the matching Destination skill stat in the damage formula. WIL
 * replaces it for ninjutsu, and STR for taijutsu and kenjutsu. On an attack event a PhysicalTrace
 * records the damage Destination's own melee code would deal; on the following living-attack event
 * classify uses that trace or class names to pick a DamageKind, readStats gathers both stat
 * systems, and calculateFormulaPreview rebuilds the formula with the swapped stat to get a
 * candidate amount. armAuthorityScale stores the candidate per victim, and the hurt handlers or
 * claimAuthorityCandidate consume it within three ticks, scaling it by the ratio between the
 * attack amount and the current hurt amount. Shared state lives in three static HashMaps and the
 * registered flag.
 */
package com.velbenix.gameplay.combat;

import JinRyuu.JRMCore.JRMCoreH;

import com.velbenix.gameplay.progression.CDDestinationModeJrmAttributeBridge;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import narutodestination.Mathioks.Config.TaijutsuConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Final.JutsuItem;
import narutodestination.Mathioks.ModeMultiplierHandler;
import narutodestination.Mathioks.Weapons.NarutoSword;
import narutodestination.Mathioks.Weapons.OtherSwordsConfig;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/**
 * Destination damage scaling by effective JRM attributes.
 *
 * On attack, the Destination damage formula is recalculated with the native effective JRM
 * attribute in place of the relevant Destination stat, and the resulting candidate is armed
 * for the victim. On hurt, the incoming damage is rescaled to that candidate.
 */
public final class CDDestinationJrmStatScalingPreview {
    /**
     * The single listener object handed to the Forge event bus; its handler methods read and write
     * only the static maps below.
     */
    private static final CDDestinationJrmStatScalingPreview INSTANCE = new CDDestinationJrmStatScalingPreview();

    /**
     * Latest expected physical hit per attacker UUID, written by onAttackEntity and read by
     * classify; a new traced attack by the same player overwrites the previous trace, and classify
     * removes it once it matches or is older than two ticks.
     */
    private static final Map<UUID, PhysicalTrace> PHYSICAL_TRACES = new HashMap<UUID, PhysicalTrace>();
    /**
     * Per-attacker counters and last-seen values, created lazily by stateFor and copied out by
     * status(); claimAuthorityCandidate reads it directly and skips its counter when the attacker
     * has no entry.
     */
    private static final Map<UUID, PreviewState> STATES = new HashMap<UUID, PreviewState>();
    /**
     * Armed candidate per victim, keyed by victimKey as "dimension:entityId", so each victim holds
     * at most one pending scale and a newer armed or rejected attack on the same victim replaces
     * or clears it.
     */
    private static final Map<String, PendingAuthorityScale> PENDING_AUTHORITY = new HashMap<String, PendingAuthorityScale>();

    /**
     * Guards register() so the instance goes on the event bus once; later calls return before
     * registering again.
     */
    private static boolean registered;

    private CDDestinationJrmStatScalingPreview() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        System.out.println("[VelbeNix] R19.16 Destination Effective-Attribute Damage Authority registered (AUTO with R19.12 authority).");
        System.out.println("[VelbeNix] R20.3c Destination damage anti-double-scale ACTIVE source=JRM_NATIVE_EFFECTIVE_BEFORE_DESTINATION_MODE destinationModeAppliedOnce=true persistentWrite=false");
    }

    /**
     * Runs at HIGHEST priority on server-player attacks to record what Destination's own melee
     * code would deal. When a damage event from this attacker then reaches the same target within
     * two ticks, classify can recognise the hit as physical by its amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onAttackEntity(AttackEntityEvent event) {
        if (event == null || !(event.entityPlayer instanceof EntityPlayerMP) || event.target == null) {
            return;
        }
        EntityPlayerMP attacker = (EntityPlayerMP)event.entityPlayer;
        try {
            ItemStack held = attacker.func_71045_bC();
            ExtendedPlayer props = ExtendedPlayer.get(attacker);
            if (props == null) {
                return;
            }

            PhysicalTrace trace = null;
            // A null held item means a bare-handed hit; the passive taijutsu items listed in
            // isPassiveTaijutsuItem are treated the same way, with calculateDestinationTaijutsuRaw
            // as the expected amount.
            if (held == null || isPassiveTaijutsuItem(held.func_77973_b())) {
                trace = new PhysicalTrace(DamageKind.TAIJUTSU,
                    worldTick(attacker),
                    event.target.func_145782_y(),
                    calculateDestinationTaijutsuRaw(attacker, props),
                    held == null ? "DEST_TAI_BARE_HAND_HANDLER" : "DEST_TAI_PASSIVE_ITEM_HANDLER");
            } else if (isKenjutsuWeapon(held)) {
                // calculateDestinationKenjutsuRaw returns -1 when no sword handler covers the
                // item, so a negative value leaves trace null and any earlier trace for this
                // attacker stays in the map.
                double raw = calculateDestinationKenjutsuRaw(props, held);
                if (raw >= 0.0D) {
                    trace = new PhysicalTrace(DamageKind.KENJUTSU,
                        worldTick(attacker),
                        event.target.func_145782_y(),
                        raw,
                        "DEST_KEN_WEAPON_HANDLER");
                }
            }
            if (trace != null) {
                // Keyed by attacker only, so just the latest hit is remembered; the target id
                // stored inside is checked later by classify.
                PHYSICAL_TRACES.put(attacker.func_110124_au(), trace);
            }
        } catch (Throwable error) {
            // Any failure, such as missing JRM data or a reflection problem in Destination's code,
            // is logged with its root cause and swallowed, leaving the attack itself unchanged.
            System.err.println("[VelbeNix] R19.16 physical trace error player=" + attacker.func_70005_c_() + " error=" + shortError(error));
        }
    }

    /**
     * Runs at HIGHEST priority and also for events another listener already canceled. It never
     * cancels or edits the event; it only classifies the hit, computes the candidate amount and
     * arms it for the victim.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event == null || event.entityLiving == null || event.source == null) {
            return;
        }

        // The true source entity is preferred and the immediate entity is the fallback, so a hit
        // whose immediate entity is a server player still counts even when the true source is
        // something else.
        Entity sourceAttacker = event.source.func_76346_g();
        Entity immediate = event.source.func_76364_f();
        EntityPlayerMP attacker = null;
        if (sourceAttacker instanceof EntityPlayerMP) {
            attacker = (EntityPlayerMP)sourceAttacker;
        } else if (immediate instanceof EntityPlayerMP) {
            attacker = (EntityPlayerMP)immediate;
        }
        if (attacker == null) {
            return;
        }

        try {
            // A null classification means the hit matched no trace and no involved class belongs
            // to Destination, so the damage is left alone and any pending scale for this victim is
            // not touched.
            DamageClassification classification = classify(attacker, event.entityLiving, event.source, immediate, event.ammount);
            if (classification == null) {
                return;
            }

            PreviewState state = stateFor(attacker);
            long tick = worldTick(attacker);
            // The signature joins tick, victim id, kind, the exact float bits of the amount, the
            // immediate class and the damage type. Only the last signature per attacker is kept,
            // so just back-to-back identical events count as duplicates; they return before
            // arming, leaving the first event's pending entry in place.
            String signature = tick + "|" + event.entityLiving.func_145782_y() + "|" + classification.kind.name() + "|"
                + Float.floatToIntBits(event.ammount) + "|" + safeClass(immediate) + "|" + safe(event.source.func_76355_l());
            if (signature.equals(state.lastSignature)) {
                state.duplicates++;
                return;
            }
            state.lastSignature = signature;

            StatSnapshot stats = readStats(attacker);
            int relevantDestination;
            int relevantJrm;
            int relevantFormulaAttribute;
            // Picks the Destination stat, the JRM combat stat and the native effective attribute
            // for the kind: WIL for ninjutsu, and STR for taijutsu and for kenjutsu through the
            // else branch.
            if (classification.kind == DamageKind.NINJUTSU) {
                relevantDestination = stats.destNinjutsu;
                relevantJrm = stats.jrmWilCombatStat;
                relevantFormulaAttribute = stats.formulaWil;
                state.ninjutsu++;
            } else if (classification.kind == DamageKind.TAIJUTSU) {
                relevantDestination = stats.destTaijutsu;
                relevantJrm = stats.jrmStrCombatStat;
                relevantFormulaAttribute = stats.formulaStr;
                state.taijutsu++;
            } else {
                relevantDestination = stats.destKenjutsu;
                relevantJrm = stats.jrmStrCombatStat;
                relevantFormulaAttribute = stats.formulaStr;
                state.kenjutsu++;
            }

            state.total++;
            // Audit-only ratio of JRM combat stat to Destination stat, for example 300 over 150
            // gives 2.0. It is only logged, and is NaN, printed as N/A, when the Destination stat
            // is zero or below.
            double coreRatio = relevantDestination > 0 ? ((double)relevantJrm / relevantDestination) : Double.NaN;
            FormulaPreview formula = calculateFormulaPreview(attacker, classification, stats, event.ammount);
            // Called before the supported check because armAuthorityScale first clears this
            // victim's entry, so an unsupported preview removes any older armed scale instead of
            // leaving it for the hurt handlers.
            armAuthorityScale(attacker, event.entityLiving, event.source, immediate, event.ammount, classification, formula, tick);
            if (formula.supported) {
                state.formulaSupported++;
                state.lastCandidateMultiplier = formula.multiplier;
                state.lastCandidateRaw = formula.candidateEventRaw;
                state.lastKind = classification.kind.name();
                state.lastMethod = formula.method;
                // The band of 0.000001 around 1.0 keeps rounding noise out of the higher and lower
                // counters; a multiplier of 1.0000005 counts as same.
                if (formula.multiplier > 1.000001D) {
                    state.candidateHigher++;
                } else if (formula.multiplier < 0.999999D) {
                    state.candidateLower++;
                } else {
                    state.candidateSame++;
                }
            } else {
                state.formulaUnsupported++;
                state.lastKind = classification.kind.name();
                state.lastMethod = formula.method;
            }

            // One log line per classified hit, listing each stat and formula step so a scaling
            // decision can be followed from the console.
            System.out.println("[VelbeNix] R19.16 DEST FORMULA DECISION attacker=" + attacker.func_70005_c_()
                + " victim=" + event.entityLiving.func_70005_c_()
                + " kind=" + classification.kind.name()
                + " reason=" + classification.reason
                + " raw=" + event.ammount
                + " sourceType=" + safe(event.source.func_76355_l())
                + " sourceClass=" + safeClass(event.source)
                + " immediateClass=" + safeClass(immediate)
                + " heldClass=" + heldClass(attacker)
                + " rawSTR=" + stats.rawStr
                + " effectiveSTR=" + stats.effectiveStr
                + " formulaSTR=" + stats.formulaStr
                + " jrmSTRStat=" + stats.jrmStrCombatStat
                + " rawWIL=" + stats.rawWil
                + " effectiveWIL=" + stats.effectiveWil
                + " formulaWIL=" + stats.formulaWil
                + " jrmWILStat=" + stats.jrmWilCombatStat
                + " destinationModeOnly=" + format(stats.destinationModeOnly)
                + " destNin=" + stats.destNinjutsu
                + " destTai=" + stats.destTaijutsu
                + " destKen=" + stats.destKenjutsu
                + " relevantDest=" + relevantDestination
                + " relevantJrmAudit=" + relevantJrm
                + " replacementAttribute=" + relevantFormulaAttribute
                + " unitRatioAuditOnly=" + format(coreRatio)
                + " formulaSupported=" + formula.supported
                + " formulaMethod=" + safe(formula.method)
                + " primaryScaling=" + format(formula.primaryScaling)
                + " originalFormulaRaw=" + format(formula.originalFormulaRaw)
                + " candidateFormulaRaw=" + format(formula.candidateFormulaRaw)
                + " eventFactor=" + format(formula.eventFactor)
                + " candidateEventRaw=" + format(formula.candidateEventRaw)
                + " candidateMultiplier=" + format(formula.multiplier)
                + " note=" + safe(formula.note)
                + " antiDoubleScale=R20.3c authorityArmed=" + formula.authorityArmed);
        } catch (Throwable error) {
            // Failures from readStats, such as missing JRM attributes or Destination props, land
            // here before armAuthorityScale runs, so the event keeps its amount and an older
            // pending entry for the victim is not cleared.
            System.err.println("[VelbeNix] R19.16 formula preview error attacker=" + attacker.func_70005_c_() + " error=" + shortError(error));
        }
    }

    /**
     * First hurt step. For player victims it rewrites the amount from the armed candidate; for
     * other victims it only logs and leaves the entry for onLivingHurtNonPlayerFinalAuthority.
     * Canceled events return at once even though receiveCanceled is set.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLivingHurtAuthority(LivingHurtEvent event) {
        if (event == null || event.entityLiving == null || event.source == null || event.isCanceled()) {
            return;
        }
        String key = victimKey(event.entityLiving);
        PendingAuthorityScale authority = PENDING_AUTHORITY.get(key);
        if (authority == null) {
            return;
        }

        // Falls back to the attack tick when the victim has no world, which yields an age of zero.
        long tick = event.entityLiving.field_70170_p == null
            ? authority.attackTick
            : event.entityLiving.field_70170_p.func_82737_E();
        // Age is clamped at zero, so a tick counter that went backwards counts as fresh. Entries
        // older than three ticks, unsupported ones, or ones whose damage type or source class
        // differ from the armed source are dropped without changing the amount.
        long age = Math.max(0L, tick - authority.attackTick);
        if (!authority.supported || age > 3L || !sourceCompatible(authority, event.source)) {
            PENDING_AUTHORITY.remove(key);
            return;
        }
        // The entry is kept so the LOWEST-priority handler can apply it after other listeners have
        // changed the amount.
        if (!(event.entityLiving instanceof EntityPlayerMP)) {
            System.out.println("[VelbeNix] R19.16d NONPLAYER DEFER attacker="
                + authority.attackerName
                + " victim=" + event.entityLiving.func_70005_c_()
                + " victimClass=" + event.entityLiving.getClass().getName()
                + " kind=" + authority.kind
                + " attackRaw=" + format(authority.originalRaw)
                + " candidateRaw=" + format(authority.candidateRaw)
                + " hurtAtHighest=" + format(event.ammount)
                + " age=" + age);
            return;
        }

        double originalIncoming = event.ammount;
        // The ratio carries any change made between the attack and this point onto the candidate.
        // For example, attack amount 10, candidate 15 and hurt amount 10 give ratio 1.0 and a new
        // amount of 15; a hurt amount of 8 gives 0.8 and 12. A non-positive attack amount falls
        // back to ratio 1.0.
        double ratio = authority.originalRaw > 0.0D ? (originalIncoming / authority.originalRaw) : 1.0D;
        // A NaN, infinite or negative ratio drops the entry and leaves the hurt amount as it was.
        if (Double.isNaN(ratio) || Double.isInfinite(ratio) || ratio < 0.0D) {
            PENDING_AUTHORITY.remove(key);
            return;
        }
        double candidateIncoming = authority.candidateRaw * ratio;
        if (Double.isNaN(candidateIncoming) || Double.isInfinite(candidateIncoming) || candidateIncoming < 0.0D) {
            PENDING_AUTHORITY.remove(key);
            return;
        }

        float before = event.ammount;
        event.ammount = (float)candidateIncoming;
        // hurtApplied is copied into the claim by claimAuthorityCandidate, so a claimer can see
        // that this step already rewrote the hurt amount.
        authority.hurtApplied = true;
        authority.hurtAppliedRaw = event.ammount;
        // The counter goes to the damage source's true attacker when it is a server player; a hit
        // credited only through the immediate entity is not counted here.
        Entity sourceAttacker = event.source.func_76346_g();
        if (sourceAttacker instanceof EntityPlayerMP) {
            PreviewState state = stateFor((EntityPlayerMP)sourceAttacker);
            state.authorityHurtApplied++;
        }
        System.out.println("[VelbeNix] R19.16 DEST DAMAGE SCALE APPLY attacker=" + authority.attackerName
            + " victim=" + event.entityLiving.func_70005_c_()
            + " kind=" + authority.kind
            + " method=" + authority.method
            + " attackRaw=" + format(authority.originalRaw)
            + " candidateRaw=" + format(authority.candidateRaw)
            + " hurtBefore=" + format(before)
            + " hurtFactor=" + format(ratio)
            + " hurtAfter=" + format(event.ammount)
            + " multiplier=" + format(authority.multiplier)
            + " age=" + age);
        if (!(event.entityLiving instanceof EntityPlayerMP)
            || !CDCombatNormalizer.isDestinationAuthorityEnabled((EntityPlayerMP)event.entityLiving)) {
            // Keep the pending scale for claimAuthorityCandidate only when the victim has Destination authority enabled.
            PENDING_AUTHORITY.remove(key);
        }
    }

    /**
     * Applies the armed candidate to non-player victims after all other hurt listeners have run,
     * keeping the downstream factor between the attack amount and the final amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLivingHurtNonPlayerFinalAuthority(LivingHurtEvent event) {
        // Player victims are handled at HIGHEST priority and through claimAuthorityCandidate, so
        // this handler looks only at other entities.
        if (event == null || event.entityLiving == null || event.source == null
            || event.entityLiving instanceof EntityPlayerMP) {
            return;
        }
        String key = victimKey(event.entityLiving);
        PendingAuthorityScale authority = PENDING_AUTHORITY.get(key);
        if (authority == null) {
            return;
        }
        // A canceled hurt is logged and its entry dropped, so it cannot rescale a later unrelated
        // hit on the same entity.
        if (event.isCanceled()) {
            System.out.println("[VelbeNix] R19.16d NONPLAYER FINAL CANCELED attacker="
                + authority.attackerName
                + " victim=" + event.entityLiving.func_70005_c_()
                + " victimClass=" + event.entityLiving.getClass().getName());
            PENDING_AUTHORITY.remove(key);
            return;
        }
        long tick = event.entityLiving.field_70170_p == null
            ? authority.attackTick
            : event.entityLiving.field_70170_p.func_82737_E();
        long age = Math.max(0L, tick - authority.attackTick);
        if (!authority.supported || age > 3L || !sourceCompatible(authority, event.source)) {
            PENDING_AUTHORITY.remove(key);
            return;
        }
        double finalIncoming = event.ammount;
        // For example, attack amount 10, candidate 15, and armor or other listeners cut the amount
        // to 6: the downstream ratio 0.6 gives a final amount of 9.
        double downstreamRatio = authority.originalRaw > 0.0D
            ? (finalIncoming / authority.originalRaw)
            : 1.0D;
        if (Double.isNaN(downstreamRatio)
            || Double.isInfinite(downstreamRatio)
            || downstreamRatio < 0.0D) {
            PENDING_AUTHORITY.remove(key);
            return;
        }
        double candidateIncoming = authority.candidateRaw * downstreamRatio;
        if (Double.isNaN(candidateIncoming)
            || Double.isInfinite(candidateIncoming)
            || candidateIncoming < 0.0D) {
            PENDING_AUTHORITY.remove(key);
            return;
        }
        float before = event.ammount;
        event.ammount = (float)candidateIncoming;
        authority.hurtApplied = true;
        authority.hurtAppliedRaw = event.ammount;
        Entity sourceAttacker = event.source.func_76346_g();
        if (sourceAttacker instanceof EntityPlayerMP) {
            PreviewState state = stateFor((EntityPlayerMP)sourceAttacker);
            state.authorityHurtApplied++;
        }
        System.out.println("[VelbeNix] R19.16d NONPLAYER FINAL APPLY attacker="
            + authority.attackerName
            + " victim=" + event.entityLiving.func_70005_c_()
            + " victimClass=" + event.entityLiving.getClass().getName()
            + " kind=" + authority.kind
            + " method=" + authority.method
            + " attackRaw=" + format(authority.originalRaw)
            + " candidateRaw=" + format(authority.candidateRaw)
            + " hurtAtLowestBefore=" + format(before)
            + " downstreamFactor=" + format(downstreamRatio)
            + " hurtFinal=" + format(event.ammount)
            + " multiplier=" + format(authority.multiplier)
            + " age=" + age);
        // Removed after applying, so one armed attack rescales at most one non-player hurt event.
        PENDING_AUTHORITY.remove(key);
    }

    /**
     * Claims and consumes the armed candidate for a player victim if it is still within three ticks
     * of the attack and matches the given attack amount.
     */
    public static AuthorityScaleClaim claimAuthorityCandidate(EntityPlayerMP victim, float originalRaw) {
        if (victim == null) {
            return null;
        }
        // The amount passed in is compared with the armed attack amount, not with a hurt amount
        // that onLivingHurtAuthority may already have rewritten.
        String key = victimKey(victim);
        PendingAuthorityScale authority = PENDING_AUTHORITY.get(key);
        if (authority == null) {
            return null;
        }
        long tick = worldTick(victim);
        long age = Math.max(0L, tick - authority.attackTick);
        // Tolerance is the larger of 0.001 and a millionth of the attack amount: 10 gives 0.001,
        // 5000 gives 0.005.
        double tolerance = Math.max(0.001D, Math.abs(authority.originalRaw) * 0.000001D);
        boolean exactAttack = Math.abs(originalRaw - authority.originalRaw) <= tolerance;
        boolean valid = authority.supported
            && age <= 3L
            && exactAttack
            && authority.candidateRaw >= 0.0D
            && !Double.isNaN(authority.candidateRaw)
            && !Double.isInfinite(authority.candidateRaw);
        if (!valid) {
            PENDING_AUTHORITY.remove(key);
            return null;
        }
        // The entry is removed whether or not the claim is valid, so a second claim for the same
        // victim returns null until a new attack arms it.
        PENDING_AUTHORITY.remove(key);
        // Counters are looked up without creating a state, so a claim for an attacker with no
        // entry goes uncounted.
        PreviewState attackerState = authority.attackerId == null ? null : STATES.get(authority.attackerId);
        if (attackerState != null) {
            attackerState.authorityBodyClaims++;
        }
        AuthorityScaleClaim claim = new AuthorityScaleClaim();
        claim.originalRaw = authority.originalRaw;
        claim.candidateRaw = authority.candidateRaw;
        claim.multiplier = authority.multiplier;
        claim.kind = authority.kind;
        claim.method = authority.method;
        claim.attackerName = authority.attackerName;
        claim.hurtApplied = authority.hurtApplied;
        return claim;
    }

    /**
     * Replaces this victim's pending entry with the new candidate, or only clears it when the
     * preview is unsupported, the attacker lacks Destination authority, or the candidate is NaN,
     * infinite or negative; preview.authorityArmed records which happened for the log line.
     */
    private static void armAuthorityScale(EntityPlayerMP attacker, Entity victim, DamageSource source, Entity immediate,
                                          float originalRaw, DamageClassification classification,
                                          FormulaPreview preview, long attackTick) {
        if (victim == null) {
            return;
        }
        String key = victimKey(victim);
        PENDING_AUTHORITY.remove(key);
        if (attacker == null || classification == null || preview == null || !preview.supported
            || !CDCombatNormalizer.isDestinationAuthorityEnabled(attacker)
            || preview.candidateEventRaw < 0.0D
            || Double.isNaN(preview.candidateEventRaw)
            || Double.isInfinite(preview.candidateEventRaw)) {
            if (preview != null) {
                preview.authorityArmed = false;
            }
            return;
        }
        PendingAuthorityScale authority = new PendingAuthorityScale();
        authority.attackTick = attackTick;
        authority.originalRaw = originalRaw;
        authority.candidateRaw = preview.candidateEventRaw;
        authority.multiplier = preview.multiplier;
        authority.kind = classification.kind.name();
        authority.method = preview.method;
        // The damage type and source class are stored so sourceCompatible can reject a hurt event
        // from a different source reaching the same victim.
        authority.sourceType = safe(source == null ? null : source.func_76355_l());
        authority.sourceClass = safeClass(source);
        authority.immediateClass = safeClass(immediate);
        authority.attackerId = attacker.func_110124_au();
        authority.attackerName = attacker.func_70005_c_();
        authority.supported = true;
        PENDING_AUTHORITY.put(key, authority);
        preview.authorityArmed = true;
    }

    /**
     * Both the damage type string and the source object's class name must equal the values stored
     * at arming; a null source never matches.
     */
    private static boolean sourceCompatible(PendingAuthorityScale authority, DamageSource source) {
        return authority != null && source != null
            && authority.sourceType.equals(safe(source.func_76355_l()))
            && authority.sourceClass.equals(safeClass(source));
    }

    /**
     * Builds keys such as "-1:42" from the dimension value and the entity id. A victim without a
     * world uses dimension 0, and a null victim maps to "null".
     */
    private static String victimKey(Entity victim) {
        if (victim == null) {
            return "null";
        }
        int dimension = victim.field_70170_p == null ? 0 : victim.field_70170_p.field_73011_w.field_76574_g;
        return dimension + ":" + victim.func_145782_y();
    }

    /**
     * Builds a snapshot for one player: current stats from readStats plus the counters in STATES.
     * A readStats failure is reported in error instead of thrown, and the counters stay zero when
     * the player has no state yet.
     */
    public static Status status(EntityPlayerMP player) {
        Status status = new Status();
        if (player == null) {
            status.error = "player=null";
            return status;
        }
        try {
            StatSnapshot stats = readStats(player);
            status.rawStr = stats.rawStr;
            status.effectiveStr = stats.effectiveStr;
            status.jrmStrCombatStat = stats.jrmStrCombatStat;
            status.rawWil = stats.rawWil;
            status.effectiveWil = stats.effectiveWil;
            status.jrmWilCombatStat = stats.jrmWilCombatStat;
            status.jrmWilRawStat = stats.jrmWilRawStat;
            status.destNinjutsu = stats.destNinjutsu;
            status.destTaijutsu = stats.destTaijutsu;
            status.destKenjutsu = stats.destKenjutsu;
            PreviewState state = STATES.get(player.func_110124_au());
            if (state != null) {
                status.total = state.total;
                status.ninjutsu = state.ninjutsu;
                status.taijutsu = state.taijutsu;
                status.kenjutsu = state.kenjutsu;
                status.duplicates = state.duplicates;
                status.formulaSupported = state.formulaSupported;
                status.formulaUnsupported = state.formulaUnsupported;
                status.candidateHigher = state.candidateHigher;
                status.candidateLower = state.candidateLower;
                status.candidateSame = state.candidateSame;
                status.authorityHurtApplied = state.authorityHurtApplied;
                status.authorityBodyClaims = state.authorityBodyClaims;
                status.lastCandidateMultiplier = state.lastCandidateMultiplier;
                status.lastCandidateRaw = state.lastCandidateRaw;
                status.lastKind = state.lastKind;
                status.lastMethod = state.lastMethod;
            }
        } catch (Throwable error) {
            status.error = shortError(error);
        }
        return status;
    }

    /**
     * Chooses NINJUTSU, TAIJUTSU or KENJUTSU for one hit, or returns null for damage not tied to
     * Destination. A fresh matching trace wins. Otherwise the class names of source, immediate
     * entity, attacker and held item decide: taijutsu is checked before kenjutsu, and any other
     * Destination-owned hit defaults to ninjutsu.
     */
    private static DamageClassification classify(EntityPlayerMP attacker, Entity victim, DamageSource source,
                                                 Entity immediate, float raw) {
        long tick = worldTick(attacker);
        PhysicalTrace trace = PHYSICAL_TRACES.get(attacker.func_110124_au());
        if (trace != null) {
            // A trace older than two ticks is dropped. A fresh one that doesn't match stays, so a
            // later event inside the window can still match it.
            long age = Math.max(0L, tick - trace.tick);
            if (age > 2L) {
                PHYSICAL_TRACES.remove(attacker.func_110124_au());
            } else if (trace.targetId == victim.func_145782_y()
                && "player".equals(source.func_76355_l())
                && sameAmount(raw, trace.expectedRaw)) {
                PHYSICAL_TRACES.remove(attacker.func_110124_au());
                return new DamageClassification(trace.kind, trace.reason + "_RAW_MATCH");
            }
        }

        // Names are lower-cased first, which is why the package checks below use lower-case
        // prefixes and fragments.
        String sourceClass = lowerClass(source);
        String immediateClass = lowerClass(immediate);
        String attackerClass = lowerClass(attacker);
        String heldClass = lowerHeldClass(attacker);
        boolean destinationOwned = isDestinationClass(sourceClass) || isDestinationClass(immediateClass)
            || isDestinationClass(attackerClass) || isDestinationClass(heldClass);
        if (!destinationOwned) {
            return null;
        }

        if (isTaijutsuClass(sourceClass) || isTaijutsuClass(immediateClass) || isTaijutsuClass(heldClass)) {
            return new DamageClassification(DamageKind.TAIJUTSU, "DEST_TAI_CLASS");
        }
        // A hit also counts as kenjutsu when the held item is a Destination sword, even if no
        // class name mentions a kenjutsu or weapons package; calculateFormulaPreview skips hits
        // with this reason.
        if (isKenjutsuClass(sourceClass) || isKenjutsuClass(immediateClass) || isKenjutsuClass(heldClass)
            || isKenjutsuWeapon(attacker.func_71045_bC())) {
            return new DamageClassification(DamageKind.KENJUTSU, "DEST_KEN_CLASS_OR_WEAPON");
        }
        return new DamageClassification(DamageKind.NINJUTSU, "DEST_DEFAULT_JUTSU");
    }

    /**
     * Reads both stat systems for one player and throws IllegalStateException when the JRM
     * attribute array has fewer than four entries or the Destination props are missing; callers
     * catch it. Indices 0 and 3 of the array are used as STR and WIL.
     */
    private static StatSnapshot readStats(EntityPlayerMP player) {
        int[] attr = JRMCoreH.PlyrAttrbts(player);
        if (attr == null || attr.length < 4) {
            throw new IllegalStateException("JRM attributes unavailable");
        }
        // Race, state, form and status-effect values are read once and passed unchanged to every
        // getPlayerAttribute call, so the normal and bypassed reads differ only by the bypass.
        int race = JRMCoreH.getByte(player, "jrmcRace");
        int state = JRMCoreH.getByte(player, "jrmcState");
        int state2 = JRMCoreH.getByte(player, "jrmcState2");
        int pwrtyp = JRMCoreH.getByte(player, "jrmcPwrtyp");
        int jrmcClass = JRMCoreH.getByte(player, "jrmcClass");
        int release = JRMCoreH.getByte(player, "jrmcRelease");
        String form = safe(JRMCoreH.getString(player, "jrmcSSltX"));
        int arcRsrv = JRMCoreH.getInt(player, "jrmcArcRsrv");
        String majinTier = safe(JRMCoreH.getString(player, "jrmcMajinAbsorptionData"));
        String formsRaw = safe(JRMCoreH.getString(player, "jrmcSSlts"));
        String[] forms = formsRaw.length() == 0 ? new String[] { "" } : formsRaw.split(",");
        String statusEff = safe(JRMCoreH.getString(player, "jrmcStatusEff"));
        boolean euphoria = JRMCoreH.StusEfcts(12, statusEff);
        boolean transcendence = JRMCoreH.StusEfcts(14, statusEff);
        boolean legendary = JRMCoreH.StusEfcts(5, statusEff);
        boolean icer = JRMCoreH.StusEfcts(13, statusEff);
        boolean superMystic = JRMCoreH.StusEfcts(19, statusEff);
        boolean ultraMystic = JRMCoreH.StusEfcts(20, statusEff);
        boolean oozaru = JRMCoreH.StusEfcts(10, statusEff) || JRMCoreH.StusEfcts(11, statusEff);

        int rawStr = attr[0];
        int rawWil = attr[3];
        // Effective attributes read the normal way; they are logged and feed the JRM combat stats
        // below.
        int effectiveStr = JRMCoreH.getPlayerAttribute(player, attr, 0, state, state2,
            race, form, release, arcRsrv, transcendence, euphoria, legendary, icer, superMystic,
            ultraMystic, pwrtyp, forms, oozaru, majinTier);
        int effectiveWil = JRMCoreH.getPlayerAttribute(player, attr, 3, state, state2,
            race, form, release, arcRsrv, transcendence, euphoria, legendary, icer, superMystic,
            ultraMystic, pwrtyp, forms, oozaru, majinTier);

        // Native JRM effective attributes, read without Destination's mode multiplier.
        int formulaStr;
        int formulaWil;
        CDDestinationModeJrmAttributeBridge.beginNativeEffectiveBypass();
        try {
            formulaStr = JRMCoreH.getPlayerAttribute(player, attr, 0, state, state2,
                race, form, release, arcRsrv, transcendence, euphoria, legendary, icer, superMystic,
                ultraMystic, pwrtyp, forms, oozaru, majinTier);
            formulaWil = JRMCoreH.getPlayerAttribute(player, attr, 3, state, state2,
                race, form, release, arcRsrv, transcendence, euphoria, legendary, icer, superMystic,
                ultraMystic, pwrtyp, forms, oozaru, majinTier);
        } finally {
            // The finally block ends the bypass even when getPlayerAttribute throws, so the bypass
            // does not stay on for later attribute reads.
            CDDestinationModeJrmAttributeBridge.endNativeEffectiveBypass();
        }

        // JRM combat stats are built from the effective attributes, plus WIL from the raw
        // attribute. They appear only in logs, status and the audit ratio; the damage formulas use
        // formulaStr and formulaWil instead.
        int jrmStrCombatStat = JRMCoreH.stat(player, 0, pwrtyp, 0, effectiveStr, race, jrmcClass, 0.0F);
        int jrmWilCombatStat = JRMCoreH.stat(player, 3, pwrtyp, 4, effectiveWil, race, jrmcClass, 0.0F);
        int jrmWilRawStat = JRMCoreH.stat(player, 3, pwrtyp, 4, rawWil, race, jrmcClass, 0.0F);

        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props == null) {
            throw new IllegalStateException("Destination ExtendedPlayer unavailable");
        }

        // The Destination mode multiplier on its own, kept only for the log line.
        double destinationModeOnly = CDDestinationModeJrmAttributeBridge.getModeOnlyMultiplier(player, props);

        StatSnapshot snapshot = new StatSnapshot();
        snapshot.rawStr = rawStr;
        snapshot.effectiveStr = effectiveStr;
        snapshot.formulaStr = formulaStr;
        snapshot.jrmStrCombatStat = jrmStrCombatStat;
        snapshot.rawWil = rawWil;
        snapshot.effectiveWil = effectiveWil;
        snapshot.formulaWil = formulaWil;
        snapshot.jrmWilCombatStat = jrmWilCombatStat;
        snapshot.destinationModeOnly = destinationModeOnly;
        snapshot.jrmWilRawStat = jrmWilRawStat;
        // These Destination skill stats are the values the native formula uses; each preview
        // replaces exactly one of them.
        snapshot.destNinjutsu = props.getNinjutsu();
        snapshot.destTaijutsu = props.getTaijutsu();
        snapshot.destKenjutsu = props.getKenjutsu();
        return snapshot;
    }

    /**
     * Rebuilds Destination's bare-hand damage: base plus scaling times taijutsu, doubled under the
     * drunken-fist condition, then times the mode multiplier and times one plus the stance bonus.
     * For example, base 4, scaling 0.5 and taijutsu 100 give 54; mode 1.5 gives 81; a 0.2 stance
     * bonus gives 97.2.
     */
    private static double calculateDestinationTaijutsuRaw(EntityPlayerMP player, ExtendedPlayer props) {
        double damage = TaijutsuConfig.taijutsuBaseDamage + (TaijutsuConfig.taijutsuScaling * props.getTaijutsu());
        if (props.getDrunkenFist() && player.func_82165_m(9)) {
            damage *= 2.0D;
        }
        damage *= ModeMultiplierHandler.getModeMultiplier(props);
        if (props.inCombatStance()) {
            damage *= 1.0D + TaijutsuConfig.combatStanceDamageBonus;
        }
        return damage;
    }

    /**
     * Returns the damage from Destination's own sword code, or -1 when the item is neither a
     * NarutoSword nor found in the other-sword registry; callers treat any negative value as no
     * trace.
     */
    private static double calculateDestinationKenjutsuRaw(ExtendedPlayer props, ItemStack held) {
        if (held == null || held.func_77973_b() == null) {
            return -1.0D;
        }
        Item item = held.func_77973_b();
        if (item instanceof NarutoSword) {
            return ((NarutoSword)item).getDamage(props, held);
        }
        OtherSwordsConfig.OtherSwordStats stats = OtherSwordsConfig.getSwordStats(item);
        if (stats != null) {
            return stats.getDamage(props);
        }
        return -1.0D;
    }

    /**
     * Matches the same two sword families that calculateDestinationKenjutsuRaw and
     * calculateFormulaPreview handle.
     */
    private static boolean isKenjutsuWeapon(ItemStack held) {
        if (held == null || held.func_77973_b() == null) {
            return false;
        }
        Item item = held.func_77973_b();
        return item instanceof NarutoSword || OtherSwordsConfig.isSwordRegistered(item);
    }

    /**
     * Compares exact class names, so a subclass of a listed item doesn't match; matching items are
     * treated like an empty hand.
     */
    private static boolean isPassiveTaijutsuItem(Item item) {
        if (item == null) {
            return false;
        }
        String klass = item.getClass().getName();
        return klass.equals("narutodestination.Mathioks.Taijutsu.StrongFist")
            || klass.equals("narutodestination.Mathioks.Taijutsu.DaytimeTigerItem")
            || klass.equals("narutodestination.Mathioks.Taijutsu.LeafDragonGodItem")
            || klass.equals("narutodestination.Mathioks.Taijutsu.LeafHurricane")
            || klass.equals("narutodestination.Mathioks.Taijutsu.LeafWhirlwind")
            || klass.equals("narutodestination.Mathioks.Taijutsu.NightGuy")
            || klass.equals("narutodestination.Mathioks.Taijutsu.NightPhoenix");
    }

    /**
     * Returns an unsupported preview with NaN numbers unless one of the per-item formulas reaches
     * finishFormula. The first matching branch wins, so any held JutsuItem is handled as a jutsu
     * whatever kind classify chose.
     */
    private static FormulaPreview calculateFormulaPreview(EntityPlayerMP player, DamageClassification classification,
                                                          StatSnapshot stats, float originalRaw) {
        FormulaPreview preview = new FormulaPreview();
        preview.method = "UNSUPPORTED";
        preview.note = "no-safe-formula";
        preview.originalFormulaRaw = Double.NaN;
        preview.candidateFormulaRaw = Double.NaN;
        preview.eventFactor = Double.NaN;
        preview.candidateEventRaw = Double.NaN;
        preview.multiplier = Double.NaN;
        preview.primaryScaling = Double.NaN;
        if (player == null || classification == null || stats == null) {
            preview.note = "missing-input";
            return preview;
        }

        ExtendedPlayer props = ExtendedPlayer.get(player);
        if (props == null) {
            preview.note = "destination-player-unavailable";
            return preview;
        }

        ItemStack held = player.func_71045_bC();
        Item item = held == null ? null : held.func_77973_b();

        // Kenjutsu recognised only by class or held weapon, without a matching handler trace, is skipped.
        if (classification.kind == DamageKind.KENJUTSU && "DEST_KEN_CLASS_OR_WEAPON".equals(classification.reason)) {
            preview.method = "KEN_HELD_AUXILIARY_SKIP";
            preview.note = "held-weapon-source-not-handler-match";
            return preview;
        }

        // Reflection failures, such as a field or method missing from the Destination classes, end
        // as FORMULA_EXCEPTION instead of escaping into the event handler.
        try {
            if (item instanceof JutsuItem) {
                return calculateJutsuItemFormula((JutsuItem)item, held, props, classification.kind, stats, originalRaw);
            }
            if (classification.kind == DamageKind.TAIJUTSU && (held == null || isPassiveTaijutsuItem(item))) {
                return calculateBareTaijutsuFormula(player, props, stats, originalRaw);
            }
            if (classification.kind == DamageKind.KENJUTSU && item instanceof NarutoSword) {
                return calculateNarutoSwordFormula((NarutoSword)item, held, props, stats, originalRaw);
            }
            if (classification.kind == DamageKind.KENJUTSU && item != null && OtherSwordsConfig.isSwordRegistered(item)) {
                return calculateOtherSwordFormula(item, props, stats, originalRaw);
            }
        } catch (Throwable error) {
            preview.method = "FORMULA_EXCEPTION";
            preview.note = shortError(error);
            return preview;
        }

        // Reached for hits like ninjutsu without a JutsuItem in hand, or taijutsu while holding an
        // item that isn't a passive taijutsu item.
        preview.note = "no-supported-held-formula";
        return preview;
    }

    /**
     * An item whose getDamage is declared by a subclass is skipped and reported with that class
     * name; only JutsuItem's own method is rebuilt from its fields.
     */
    private static FormulaPreview calculateJutsuItemFormula(JutsuItem item, ItemStack held, ExtendedPlayer props,
                                                            DamageKind kind, StatSnapshot stats, float originalRaw)
        throws Exception {
        FormulaPreview preview = new FormulaPreview();
        Method method = item.getClass().getMethod("getDamage", ExtendedPlayer.class, ItemStack.class);
        if (method.getDeclaringClass() != JutsuItem.class) {
            preview.method = "JUTSU_CUSTOM_GETDAMAGE_SKIP";
            preview.note = "declaredBy=" + method.getDeclaringClass().getName();
            return preview;
        }

        // Each field is read by reflection from the item as declared on JutsuItem; a missing field
        // throws and ends as FORMULA_EXCEPTION.
        double baseDamage = fieldDouble(item, JutsuItem.class, "baseDamage");
        double ninScaling = fieldDouble(item, JutsuItem.class, "ninScaling");
        double taiScaling = fieldDouble(item, JutsuItem.class, "taiScaling");
        double genScaling = fieldDouble(item, JutsuItem.class, "genScaling");
        double kenScaling = fieldDouble(item, JutsuItem.class, "kenScaling");
        double shurikenScaling = fieldDouble(item, JutsuItem.class, "shurikenScaling");
        double summonScaling = fieldDouble(item, JutsuItem.class, "summonScaling");
        double kinScaling = fieldDouble(item, JutsuItem.class, "kinScaling");
        double senScaling = fieldDouble(item, JutsuItem.class, "senScaling");
        double medScaling = fieldDouble(item, JutsuItem.class, "medScaling");
        double damageCap = fieldDouble(item, JutsuItem.class, "damageCap");

        int nin = props.getNinjutsu();
        int tai = props.getTaijutsu();
        int ken = props.getKenjutsu();
        double changedScaling;
        // Only the stat for the damage kind is swapped. Ninjutsu uses native effective WIL,
        // taijutsu and kenjutsu use native effective STR, and every other term keeps the
        // Destination stat.
        if (kind == DamageKind.NINJUTSU) {
            nin = stats.formulaWil;
            changedScaling = ninScaling;
        } else if (kind == DamageKind.TAIJUTSU) {
            tai = stats.formulaStr;
            changedScaling = taiScaling;
        } else {
            ken = stats.formulaStr;
            changedScaling = kenScaling;
        }
        // With a near-zero scaling on the swapped stat, the swap would not change the sum, so the
        // preview stays unsupported and nothing is armed.
        if (Math.abs(changedScaling) <= 0.000000001D) {
            preview.method = "JUTSU_PRIMARY_SCALING_ZERO";
            preview.note = "primary-scaling-zero";
            preview.primaryScaling = changedScaling;
            return preview;
        }

        double linear = baseDamage
            + nin * ninScaling
            + tai * taiScaling
            + props.getGenjutsu() * genScaling
            + ken * kenScaling
            + props.getShurikenJutsu() * shurikenScaling
            + props.getSummoning() * summonScaling
            + props.getKinjutsu() * kinScaling
            + props.getSenjutsu() * senScaling
            + props.getMedical() * medScaling;
        // Each jutsu level adds 0.5 percent, so level 20 gives 1.1. The mode multiplier follows,
        // and a positive damageCap clamps the result.
        int level = held == null ? 0 : item.getJutsuLevel(held);
        double levelMultiplier = 1.0D + (0.005D * level);
        double candidate = linear * levelMultiplier * ModeMultiplierHandler.getModeMultiplier(props);
        if (damageCap > 0.0D && candidate > damageCap) {
            candidate = damageCap;
        }

        // The original is the item's own getDamage result; finishFormula uses it to relate formula
        // values to event amounts.
        double original = item.getDamage(props, held);
        return finishFormula(preview, "JUTSU_PRIMARY_EFFECTIVE_ATTRIBUTE", original, candidate, originalRaw,
            changedScaling, "preserve-base-other-scalings-level-mode-cap");
    }

    /**
     * Mirrors calculateDestinationTaijutsuRaw step by step with native effective STR in place of
     * Destination taijutsu. For example, with base 4 and scaling 0.5, taijutsu 100 gives 54 and
     * STR 300 gives 154 before the shared multipliers.
     */
    private static FormulaPreview calculateBareTaijutsuFormula(EntityPlayerMP player, ExtendedPlayer props,
                                                               StatSnapshot stats, float originalRaw) {
        FormulaPreview preview = new FormulaPreview();
        double original = calculateDestinationTaijutsuRaw(player, props);
        double candidate = TaijutsuConfig.taijutsuBaseDamage + (TaijutsuConfig.taijutsuScaling * stats.formulaStr);
        if (props.getDrunkenFist() && player.func_82165_m(9)) {
            candidate *= 2.0D;
        }
        candidate *= ModeMultiplierHandler.getModeMultiplier(props);
        if (props.inCombatStance()) {
            candidate *= 1.0D + TaijutsuConfig.combatStanceDamageBonus;
        }
        return finishFormula(preview, "TAI_HANDLER_EFFECTIVE_STR", original, candidate, originalRaw,
            TaijutsuConfig.taijutsuScaling, "replace-Destination-Taijutsu-with-effective-STR");
    }

    private static FormulaPreview calculateNarutoSwordFormula(NarutoSword sword, ItemStack held, ExtendedPlayer props,
                                                              StatSnapshot stats, float originalRaw)
        throws Exception {
        FormulaPreview preview = new FormulaPreview();
        // As with jutsu items, a sword whose getDamage is declared by a subclass is skipped
        // instead of rebuilt.
        Method method = sword.getClass().getMethod("getDamage", ExtendedPlayer.class, ItemStack.class);
        if (method.getDeclaringClass() != NarutoSword.class) {
            preview.method = "NARUTO_SWORD_CUSTOM_GETDAMAGE_SKIP";
            preview.note = "declaredBy=" + method.getDeclaringClass().getName();
            return preview;
        }

        double baseDamage = fieldDouble(sword, NarutoSword.class, "baseDamage");
        double ninScaling = fieldDouble(sword, NarutoSword.class, "ninScaling");
        double taiScaling = fieldDouble(sword, NarutoSword.class, "taiScaling");
        double genScaling = fieldDouble(sword, NarutoSword.class, "genScaling");
        double kenScaling = fieldDouble(sword, NarutoSword.class, "kenScaling");
        double shurikenScaling = fieldDouble(sword, NarutoSword.class, "shurikenScaling");
        double summonScaling = fieldDouble(sword, NarutoSword.class, "summonScaling");
        double kinScaling = fieldDouble(sword, NarutoSword.class, "kinScaling");
        double medScaling = fieldDouble(sword, NarutoSword.class, "medicalScaling");
        double senScaling = fieldDouble(sword, NarutoSword.class, "senScaling");
        // Only the kenjutsu term takes native STR, so a near-zero kenScaling would leave the sum
        // unchanged and the preview unsupported.
        if (Math.abs(kenScaling) <= 0.000000001D) {
            preview.method = "NARUTO_SWORD_KEN_SCALING_ZERO";
            preview.note = "ken-scaling-zero";
            preview.primaryScaling = kenScaling;
            return preview;
        }

        double linear = baseDamage
            + props.getNinjutsu() * ninScaling
            + props.getTaijutsu() * taiScaling
            + props.getGenjutsu() * genScaling
            + stats.formulaStr * kenScaling
            + props.getShurikenJutsu() * shurikenScaling
            + props.getSummoning() * summonScaling
            + props.getKinjutsu() * kinScaling
            + props.getMedical() * medScaling
            + props.getSenjutsu() * senScaling;
        // Each sword level adds 0.5 percent to the linear sum before the mode multiplier and cap.
        int level = held == null ? 0 : sword.getSwordLevel(held);
        double levelMultiplier = 1.0D + (0.005D * level);
        double preMode = linear * levelMultiplier;
        double mode = ModeMultiplierHandler.getModeMultiplier(props);
        // The cap comes from the sword's getEffectiveDamageCap, called by reflection with the
        // player's props.
        double cap = invokeDouble(sword, NarutoSword.class, "getEffectiveDamageCap", new Class<?>[] { ExtendedPlayer.class }, new Object[] { props });
        // With the flag set, the cap applies before the mode multiplier; without it, after. For
        // example, pre-mode 120, cap 100 and mode 1.5 give 150 with the flag and 100 without.
        boolean modeBeyondCap = fieldBoolean(sword, NarutoSword.class, "allowModeMultiplierToExceedCap");
        double candidate;
        if (modeBeyondCap) {
            candidate = applyCap(preMode, cap) * mode;
        } else {
            candidate = applyCap(preMode * mode, cap);
        }

        double original = sword.getDamage(props, held);
        return finishFormula(preview, "NARUTO_SWORD_EFFECTIVE_STR", original, candidate, originalRaw,
            kenScaling, "preserve-level-mode-effective-rank-cap");
    }

    private static FormulaPreview calculateOtherSwordFormula(Item item, ExtendedPlayer props, StatSnapshot stats,
                                                             float originalRaw)
        throws Exception {
        FormulaPreview preview = new FormulaPreview();
        OtherSwordsConfig.OtherSwordStats sword = OtherSwordsConfig.getSwordStats(item);
        if (sword == null) {
            preview.method = "OTHER_SWORD_STATS_MISSING";
            preview.note = "registry-returned-null";
            return preview;
        }

        // Fields are looked up on the stats object's runtime class, and getDeclaredField finds
        // only fields declared on that exact class, not inherited ones; a missing field ends as
        // FORMULA_EXCEPTION.
        double kenScaling = fieldDouble(sword, sword.getClass(), "kenScaling");
        if (Math.abs(kenScaling) <= 0.000000001D) {
            preview.method = "OTHER_SWORD_KEN_SCALING_ZERO";
            preview.note = "ken-scaling-zero";
            preview.primaryScaling = kenScaling;
            return preview;
        }

        double linear = fieldDouble(sword, sword.getClass(), "baseDamage")
            + props.getNinjutsu() * fieldDouble(sword, sword.getClass(), "ninScaling")
            + props.getTaijutsu() * fieldDouble(sword, sword.getClass(), "taiScaling")
            + props.getGenjutsu() * fieldDouble(sword, sword.getClass(), "genScaling")
            + stats.formulaStr * kenScaling
            + props.getShurikenJutsu() * fieldDouble(sword, sword.getClass(), "shurikenScaling")
            + props.getSummoning() * fieldDouble(sword, sword.getClass(), "summonScaling")
            + props.getKinjutsu() * fieldDouble(sword, sword.getClass(), "kinScaling")
            + props.getMedical() * fieldDouble(sword, sword.getClass(), "medicalScaling")
            + props.getSenjutsu() * fieldDouble(sword, sword.getClass(), "senScaling");
        // Unlike the other sword formula there is no level multiplier here, and the mode
        // multiplier is applied before the cap.
        double candidate = linear * ModeMultiplierHandler.getModeMultiplier(props);
        double cap = fieldDouble(sword, sword.getClass(), "damageCap");
        candidate = applyCap(candidate, cap);

        double original = sword.getDamage(props);
        return finishFormula(preview, "OTHER_SWORD_EFFECTIVE_STR", original, candidate, originalRaw,
            kenScaling, "replace-Destination-Kenjutsu-with-effective-STR");
    }

    /**
     * Turns original and candidate formula results into an event amount. The factor is attack
     * amount over original formula and must lie between 0.01 and 100. For example, attack amount
     * 12, original 10 and candidate 15 give factor 1.2, candidate event amount 18 and multiplier
     * 1.5. An original of zero or a factor of 150 leaves the preview unsupported.
     */
    private static FormulaPreview finishFormula(FormulaPreview preview, String method, double originalFormula,
                                                double candidateFormula, float originalRaw, double primaryScaling,
                                                String note) {
        preview.method = method;
        preview.primaryScaling = primaryScaling;
        preview.originalFormulaRaw = originalFormula;
        preview.candidateFormulaRaw = candidateFormula;
        preview.note = note;
        if (originalFormula <= 0.0D || candidateFormula < 0.0D || Double.isNaN(originalFormula)
            || Double.isNaN(candidateFormula) || Double.isInfinite(originalFormula) || Double.isInfinite(candidateFormula)) {
            preview.note = note + "|invalid-formula";
            return preview;
        }
        double factor = originalRaw / originalFormula;
        if (factor <= 0.0D || factor < 0.01D || factor > 100.0D || Double.isNaN(factor) || Double.isInfinite(factor)) {
            preview.eventFactor = factor;
            preview.note = note + "|event-factor-out-of-range";
            return preview;
        }
        preview.eventFactor = factor;
        preview.candidateEventRaw = candidateFormula * factor;
        if (originalRaw > 0.0F) {
            preview.multiplier = preview.candidateEventRaw / originalRaw;
        }
        if (Double.isNaN(preview.candidateEventRaw) || Double.isInfinite(preview.candidateEventRaw)
            || preview.candidateEventRaw < 0.0D || Double.isNaN(preview.multiplier) || Double.isInfinite(preview.multiplier)) {
            preview.note = note + "|invalid-candidate";
            return preview;
        }
        // supported is set only here, after every check has passed, and armAuthorityScale arms
        // nothing without it.
        preview.supported = true;
        return preview;
    }

    /**
     * A cap of zero or below means no cap.
     */
    private static double applyCap(double value, double cap) {
        if (cap > 0.0D && value > cap) {
            return cap;
        }
        return value;
    }

    /**
     * Looks up the field on the given owner class, so it must be declared there. setAccessible
     * lets private fields be read, and any lookup or access error propagates to
     * calculateFormulaPreview's catch.
     */
    private static double fieldDouble(Object target, Class<?> ownerClass, String name) throws Exception {
        Field field = ownerClass.getDeclaredField(name);
        field.setAccessible(true);
        return field.getDouble(target);
    }

    /**
     * Same lookup as fieldDouble, for a boolean field.
     */
    private static boolean fieldBoolean(Object target, Class<?> ownerClass, String name) throws Exception {
        Field field = ownerClass.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(target);
    }

    /**
     * Calls a declared method of the owner class by reflection; a primitive double result arrives
     * boxed, and a result that isn't a Number raises IllegalStateException.
     */
    private static double invokeDouble(Object target, Class<?> ownerClass, String name, Class<?>[] parameterTypes,
                                       Object[] parameters) throws Exception {
        Method method = ownerClass.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        Object result = method.invoke(target, parameters);
        if (!(result instanceof Number)) {
            throw new IllegalStateException(name + " returned non-number");
        }
        return ((Number)result).doubleValue();
    }

    /**
     * Tolerance is the larger of 0.05 and 0.05 percent of the expected amount: expected 20 allows
     * 0.05, and expected 400 allows 0.2. A negative, NaN or infinite expectation never matches.
     */
    private static boolean sameAmount(float actual, double expected) {
        if (expected < 0.0D || Double.isNaN(expected) || Double.isInfinite(expected)) {
            return false;
        }
        double tolerance = Math.max(0.05D, Math.abs(expected) * 0.0005D);
        return Math.abs(actual - expected) <= tolerance;
    }

    /**
     * Expects a lower-cased class name from lowerClass or lowerHeldClass.
     */
    private static boolean isDestinationClass(String klass) {
        return klass != null && klass.startsWith("narutodestination.");
    }

    /**
     * The lower-case package fragment matches because class names are lower-cased before this
     * check.
     */
    private static boolean isTaijutsuClass(String klass) {
        return klass != null && klass.contains(".mathioks.taijutsu.");
    }

    private static boolean isKenjutsuClass(String klass) {
        return klass != null && (klass.contains(".mathioks.kenjutsu.") || klass.contains(".mathioks.weapons."));
    }

    /**
     * Returns "none" when there is no player, held stack or item; the name keeps its case for
     * logging.
     */
    private static String heldClass(EntityPlayer player) {
        ItemStack held = player == null ? null : player.func_71045_bC();
        return held == null || held.func_77973_b() == null ? "none" : held.func_77973_b().getClass().getName();
    }

    private static String lowerHeldClass(EntityPlayer player) {
        return heldClass(player).toLowerCase(Locale.US);
    }

    /**
     * Returns "" for null where safeClass returns "none"; the empty string fails every prefix and
     * contains check in classify.
     */
    private static String lowerClass(Object object) {
        return object == null ? "" : object.getClass().getName().toLowerCase(Locale.US);
    }

    private static String safeClass(Object object) {
        return object == null ? "none" : object.getClass().getName();
    }

    /**
     * Turns null into an empty string so signatures and source comparisons don't throw.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Gives 0 when the player or its world is missing.
     */
    private static long worldTick(EntityPlayer player) {
        return player == null || player.field_70170_p == null ? 0L : player.field_70170_p.func_82737_E();
    }

    /**
     * Creates the entry on first use, so an attacker's first classified or applied hit starts its
     * counters.
     */
    private static PreviewState stateFor(EntityPlayerMP player) {
        UUID uuid = player.func_110124_au();
        PreviewState state = STATES.get(uuid);
        if (state == null) {
            state = new PreviewState();
            STATES.put(uuid, state);
        }
        return state;
    }

    /**
     * Uses six decimals in Locale.US so the decimal mark stays a dot whatever the server locale;
     * NaN prints as N/A and infinities as INF or -INF.
     */
    private static String format(double value) {
        if (Double.isNaN(value)) {
            return "N/A";
        }
        if (Double.isInfinite(value)) {
            return value > 0.0D ? "INF" : "-INF";
        }
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Walks the cause chain to the innermost throwable, stopping at a cause that points to itself,
     * and returns its simple class name with its message, if any.
     */
    private static String shortError(Throwable error) {
        if (error == null) {
            return "unknown";
        }
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String message = root.getMessage();
        return root.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }

    /**
     * Selects which Destination stat is swapped: NINJUTSU uses WIL, and TAIJUTSU and KENJUTSU use
     * STR.
     */
    private enum DamageKind {
        NINJUTSU,
        TAIJUTSU,
        KENJUTSU
    }

    /**
     * reason is a tag for logs; trace-based tags end in "_RAW_MATCH", and
     * "DEST_KEN_CLASS_OR_WEAPON" is compared in calculateFormulaPreview.
     */
    private static final class DamageClassification {
        final DamageKind kind;
        final String reason;

        DamageClassification(DamageKind kind, String reason) {
            this.kind = kind;
            this.reason = reason;
        }
    }

    /**
     * Expected Destination damage for one melee hit; tick and targetId let classify check
     * freshness and target before trusting expectedRaw.
     */
    private static final class PhysicalTrace {
        final DamageKind kind;
        final long tick;
        final int targetId;
        final double expectedRaw;
        final String reason;

        PhysicalTrace(DamageKind kind, long tick, int targetId, double expectedRaw, String reason) {
            this.kind = kind;
            this.tick = tick;
            this.targetId = targetId;
            this.expectedRaw = expectedRaw;
            this.reason = reason;
        }
    }

    /**
     * Holds raw, effective, bypassed formula and JRM combat values for STR and WIL, plus the
     * Destination skills. Only formulaStr and formulaWil enter the damage formulas.
     */
    private static final class StatSnapshot {
        int rawStr;
        int effectiveStr;
        int formulaStr;
        int jrmStrCombatStat;
        int rawWil;
        int effectiveWil;
        int formulaWil;
        int jrmWilCombatStat;
        int jrmWilRawStat;
        double destinationModeOnly = 1.0D;
        int destNinjutsu;
        int destTaijutsu;
        int destKenjutsu;
    }

    /**
     * NaN marks a step that was not reached; authorityArmed is set by armAuthorityScale and only
     * logged.
     */
    private static final class FormulaPreview {
        boolean supported;
        String method = "";
        String note = "";
        double primaryScaling = Double.NaN;
        double originalFormulaRaw = Double.NaN;
        double candidateFormulaRaw = Double.NaN;
        double eventFactor = Double.NaN;
        double candidateEventRaw = Double.NaN;
        double multiplier = Double.NaN;
        boolean authorityArmed;
    }


    /**
     * One armed candidate for a victim. attackTick's sentinel is always overwritten when
     * armAuthorityScale stores the entry.
     */
    private static final class PendingAuthorityScale {
        long attackTick = Long.MIN_VALUE;
        float originalRaw;
        double candidateRaw = Double.NaN;
        double multiplier = Double.NaN;
        String kind = "";
        String method = "";
        String sourceType = "";
        String sourceClass = "";
        String immediateClass = "";
        UUID attackerId;
        String attackerName = "";
        boolean supported;
        /**
         * hurtApplied and hurtAppliedRaw are set by whichever hurt handler rewrote the amount, the
         * latter holding the amount it wrote.
         */
        boolean hurtApplied;
        float hurtAppliedRaw;
    }

    /** Claimed damage scale for a player victim: attack amount, candidate amount and multiplier. */
    public static final class AuthorityScaleClaim {
        public double originalRaw = Double.NaN;
        public double candidateRaw = Double.NaN;
        public double multiplier = Double.NaN;
        public String kind = "";
        public String method = "";
        public String attackerName = "";
        /**
         * True when onLivingHurtAuthority had already rewritten the victim's hurt amount with this
         * candidate before the claim.
         */
        public boolean hurtApplied;
    }

    /**
     * Per-attacker counters for status and logs; lastSignature holds the previous event's
     * signature for the back-to-back duplicate check.
     */
    private static final class PreviewState {
        int total;
        int ninjutsu;
        int taijutsu;
        int kenjutsu;
        int duplicates;
        int formulaSupported;
        int formulaUnsupported;
        int candidateHigher;
        int candidateLower;
        int candidateSame;
        int authorityHurtApplied;
        int authorityBodyClaims;
        double lastCandidateMultiplier = Double.NaN;
        double lastCandidateRaw = Double.NaN;
        String lastKind = "";
        String lastMethod = "";
        String lastSignature = "";
    }

    /**
     * Public copy of stats and counters filled by status(); error stays null when the read
     * succeeded.
     */
    public static final class Status {
        public String error;
        public int rawStr;
        public int effectiveStr;
        public int jrmStrCombatStat;
        public int rawWil;
        public int effectiveWil;
        public int jrmWilCombatStat;
        public int jrmWilRawStat;
        public int destNinjutsu;
        public int destTaijutsu;
        public int destKenjutsu;
        public int total;
        public int ninjutsu;
        public int taijutsu;
        public int kenjutsu;
        public int duplicates;
        public int formulaSupported;
        public int formulaUnsupported;
        public int candidateHigher;
        public int candidateLower;
        public int candidateSame;
        public int authorityHurtApplied;
        public int authorityBodyClaims;
        public double lastCandidateMultiplier = Double.NaN;
        public double lastCandidateRaw = Double.NaN;
        public String lastKind = "";
        public String lastMethod = "";
    }
}
