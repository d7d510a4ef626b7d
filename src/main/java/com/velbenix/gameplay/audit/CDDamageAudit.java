/*
 * Logs damage taken by players who have been opted in, without changing the event. The attack
 * handler prints the state before the hit. The hurt handler queues a PendingHurt holding a
 * snapshot taken when the hurt event fires. At the end of a later player tick, each queued entry
 * is paired with a fresh snapshot and printed with deltas. ENABLED and PENDING are static state
 * shared by all handlers, keyed by player UUID, and none of the handlers fire until register() has
 * run.
 */
package com.velbenix.gameplay.audit;

import JinRyuu.JRMCore.server.JGPlayerMP;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.DamageSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * READ-ONLY damage audit.
 *
 * Diagnostic only: it observes LivingAttackEvent / LivingHurtEvent and records
 * before/after values. It does not change damage, health, status, stamina,
 * chakra, targets, inventory or cooldowns.
 */
public final class CDDamageAudit {
    /**
     * The single instance that is put on both event buses, so one set of handlers serves every
     * player.
     */
    private static final CDDamageAudit INSTANCE = new CDDamageAudit();
    /**
     * UUIDs of opted-in players; each handler returns early for any player not in this set.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Per-player queue of hurt records waiting for their result line; entries leave once reported,
     * and an emptied list is removed from the map.
     */
    private static final Map<UUID, List<PendingHurt>> PENDING = new HashMap<UUID, List<PendingHurt>>();
    private static boolean registered;

    private CDDamageAudit() {}

