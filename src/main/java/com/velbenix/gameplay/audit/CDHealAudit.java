/*
 * Logs, for each opted-in player, every heal event and every rise in JRM body or legacy HP,
 * without changing any value. enable stores a baseline snapshot and adds the player's UUID to
 * ENABLED, and each handler returns early for players not in that set. onHealRequested and
 * onHealFinal share a PlayerState with onPlayerTick, so a rise seen at tick time can be reported
 * with the caller, held item and amounts of the latest heal event. register must run once before
 * any handler fires. enable, disable and status are the entry points the heal audit command calls.
 */
package com.velbenix.gameplay.audit;

import JinRyuu.JRMCore.server.JGPlayerMP;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHealEvent;

public final class CDHealAudit {

    /**
     * Single listener object: register puts this same instance on both buses, so the handlers are
     * instance methods while all state lives in the static fields.
     */
    private static final CDHealAudit INSTANCE = new CDHealAudit();
    /**
     * UUIDs of players whose auditing is on; membership is the only switch the handlers check.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Per-player audit state keyed by UUID; disable removes the entry, so turning auditing back on
     * starts from a fresh PlayerState.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<UUID, PlayerState>();
    /**
     * Guards against registering the listener twice, which would make every event log twice.
     */
    private static boolean registered;

    private CDHealAudit() {
    }

    public static void register() {
        if (registered) return;
        registered = true;

        // LivingHealEvent arrives on the Forge bus and PlayerTickEvent on the FML bus, so the
        // instance needs both registrations.
        MinecraftForge.EVENT_BUS.register(INSTANCE);
        FMLCommonHandler.instance().bus().register(INSTANCE);
        System.out.println("[VelbeNix] R19.8 Heal Audit registered (READ-ONLY, OFF by default).");
    }

