/*
 * Collects one read-only snapshot of a player's JRM and Destination stats plus the player's combat
 * health, for telemetry. read fills the combat fields directly, then readJrm and readDestination
 * each fill their own group inside a separate try. A failure on one side sets that side's
 * Available flag false and its error while the other side still reports. percent and drift turn
 * current and max pairs into comparable percentages.
 */
package com.velbenix.gameplay.audit;

import JinRyuu.JRMCore.JRMCoreH;
import JinRyuu.JRMCore.server.JGPlayerMP;

import narutodestination.Mathioks.ExtendedPlayer;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * Telemetria unificada do jogador.
 *
 * READ ONLY:
 * - Nao escreve no JRM;
 * - Nao escreve no Destination;
 * - Nao altera consumo, regen, stats ou combate.
 */
public final class CDUnifiedStatsReader {

    private CDUnifiedStatsReader() {
    }

    /**
     * player must be non-null: its name and combat health are read before either guarded section.
     */
    public static Snapshot read(EntityPlayerMP player) {
        Snapshot out = new Snapshot();
        out.playerName = player.func_70005_c_();
        out.destinationCombatHealth = player.func_110143_aJ();
        out.destinationCombatMaxHealth = player.func_110138_aP();

        readJrm(player, out);
        readDestination(player, out);
        return out;
    }

    private static void readJrm(EntityPlayerMP player, Snapshot out) {
        try {
            JGPlayerMP jrm = new JGPlayerMP(player);
            jrm.connectBaseNBT();
            int[] attrs = jrm.getAttributes();

            byte race = jrm.getRace();
            byte classId = jrm.getClassID();
            byte powerType = jrm.getPowerType();
            // The skill level for the power type feeds only the chakra maximum.
            float skillBoost = JRMCoreH.SklLvl_KiBs(player, powerType);

            out.jrmRace = race;
            out.jrmClassId = classId;
            out.jrmPowerType = powerType;
            out.jrmRelease = jrm.getRelease();

            // A throw partway leaves fields assigned before it in place, so race or release may be
            // set while jrmAvailable is false.
            out.jrmHealth = jrm.getHealth();
            out.jrmMaxHealth = jrm.getHealthMax(race, classId, powerType, attrs);

            out.jrmChakra = jrm.getEnergy();
            out.jrmMaxChakra = jrm.getEnergyMax(race, classId, powerType, attrs, skillBoost);

            out.jrmStamina = jrm.getStamina();
            out.jrmMaxStamina = jrm.getStaminaMax(race, classId, powerType, attrs);

            out.jrmAvailable = true;
        } catch (Throwable t) {
            out.jrmAvailable = false;
            out.jrmError = shortError(t);
        }
    }

    private static void readDestination(EntityPlayerMP player, Snapshot out) {
        try {
            ExtendedPlayer ep = ExtendedPlayer.get(player);
            // A null ExtendedPlayer is reported as unavailable with its own error instead of
            // throwing.
            if (ep == null) {
                out.destinationAvailable = false;
                out.destinationError = "ExtendedPlayer=null";
                return;
            }

            out.destinationHealthStat = ep.getHealth();
            out.destinationHealthCap = ep.getHealthCap();

            out.destinationChakra = ep.getCurrentChakra();
            out.destinationMaxChakra = ep.getMaxChakra();

            out.destinationStamina = ep.getCurrentStamina();
            out.destinationMaxStamina = ep.getMaxStamina();

            out.destinationSenChakra = ep.getCurrentSenChakra();
            out.destinationMaxSenChakra = ep.getMaxSenChakra();

            out.destinationJP = ep.getJutsuPoints();
            out.destinationSP = ep.getSkillPoints();
            out.destinationLevel = ep.getLevel();

            out.destinationRank = safeString(ep.getRankName());
            out.destinationAffiliation = safeString(ep.getAffiliationName());

            out.destinationAvailable = true;
        } catch (Throwable t) {
            out.destinationAvailable = false;
            out.destinationError = shortError(t);
        }
    }

    private static String safeString(String s) {
        return s == null ? "null" : s;
    }

    /**
     * Unlike the heal audit's version, reports the thrown exception itself without following its
     * cause chain.
     */
    private static String shortError(Throwable t) {
        if (t == null) return "unknown";
        String msg = t.getMessage();
        return t.getClass().getSimpleName() + (msg == null ? "" : ": " + msg);
    }

    public static double percent(double current, double max) {
        // A zero or negative maximum yields 0 instead of dividing, so percent(50, 0) is 0.0, while
        // percent(50, 200) is 25.0.
        if (max <= 0.0D) return 0.0D;
        return current * 100.0D / max;
    }

    /**
     * Positive when A is fuller than B: drift(80, 100, 30, 60) is 80 minus 50, giving 30.0; 50/100
     * against 30/60 gives 0.
     */
    public static double drift(double curA, double maxA, double curB, double maxB) {
        return percent(curA, maxA) - percent(curB, maxB);
    }

    /**
     * Int fields default to 0, so check jrmAvailable and destinationAvailable before trusting the
     * matching group.
     */
    public static final class Snapshot {
        public String playerName;

        public boolean jrmAvailable;
        public String jrmError;
        public int jrmHealth;
        public int jrmMaxHealth;
        public int jrmChakra;
        public int jrmMaxChakra;
        public int jrmStamina;
        public int jrmMaxStamina;
        public int jrmRace;
        public int jrmClassId;
        public int jrmPowerType;
        public int jrmRelease;

        public boolean destinationAvailable;
        public String destinationError;
        public float destinationCombatHealth;
        public float destinationCombatMaxHealth;
        public int destinationHealthStat;
        public int destinationHealthCap;
        public int destinationChakra;
        public int destinationMaxChakra;
        public int destinationStamina;
        public int destinationMaxStamina;
        public int destinationSenChakra;
        public int destinationMaxSenChakra;
        public int destinationJP;
        public int destinationSP;
        public int destinationLevel;
        public String destinationRank;
        public String destinationAffiliation;
    }
}