    /**
     * The Forge bus delivers the attack and hurt events, and the FML bus delivers player ticks;
     * the flag turns repeat calls into no-ops.
     */
    public static void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[VelbeNix] R19.4 Damage Audit registered (READ-ONLY, OFF by default).");
    }

    public static void enable(EntityPlayerMP player) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        ENABLED.add(id);
        // Starts each enabled session with an empty queue, so no stale record is reported against
        // new state.
        PENDING.remove(id);
        System.out.println("[VelbeNix] R19.4 DAMAGEAUDIT ENABLED player=" + player.func_70005_c_());
    }

    public static void disable(EntityPlayerMP player) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        ENABLED.remove(id);
        // Dropping the queue means hurts recorded before disabling are never given a result line.
        PENDING.remove(id);
        System.out.println("[VelbeNix] R19.4 DAMAGEAUDIT DISABLED player=" + player.func_70005_c_());
    }

    public static boolean isEnabled(EntityPlayerMP player) {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * HIGHEST priority shows the amount before lower-priority handlers act, and receiveCanceled
     * still logs attacks that were already canceled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onAttack(LivingAttackEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim)) return;

        Snapshot before = readSnapshot(victim);
        System.out.println("[VelbeNix] R19.4 DAMAGE ATTACK player=" + victim.func_70005_c_()
                + " amount=" + event.ammount
                + " canceled=" + event.isCanceled()
                + sourceInfo(event.source)
                + snapshotInfo(" pre", before));
    }

    /**
     * LOWEST priority records the amount after other handlers have adjusted it; canceled hurts are
     * still queued, with the canceled flag kept.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHurt(LivingHurtEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP victim = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(victim)) return;

        PendingHurt pending = new PendingHurt();
        // The stored counter value lets onPlayerTick wait until field_70173_aa has moved past it
        // before reading the post state.
        pending.tick = victim.field_70173_aa;
        pending.amount = event.ammount;
        pending.canceled = event.isCanceled();
        pending.source = sourceInfo(event.source);
        pending.before = readSnapshot(victim);

        UUID id = victim.func_110124_au();
        List<PendingHurt> list = PENDING.get(id);
        if (list == null) {
            list = new ArrayList<PendingHurt>();
            PENDING.put(id, list);
        }
        list.add(pending);
        while (list.size() > 32) list.remove(0);

        System.out.println("[VelbeNix] R19.4 DAMAGE HURT player=" + victim.func_70005_c_()
                + " amount=" + event.ammount
                + " canceled=" + event.isCanceled()
                + pending.source
                + snapshotInfo(" pre", pending.before));
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, on server players, and skips when field_70170_p is null or
        // field_72995_K is true.
        if (event == null || event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (!isEnabled(player)) return;

        UUID id = player.func_110124_au();
        List<PendingHurt> list = PENDING.get(id);
        if (list == null || list.isEmpty()) return;

        Iterator<PendingHurt> it = list.iterator();
        while (it.hasNext()) {
            PendingHurt pending = it.next();
            // A record whose tick equals the current counter waits: a hurt stored at 100 is
            // skipped at the end of tick 100 and reported at 101.
            if (player.field_70173_aa <= pending.tick) continue;
            // Each entry's deltas are measured against its own pre snapshot, so several hurts in
            // one tick each show their change from their own start.
            Snapshot after = readSnapshot(player);
            System.out.println("[VelbeNix] R19.4 DAMAGE RESULT player=" + player.func_70005_c_()
                    + " hurtAmount=" + pending.amount
                    + " hurtCanceled=" + pending.canceled
                    + pending.source
                    + snapshotInfo(" pre", pending.before)
                    + snapshotInfo(" post", after)
                    + " deltaJrmBody=" + delta(pending.before.jrmBody, after.jrmBody)
                    + " deltaVanillaHP=" + floatDelta(pending.before.vanillaHealth, after.vanillaHealth));
            it.remove();
        }
        if (list.isEmpty()) PENDING.remove(id);
    }

    /**
     * Vanilla values are read directly; body values come through the JGPlayerMP wrapper, and any
     * Throwable there marks the snapshot unavailable and records the error class name instead of
     * propagating.
     */
    private static Snapshot readSnapshot(EntityPlayerMP player) {
        Snapshot out = new Snapshot();
        out.vanillaHealth = player.func_110143_aJ();
        out.vanillaMaxHealth = player.func_110138_aP();
        try {
            JGPlayerMP jrm = new JGPlayerMP(player);
            jrm.connectBaseNBT();
            out.jrmBody = jrm.getHealth();
            int[] attributes = jrm.getAttributes();
            out.jrmMaxBody = jrm.getHealthMax(jrm.getRace(), jrm.getClassID(), jrm.getPowerType(), attributes);
            out.jrmAvailable = true;
        } catch (Throwable t) {
            out.jrmAvailable = false;
            out.jrmError = t.getClass().getSimpleName();
        }
        return out;
    }

    private static String sourceInfo(DamageSource source) {
        if (source == null) return " source=null";
        Entity attacker = null;
        Entity immediate = null;
        // Only the attacker and immediate-entity lookups are guarded; the other getters below are
        // called directly.
        try { attacker = source.func_76346_g(); } catch (Throwable ignored) {}
        try { immediate = source.func_76364_f(); } catch (Throwable ignored) {}
        return " sourceType=" + safe(source.func_76355_l())
                + " sourceClass=" + source.getClass().getName()
                + " attacker=" + entityInfo(attacker)
                + " immediate=" + entityInfo(immediate)
                + " unblockable=" + source.func_76363_c()
                + " magic=" + source.func_82725_o()
                + " fire=" + source.func_76347_k()
                + " projectile=" + source.func_76352_a();
    }

    private static String entityInfo(Entity entity) {
        if (entity == null) return "null";
        String name;
        try { name = entity.func_70005_c_(); } catch (Throwable t) { name = "?"; }
        return entity.getClass().getName() + "(" + safe(name) + ")";
    }

    /**
     * With prefix " pre" this yields " preVanillaHP=18.0/20.0 preJrmBody=...", with the prefix
     * trimmed for the second key.
     */
    private static String snapshotInfo(String prefix, Snapshot snapshot) {
        if (snapshot == null) return prefix + "=null";
        return prefix + "VanillaHP=" + snapshot.vanillaHealth + "/" + snapshot.vanillaMaxHealth
                + " " + prefix.trim() + "JrmBody=" + (snapshot.jrmAvailable
                ? (snapshot.jrmBody + "/" + snapshot.jrmMaxBody)
                : ("ERR:" + snapshot.jrmError));
    }

    private static int delta(int before, int after) { return after - before; }
    private static float floatDelta(float before, float after) { return after - before; }
    /**
     * Spaces and line breaks become underscores, so each value stays a single token on one log
     * line.
     */
    private static String safe(String value) { return value == null ? "null" : value.replace(' ', '_').replace('\r', '_').replace('\n', '_'); }

    /**
     * Holds hurt-time data until the tick handler can print it beside the post state.
     */
    private static final class PendingHurt {
        int tick;
        float amount;
        boolean canceled;
        String source;
        Snapshot before;
    }

    /**
     * jrmBody and jrmMaxBody are only filled when jrmAvailable is true; otherwise jrmError holds
     * the failure class name.
     */
    private static final class Snapshot {
        boolean jrmAvailable;
        String jrmError;
        int jrmBody;
        int jrmMaxBody;
        float vanillaHealth;
        float vanillaMaxHealth;
    }
}