    public static boolean isEnabled(EntityPlayerMP player) {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * The snapshot is read before either map is touched, so a failing read leaves the player
     * disabled and returns ok=false with the root-cause summary.
     */
    public static Result enable(EntityPlayerMP player) {
        Result r = new Result();
        if (player == null) {
            r.ok = false;
            r.message = "player=null";
            return r;
        }

        try {
            Snapshot s = readSnapshot(player);
            // The stored baseline is not marked initialized, so the first tick after enabling
            // replaces it and returns without logging a delta.
            PlayerState st = new PlayerState();
            st.lastBody = s.body;
            st.lastMaxBody = s.maxBody;
            st.lastLegacy = s.legacy;
            st.lastLegacyMax = s.legacyMax;
            STATES.put(player.func_110124_au(), st);
            ENABLED.add(player.func_110124_au());

            r.ok = true;
            r.message = "enabled";

            System.out.println("[VelbeNix] R19.8 HEALAUDIT ENABLED player=" + player.func_70005_c_()
                    + " body=" + s.body + "/" + s.maxBody
                    + " legacyHP=" + s.legacy + "/" + s.legacyMax);

            return r;
        } catch (Throwable t) {
            r.ok = false;
            r.message = shortError(t);
            return r;
        }
    }

    public static void disable(EntityPlayerMP player) {
        if (player == null) return;
        UUID id = player.func_110124_au();
        ENABLED.remove(id);
        STATES.remove(id);
        System.out.println("[VelbeNix] R19.8 HEALAUDIT DISABLED player=" + player.func_70005_c_());
    }

    /**
     * enabled is filled even for a null player (isEnabled gives false); on a failed read the
     * numeric fields stay 0 and error holds the summary.
     */
    public static Status status(EntityPlayerMP player) {
        Status s = new Status();
        s.enabled = isEnabled(player);
        if (player == null) {
            s.error = "player=null";
            return s;
        }
        try {
            Snapshot snap = readSnapshot(player);
            s.body = snap.body;
            s.maxBody = snap.maxBody;
            s.legacy = snap.legacy;
            s.legacyMax = snap.legacyMax;
        } catch (Throwable t) {
            s.error = shortError(t);
        }
        return s;
    }

    /**
     * HIGHEST priority with receiveCanceled runs this before other listeners and even for canceled
     * events, so amount is the value as first requested.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onHealRequested(LivingHealEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(player)) return;

        PlayerState st = stateFor(player.func_110124_au());
        // The stack is walked here, inside the event dispatch, so the caller reflects the code
        // that fired this heal.
        String caller = findInterestingCaller();

        // This tick stamp lets onPlayerTick decide whether a later HP rise closely follows this
        // heal.
        st.lastHealEventTick = player.field_70173_aa;
        st.lastHealRequested = event.amount;
        st.lastHealCaller = caller;
        st.lastHeldClass = heldItemClass(player);

        System.out.println("[VelbeNix] R19.8 HEAL REQUEST"
                + " player=" + player.func_70005_c_()
                + " amount=" + event.amount
                + " canceled=" + event.isCanceled()
                + " caller=" + caller
                + " held=" + st.lastHeldClass
                + " legacyHP=" + player.func_110143_aJ() + "/" + player.func_110138_aP());
    }

    /**
     * LOWEST priority runs after the other listeners, so amount here is what they left; comparing
     * it with lastHealRequested shows whether anything scaled or zeroed the heal.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onHealFinal(LivingHealEvent event) {
        if (event == null || !(event.entityLiving instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.entityLiving;
        if (!isEnabled(player)) return;

        PlayerState st = stateFor(player.func_110124_au());
        st.lastHealFinal = event.amount;

        System.out.println("[VelbeNix] R19.8 HEAL FINAL"
                + " player=" + player.func_70005_c_()
                + " requested=" + st.lastHealRequested
                + " final=" + event.amount
                + " canceled=" + event.isCanceled()
                + " caller=" + safe(st.lastHealCaller)
                + " held=" + safe(st.lastHeldClass));
    }

    /**
     * There is no phase filter: PlayerTickEvent fires for both START and END, so sampling and
     * baseline updates run twice per tick and the log records which phase saw the rise.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event == null || !(event.player instanceof EntityPlayerMP)) return;
        // Skips players with no world and client-side worlds (field_72995_K true).
        if (event.player.field_70170_p == null || event.player.field_70170_p.field_72995_K) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        if (!isEnabled(player)) return;

        PlayerState st = stateFor(player.func_110124_au());

        try {
            Snapshot now = readSnapshot(player);

            if (!st.initialized) {
                st.lastBody = now.body;
                st.lastMaxBody = now.maxBody;
                st.lastLegacy = now.legacy;
                st.lastLegacyMax = now.legacyMax;
                st.initialized = true;
                return;
            }

            // Body is an int, so any rise of 1 or more counts; legacy is a float and must rise by
            // more than 0.01, so 19.5 to 19.505 is ignored while 19.5 to 19.6 is logged.
            int bodyDelta = now.body - st.lastBody;
            float legacyDelta = now.legacy - st.lastLegacy;

            boolean bodyIncreased = bodyDelta > 0;
            boolean legacyIncreased = legacyDelta > 0.01f;

            if (bodyIncreased || legacyIncreased) {
                // With no heal seen yet (-1) the age becomes Integer.MAX_VALUE and the rise is
                // tagged DIRECT_OR_JRM; a heal at 100 sampled at 101 gives age 1 and
                // RECENT_LIVING_HEAL, while 104 gives age 4 and DIRECT_OR_JRM.
                int ticksSinceHealEvent = st.lastHealEventTick < 0 ? Integer.MAX_VALUE : (player.field_70173_aa - st.lastHealEventTick);
                // A negative age, from a counter lower than the stored stamp, also falls outside
                // the 0 to 2 window.
                boolean linkedToSameTick = ticksSinceHealEvent >= 0 && ticksSinceHealEvent <= 2;

                System.out.println("[VelbeNix] R19.8 HEAL DELTA"
                        + " player=" + player.func_70005_c_()
                        + " phase=" + event.phase
                        + " body=" + st.lastBody + "->" + now.body + "/" + now.maxBody
                        + " deltaBody=" + bodyDelta
                        + " legacyHP=" + st.lastLegacy + "->" + now.legacy + "/" + now.legacyMax
                        + " deltaLegacy=" + legacyDelta
                        + " correlation=" + (linkedToSameTick ? "RECENT_LIVING_HEAL" : "DIRECT_OR_JRM")
                        + " healAgeTicks=" + (st.lastHealEventTick < 0 ? -1 : ticksSinceHealEvent)
                        + " lastRequested=" + st.lastHealRequested
                        + " lastFinal=" + st.lastHealFinal
                        + " caller=" + safe(st.lastHealCaller)
                        + " held=" + heldItemClass(player));
            }

            // The baseline moves on every successful sample, not only after a logged rise, so each
            // delta is against the previous sample and drops pass without a log line.
            st.lastBody = now.body;
            st.lastMaxBody = now.maxBody;
            st.lastLegacy = now.legacy;
            st.lastLegacyMax = now.legacyMax;

        } catch (Throwable t) {
            // On a failed read the baseline is left as it was, so the next good sample compares
            // against the last good one.
            System.err.println("[VelbeNix] R19.8 Heal Audit sample error player=" + player.func_70005_c_()
                    + " error=" + shortError(t));
            t.printStackTrace();
        }
    }

    /**
     * Creates state on demand so handlers never get null; a state made here starts uninitialized
     * with lastHealEventTick at -1.
     */
    private static PlayerState stateFor(UUID id) {
        PlayerState st = STATES.get(id);
        if (st == null) {
            st = new PlayerState();
            STATES.put(id, st);
        }
        return st;
    }

    /**
     * Builds a new JGPlayerMP wrapper per call and calls connectBaseNBT before any getter; max
     * body is computed from race, class, power type and attributes.
     */
    private static Snapshot readSnapshot(EntityPlayerMP player) {
        JGPlayerMP jrm = new JGPlayerMP(player);
        jrm.connectBaseNBT();
        int[] attrs = jrm.getAttributes();

        Snapshot s = new Snapshot();
        s.body = jrm.getHealth();
        s.maxBody = jrm.getHealthMax(jrm.getRace(), jrm.getClassID(), jrm.getPowerType(), attrs);
        s.legacy = player.func_110143_aJ();
        s.legacyMax = player.func_110138_aP();
        return s;
    }

    /**
     * Returns a marker instead of throwing: "none" for an empty hand, "null-item" for a stack
     * without an item, "ERR:" plus the exception name on failure.
     */
    private static String heldItemClass(EntityPlayerMP player) {
        try {
            if (player == null) return "null";
            ItemStack stack = player.func_70694_bm();
            if (stack == null) return "none";
            Item item = stack.func_77973_b();
            return item == null ? "null-item" : item.getClass().getName();
        } catch (Throwable t) {
            return "ERR:" + t.getClass().getSimpleName();
        }
    }

    /**
     * Returns the first frame whose class is in one of the listed namespaces, or "minecraft/forge"
     * if none is. Other com.velbenix classes count as callers.
     */
    private static String findInterestingCaller() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack == null) return "unknown";

