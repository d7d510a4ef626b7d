/*
 * Watches a player's progression values on the server and writes an audit line to standard output
 * whenever one changes, without altering anything. register() subscribes the single instance to
 * the FML event bus, and setEnabled() marks a player for auditing and stores a baseline snapshot.
 * At the end of each server player tick, an enabled player's attributes, Destination stats, point
 * pools and six skill gates are captured. The capture is compared with the stored snapshot through
 * inspectChanges and then replaces it, so each logged delta covers one tick. For each changed stat
 * a cap is derived from the configured maximum and the linked gate level, and the log records
 * whether the change would be allowed or blocked. The ENABLED set and SNAPSHOTS map are shared by
 * the static methods and the event handlers, and each access to them holds the class lock.
 */
package com.velbenix.gameplay.progression;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.entity.player.EntityPlayerMP;

public final class CDProgressionUpgradeTransactionAudit
{
    /**
     * Label printed in the registration line; the per-event lines write the same R20.2c prefix as
     * literal text rather than reading this constant.
     */
    public static final String MARKER = "R20.2c UPGRADE TRANSACTION AUDIT";

    // Extra cap allowance for CON once its gate is at the maximum level.
    private static final long CON_MAX_BONUS = 10000L;

    /**
     * The only handler object, since the constructor is private; register() subscribes it.
     */
    private static final CDProgressionUpgradeTransactionAudit INSTANCE = new CDProgressionUpgradeTransactionAudit();
    /**
     * UUIDs of audited players. Logout does not clear this set, so a player stays enabled after
     * reconnecting until setEnabled(false) is called.
     */
    private static final Set<UUID> ENABLED = new HashSet<UUID>();
    /**
     * Last captured snapshot per player, which is the baseline for the next tick's comparison;
     * logout and disabling remove the entry.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<UUID, Snapshot>();
    private static boolean registered = false;

    private CDProgressionUpgradeTransactionAudit()
    {
    }

    public static synchronized void register()
    {
        // Returns early on repeat calls, so the handler is subscribed at most once.
        if (registered)
        {
            return;
        }

        FMLCommonHandler.instance().bus().register(INSTANCE);
        registered = true;

        System.out.println("[VelbeNix] " + MARKER + " registered");
    }

    /**
     * Enabling stores a BASELINE snapshot at once. If capture fails, nothing new is stored, and
     * the next tick either compares against an older snapshot or stores an AUTO_BASELINE.
     * Disabling drops both the flag and the snapshot.
     */
    public static synchronized void setEnabled(EntityPlayerMP player, boolean enabled)
    {
        if (player == null)
        {
            return;
        }

        UUID uuid = player.func_110124_au();

        if (enabled)
        {
            ENABLED.add(uuid);

            Snapshot snapshot = capture(player);
            if (snapshot != null)
            {
                SNAPSHOTS.put(uuid, snapshot);
                logSnapshot(player, "BASELINE", snapshot);
            }

            System.out.println("[VelbeNix] R20.2c TX AUDIT ENABLED player=" + player.func_70005_c_());
        }
        else
        {
            ENABLED.remove(uuid);
            SNAPSHOTS.remove(uuid);

            System.out.println("[VelbeNix] R20.2c TX AUDIT DISABLED player=" + player.func_70005_c_());
        }
    }

    public static synchronized boolean isEnabled(EntityPlayerMP player)
    {
        return player != null && ENABLED.contains(player.func_110124_au());
    }

    /**
     * Stores a snapshot even for a player who is not enabled. It resets the comparison point, so
     * the next tick's deltas start from this moment.
     */
    public static synchronized void snapshotNow(EntityPlayerMP player)
    {
        if (player == null)
        {
            return;
        }

        Snapshot snapshot = capture(player);
        if (snapshot == null)
        {
            return;
        }

        SNAPSHOTS.put(player.func_110124_au(), snapshot);
        logSnapshot(player, "MANUAL", snapshot);
    }

    /**
     * Refreshes the baseline silently for an enabled player, because logout discarded the old
     * snapshot. Without this, the first tick would log an AUTO_BASELINE line instead.
     */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.player instanceof EntityPlayerMP))
        {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        synchronized (CDProgressionUpgradeTransactionAudit.class)
        {
            if (ENABLED.contains(player.func_110124_au()))
            {
                Snapshot snapshot = capture(player);
                if (snapshot != null)
                {
                    SNAPSHOTS.put(player.func_110124_au(), snapshot);
                }
            }
        }
    }

    /**
     * Drops only the snapshot and keeps the enabled flag, so values from the previous session are
     * not compared with the new one.
     */
    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (!(event.player instanceof EntityPlayerMP))
        {
            return;
        }

        synchronized (CDProgressionUpgradeTransactionAudit.class)
        {
            SNAPSHOTS.remove(event.player.func_110124_au());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Only the END phase is handled, so each tick is sampled once.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        if (!(event.player instanceof EntityPlayerMP))
        {
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        if (player.field_70170_p == null || player.field_70170_p.field_72995_K)
        {
            return;
        }

        UUID uuid = player.func_110124_au();
        Snapshot previous;

        // The previous snapshot is read under the lock, but capture runs after the lock is
        // released, so the game-library reads do not hold the class lock.
        synchronized (CDProgressionUpgradeTransactionAudit.class)
        {
            if (!ENABLED.contains(uuid))
            {
                return;
            }

            previous = SNAPSHOTS.get(uuid);
        }

        Snapshot current = capture(player);
        if (current == null)
        {
            return;
        }

        // On a tick with no stored snapshot, the capture is only recorded as a baseline. Nothing
        // is compared, so no change lines come from this tick.
        if (previous == null)
        {
            synchronized (CDProgressionUpgradeTransactionAudit.class)
            {
                SNAPSHOTS.put(uuid, current);
            }

            logSnapshot(player, "AUTO_BASELINE", current);
            return;
        }

        inspectChanges(player, previous, current);

        // Storing current after the comparison makes the next tick compare against this one, so
        // each change is reported once, in the tick it first appears.
        synchronized (CDProgressionUpgradeTransactionAudit.class)
        {
            SNAPSHOTS.put(uuid, current);
        }
    }

    /**
     * Returns null on any Throwable, and every caller treats null as "skip". The error is logged
     * with its class and a one-line message.
     */
    private static Snapshot capture(EntityPlayerMP player)
    {
        try
        {
            int[] attrs = JRMCoreH.PlyrAttrbts(player);

            // Indices 0 to 5 are copied below, so a shorter array would otherwise throw.
            if (attrs == null || attrs.length < 6)
            {
                System.out.println("[VelbeNix] R20.2c TX AUDIT ERROR player=" + player.func_70005_c_()
                    + " reason=invalid_jrm_attrs");
                return null;
            }

            ExtendedPlayer destination = ExtendedPlayer.get(player);
            if (destination == null)
            {
                System.out.println("[VelbeNix] R20.2c TX AUDIT ERROR player=" + player.func_70005_c_()
                    + " reason=destination_extended_player_null");
                return null;
            }

            Snapshot snapshot = new Snapshot();

            snapshot.str = attrs[0];
            snapshot.dex = attrs[1];
            snapshot.con = attrs[2];
            snapshot.wil = attrs[3];
            snapshot.mnd = attrs[4];
            snapshot.spi = attrs[5];

            snapshot.destNinjutsu = destination.getNinjutsu();
            snapshot.destTaijutsu = destination.getTaijutsu();
            snapshot.destKenjutsu = destination.getKenjutsu();
            snapshot.destMedical = destination.getMedical();
            snapshot.destGenjutsu = destination.getGenjutsu();
            snapshot.destShurikenjutsu = destination.getShurikenJutsu();
            snapshot.jrmTp = JRMCoreH.getInt(player, "jrmcTpint");
            snapshot.destSkillPoints = destination.getSkillPoints();

            snapshot.tj = readSkill(player, "TJ");
            snapshot.nj = readSkill(player, "NJ");
            snapshot.gj = readSkill(player, "GJ");
            snapshot.mn = readSkill(player, "MN");
            snapshot.cc = readSkill(player, "CC");
            snapshot.md = readSkill(player, "MD");

            // The configured maximum is copied into every snapshot, and inspectChanges uses the
            // new snapshot's value, so a config change takes effect in the tick it is first seen.
            snapshot.configuredMax = JRMCoreConfig.tmx;

            return snapshot;
        }
        catch (Throwable t)
        {
            System.out.println("[VelbeNix] R20.2c TX AUDIT ERROR player=" + player.func_70005_c_()
                + " error=" + t.getClass().getName() + " message=" + safe(t.getMessage()));
            return null;
        }
    }

    /**
     * Builds a gate state from the player's stored skill strings, each of which is an id followed
     * by a level number. Example: an entry "TJ3" for id TJ gives stored 3 and uiLevel 4, while no
     * matching entry leaves stored at -1 and uiLevel 0. uiMax is storedMax plus one, so uiLevel
     * reaches uiMax exactly when stored reaches storedMax.
     */
    private static SkillState readSkill(EntityPlayerMP player, String id)
    {
        SkillState state = new SkillState();
        state.id = id;

        String[] stored = JRMCoreH.PlyrSkills(player);
        String[] table = JRMCoreH.NCSkillIDs;
        int[] upgradeTable = JRMCoreH.ncSklsUps;

        if (stored == null)
        {
            stored = new String[0];
        }

        // Without the id or upgrade tables, the state keeps its defaults (uiLevel 0, uiMax 0),
        // which capFor turns into a cap of 0.
        if (table == null || upgradeTable == null)
        {
            return state;
        }

        int index = -1;
        for (int i = 0; i < table.length; i++)
        {
            if (id.equals(table[i]))
            {
                index = i;
                break;
            }
        }

        // An id missing from the id table, or whose index is beyond the upgrade table, ends the
        // same way with default values.
        if (index < 0 || index >= upgradeTable.length)
        {
            return state;
        }

        int storedLevel = -1;
        for (int i = 0; i < stored.length; i++)
        {
            String value = stored[i];
            if (value == null)
            {
                continue;
            }

            value = value.trim();

            // The first entry that starts with the id and has more characters decides the level.
            // If its suffix is not a number, the search stops and the level stays -1.
            if (value.startsWith(id) && value.length() > id.length())
            {
                try
                {
                    storedLevel = Integer.parseInt(value.substring(id.length()));
                    break;
                }
                catch (NumberFormatException ex)
                {
                    break;
                }
            }
        }

        int storedMax = JRMCoreH.SklInit(id, table, upgradeTable) + 1;

        state.stored = storedLevel;
        state.uiLevel = storedLevel >= 0 ? storedLevel + 1 : 0;
        state.uiMax = storedMax + 1;
        state.atMax = storedLevel >= storedMax;

        return state;
    }

    /**
     * Gate changes are logged first. Then each stat is judged against the gate of its group, using
     * the new snapshot's gate state and configured maximum. JRM stats pass false for
     * unlockNativeAtMax and so always get a numeric cap, while Destination stats get the uncapped
     * NATIVE verdict once their gate is at its maximum.
     */
    private static void inspectChanges(EntityPlayerMP player, Snapshot oldValue, Snapshot newValue)
    {
        inspectGateChange(player, "TJ", oldValue.tj, newValue.tj);
        inspectGateChange(player, "NJ", oldValue.nj, newValue.nj);
        inspectGateChange(player, "GJ", oldValue.gj, newValue.gj);
        inspectGateChange(player, "MN", oldValue.mn, newValue.mn);
        inspectGateChange(player, "CC", oldValue.cc, newValue.cc);
        inspectGateChange(player, "MD", oldValue.md, newValue.md);

        // STR -> TJ -> Taijutsu
        inspectStat(player, "JRM", "JRM_STR", oldValue.str, newValue.str, newValue.tj, newValue.configuredMax, 0L, false, oldValue, newValue);
        inspectStat(player, "DESTINATION", "DEST_TAIJUTSU", oldValue.destTaijutsu, newValue.destTaijutsu, newValue.tj, newValue.configuredMax, 0L, true, oldValue, newValue);
        inspectStat(player, "DESTINATION", "DEST_KENJUTSU", oldValue.destKenjutsu, newValue.destKenjutsu, newValue.tj, newValue.configuredMax, 0L, true, oldValue, newValue);
        inspectStat(player, "DESTINATION", "DEST_SHURIKENJUTSU", oldValue.destShurikenjutsu, newValue.destShurikenjutsu, newValue.tj, newValue.configuredMax, 0L, true, oldValue, newValue);

        // WIL -> NJ -> Ninjutsu
        inspectStat(player, "JRM", "JRM_WIL", oldValue.wil, newValue.wil, newValue.nj, newValue.configuredMax, 0L, false, oldValue, newValue);
        inspectStat(player, "DESTINATION", "DEST_NINJUTSU", oldValue.destNinjutsu, newValue.destNinjutsu, newValue.nj, newValue.configuredMax, 0L, true, oldValue, newValue);

        // CON/DEX -> MN -> Medical
        inspectStat(player, "JRM", "JRM_CON", oldValue.con, newValue.con, newValue.mn, newValue.configuredMax, CON_MAX_BONUS, false, oldValue, newValue);
        inspectStat(player, "JRM", "JRM_DEX", oldValue.dex, newValue.dex, newValue.mn, newValue.configuredMax, 0L, false, oldValue, newValue);
        inspectStat(player, "DESTINATION", "DEST_MEDICAL", oldValue.destMedical, newValue.destMedical, newValue.mn, newValue.configuredMax, 0L, true, oldValue, newValue);

        // SPI -> CC
        inspectStat(player, "JRM", "JRM_SPI", oldValue.spi, newValue.spi, newValue.cc, newValue.configuredMax, 0L, false, oldValue, newValue);

        // Genjutsu -> GJ
        inspectStat(player, "DESTINATION", "DEST_GENJUTSU", oldValue.destGenjutsu, newValue.destGenjutsu, newValue.gj, newValue.configuredMax, 0L, true, oldValue, newValue);

        // MND has no gate; changes are only logged as pending.
        if (oldValue.mnd != newValue.mnd)
        {
            logPending(player, "JRM_MND", oldValue.mnd, newValue.mnd, oldValue, newValue);
        }
    }

    /**
     * Only uiLevel is compared, so a change in uiMax alone produces no line.
     */
    private static void inspectGateChange(EntityPlayerMP player, String gate, SkillState oldValue, SkillState newValue)
    {
        if (oldValue == null || newValue == null)
        {
            return;
        }

        if (oldValue.uiLevel == newValue.uiLevel)
        {
            return;
        }

        System.out.println("[VelbeNix] R20.2c GATE CHANGE player=" + player.func_70005_c_()
            + " gate=" + gate
            + " old=" + oldValue.uiLevel + "/" + oldValue.uiMax
            + " new=" + newValue.uiLevel + "/" + newValue.uiMax);
    }

    /**
     * An unchanged value produces nothing. For a change, the cap from capFor and the verdict from
     * decision are logged together with the before and after point pools, so a stat change can be
     * matched with the point change in the same tick.
     */
    private static void inspectStat(
        EntityPlayerMP player,
        String source,
        String target,
        long oldStat,
        long newStat,
        SkillState gate,
        long configuredMax,
        long maxBonus,
        boolean unlockNativeAtMax,
        Snapshot oldSnapshot,
        Snapshot newSnapshot)
    {
        if (oldStat == newStat)
        {
            return;
        }

        String direction = newStat > oldStat ? "INCREASE" : "DECREASE";
        long cap = capFor(configuredMax, gate, maxBonus, unlockNativeAtMax);
        String decision = decision(oldStat, newStat, cap);

        System.out.println("[VelbeNix] R20.2c TX AUDIT"
            + " player=" + player.func_70005_c_()
            + " source=" + source
            + " target=" + target
            + " direction=" + direction
            + " old=" + oldStat
            + " new=" + newStat
            + " delta=" + (newStat - oldStat)
            + " gate=" + (gate == null ? "N/A" : gate.id)
            + " gateLevel=" + levelText(gate)
            + " cap=" + capText(cap)
            + " decision=" + decision
            + " jrmTpBefore=" + oldSnapshot.jrmTp
            + " jrmTpAfter=" + newSnapshot.jrmTp
            + " jrmTpDelta=" + (newSnapshot.jrmTp - oldSnapshot.jrmTp)
            + " destSpBefore=" + oldSnapshot.destSkillPoints
            + " destSpAfter=" + newSnapshot.destSkillPoints
            + " destSpDelta=" + (newSnapshot.destSkillPoints - oldSnapshot.destSkillPoints));
    }

    /**
     * Used for MND, which has no gate, so no cap or verdict is worked out. The line carries
     * PENDING_GATE and the two pool deltas only.
     */
    private static void logPending(EntityPlayerMP player, String target, long oldValue, long newValue, Snapshot oldSnapshot, Snapshot newSnapshot)
    {
        System.out.println("[VelbeNix] R20.2c TX AUDIT PENDING"
            + " player=" + player.func_70005_c_()
            + " target=" + target
            + " old=" + oldValue
            + " new=" + newValue
            + " delta=" + (newValue - oldValue)
            + " decision=PENDING_GATE"
            + " jrmTpDelta=" + (newSnapshot.jrmTp - oldSnapshot.jrmTp)
            + " destSpDelta=" + (newSnapshot.destSkillPoints - oldSnapshot.destSkillPoints));
    }

    /**
     * Scales configuredMax by the gate's share of its maximum. Example: configuredMax 1000,
     * uiLevel 2 and uiMax 5 give 400. At uiLevel 5 of 5 the cap is 1000 plus maxBonus, which is
     * 11000 for CON. A missing gate or a uiMax of 0 gives 0, and -1 marks the native, uncapped
     * case.
     */
    private static long capFor(long configuredMax, SkillState gate, long maxBonus, boolean unlockNativeAtMax)
    {
        if (gate == null || gate.uiMax <= 0)
        {
            return 0L;
        }

        if (unlockNativeAtMax && gate.atMax)
        {
            return -1L;
        }

        // Clamping keeps an out-of-range level from producing a negative cap or one above
        // configuredMax plus the bonus.
        int uiLevel = Math.max(0, Math.min(gate.uiLevel, gate.uiMax));
        // Multiplying before dividing keeps precision. Dividing first would truncate uiLevel/uiMax
        // to 0 for every level below the maximum.
        long cap = configuredMax * uiLevel / gate.uiMax;

        if (uiLevel >= gate.uiMax)
        {
            cap += maxBonus;
        }

        return cap;
    }

    /**
     * Checks run in order: any decrease passes before the cap is consulted, a cap of -1 means no
     * cap, and then a value within the cap passes. Above the cap, a stat that was already over it
     * before the change gets GRANDFATHER instead of a plain block. Example with cap 400: 350 to
     * 420 gives WOULD_BLOCK, 450 to 460 gives WOULD_BLOCK_GRANDFATHER, and 420 to 390 gives
     * PASS_DECREASE.
     */
    private static String decision(long oldValue, long newValue, long cap)
    {
        if (newValue < oldValue)
        {
            return "PASS_DECREASE";
        }

        if (cap < 0L)
        {
            return "WOULD_ALLOW_NATIVE";
        }

        if (newValue <= cap)
        {
            return "WOULD_ALLOW";
        }

        if (oldValue > cap)
        {
            return "WOULD_BLOCK_GRANDFATHER";
        }

        return "WOULD_BLOCK";
    }

    private static String levelText(SkillState state)
    {
        if (state == null)
        {
            return "N/A";
        }

        return state.uiLevel + "/" + state.uiMax;
    }

    /**
     * Prints -1 as NATIVE, to match the WOULD_ALLOW_NATIVE decision.
     */
    private static String capText(long cap)
    {
        return cap < 0L ? "NATIVE" : Long.toString(cap);
    }

    /**
     * Writes one line with every captured value, for BASELINE, MANUAL and AUTO_BASELINE records.
     * Login refreshes do not call it.
     */
    private static void logSnapshot(EntityPlayerMP player, String reason, Snapshot snapshot)
    {
        System.out.println("[VelbeNix] R20.2c TX SNAPSHOT"
            + " player=" + player.func_70005_c_()
            + " reason=" + reason
            + " STR=" + snapshot.str
            + " DEX=" + snapshot.dex
            + " CON=" + snapshot.con
            + " WIL=" + snapshot.wil
            + " MND=" + snapshot.mnd
            + " SPI=" + snapshot.spi
            + " DNin=" + snapshot.destNinjutsu
            + " DTai=" + snapshot.destTaijutsu
            + " DKen=" + snapshot.destKenjutsu
            + " DMed=" + snapshot.destMedical
            + " DGen=" + snapshot.destGenjutsu
            + " DShu=" + snapshot.destShurikenjutsu
            + " TP=" + snapshot.jrmTp
            + " SP=" + snapshot.destSkillPoints
            + " TJ=" + levelText(snapshot.tj)
            + " NJ=" + levelText(snapshot.nj)
            + " GJ=" + levelText(snapshot.gj)
            + " MN=" + levelText(snapshot.mn)
            + " CC=" + levelText(snapshot.cc)
            + " MD=" + levelText(snapshot.md)
            + " configuredMax=" + snapshot.configuredMax);
    }

    /**
     * Replaces line breaks so that an exception message cannot split an audit record across
     * several lines.
     */
    private static String safe(String value)
    {
        if (value == null)
        {
            return "";
        }

        return value.replace('\n', ' ').replace('\r', ' ');
    }

    /**
     * Plain holder for one capture's readings. Only capture fills it, and inspectChanges compares
     * two of them field by field.
     */
    private static final class Snapshot
    {
        int str;
        int dex;
        int con;
        int wil;
        int mnd;
        int spi;

        int destNinjutsu;
        int destTaijutsu;
        int destKenjutsu;
        int destMedical;
        int destGenjutsu;
        int destShurikenjutsu;

        int jrmTp;
        int destSkillPoints;

        int configuredMax;

        SkillState tj;
        SkillState nj;
        SkillState gj;
        SkillState mn;
        SkillState cc;
        SkillState md;
    }

    /**
     * stored is the raw level parsed from the skill strings, or -1 when the skill is absent.
     * uiLevel and uiMax are stored and storedMax each raised by one, and atMax is set once stored
     * reaches storedMax.
     */
    private static final class SkillState
    {
        String id;
        int stored = -1;
        int uiLevel;
        int uiMax;
        boolean atMax;
    }
}