            for (int i = 0; i < stack.length; i++) {
                StackTraceElement e = stack[i];
                if (e == null) continue;

                String cls = e.getClassName();
                if (cls == null) continue;

                if (cls.startsWith("narutodestination.")
                        || cls.startsWith("JinRyuu.")
                        || cls.startsWith("noppes.")
                        || cls.startsWith("com.velbenix.")) {

                    // Frames of this class match the com.velbenix. prefix but are skipped, so a
                    // stack of getStackTrace, findInterestingCaller, onHealRequested, then
                    // JinRyuu.X#heal yields "JinRyuu.X#heal".
                    if (cls.equals(CDHealAudit.class.getName())) continue;

                    return cls + "#" + e.getMethodName();
                }
            }
            return "minecraft/forge";
        } catch (Throwable t) {
            return "ERR:" + t.getClass().getSimpleName();
        }
    }

    private static String safe(String s) {
        // Maps null and empty to "-" for log output.
        return s == null || s.length() == 0 ? "-" : s;
    }

    /**
     * Follows getCause to the deepest cause and reports its simple class name plus message; a
     * wrapped NullPointerException with no message yields "NullPointerException".
     */
    private static String shortError(Throwable t) {
        if (t == null) return "unknown";
        Throwable c = t;
        while (c.getCause() != null && c.getCause() != c) c = c.getCause();
        String msg = c.getMessage();
        return c.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
    }

    /**
     * Mutable per-player record shared by the three handlers: the body and legacy fields hold the
     * previous sample, the lastHeal fields describe the most recent heal event.
     */
    private static final class PlayerState {
        boolean initialized;
        int lastBody;
        int lastMaxBody;
        float lastLegacy;
        float lastLegacyMax;
        /**
         * -1 means no heal event recorded yet, which onPlayerTick treats as no correlation.
         */
        int lastHealEventTick = -1;
        float lastHealRequested;
        float lastHealFinal;
        String lastHealCaller;
        String lastHeldClass;
    }

    private static final class Snapshot {
        int body;
        int maxBody;
        float legacy;
        float legacyMax;
    }

    /**
     * Outcome of enable: message is "enabled" on success, otherwise "player=null" or an error
     * summary.
     */
    public static final class Result {
        public boolean ok;
        public String message;
    }

    public static final class Status {
        public boolean enabled;
        public String error;
        public int body;
        public int maxBody;
        public float legacy;
        public float legacyMax;
    }
}
