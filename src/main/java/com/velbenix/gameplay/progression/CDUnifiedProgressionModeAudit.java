/*
 * Collects a snapshot of one player's progression for diagnosis: JRM attributes, the NC skill
 * table with stored and displayed levels, Destination stats, the native mode multiplier, and which
 * mode getters report a true or nonzero value. audit runs the readers in a fixed order, and each
 * one fills the shared AuditReport and prints tagged lines to standard output. A reader that finds
 * missing data records error and returns instead of throwing, so the later readers still run. The
 * optional config dump reflects over public static numeric fields whose names contain multiplier.
 * Its own code only reads values and logs them.
 */
package com.velbenix.gameplay.progression;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreH;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.ModeMultiplierHandler;

import net.minecraft.entity.player.EntityPlayerMP;

public final class CDUnifiedProgressionModeAudit {
    /**
     * Tag printed in the BEGIN log line so a log search can find where each audit run starts.
     */
    public static final String MARKER = "R20.2a UNIFIED PROGRESSION MODE AUDIT";

    /**
     * Looked up by name through reflection in dumpModeConfig, so the audit still runs when that
     * class cannot be found; a failed lookup only sets modeConfigError.
     */
    private static final String MODE_CONFIG_CLASS = "narutodestination.Mathioks.Config.ModeConfigHandler";

    /**
     * Skill ids that are logged again as GATE CANDIDATE lines after the full skill table; an id
     * missing from the metadata is silently skipped.
     */
    private static final String[] IMPORTANT_SKILL_IDS = { "TJ", "NJ", "GJ", "CC", "MN", "MD" };

    /**
     * Names of public no-argument getters probed on the Destination player object; a name the
     * object lacks is skipped, and only results that are true or nonzero are recorded as active
     * mode states.
     */
    private static final String[] MODE_GETTERS = {
            "getSageActive", "getSageVersion", "getSageMode",
            "getTruthseekingOrbsMode", "getTruthseekingOrbs",
            "getKarmaSealActive", "getKarmaSealSize", "getKarmaSealType",
            "getCurseSealActive", "getCurseSeal", "getCurseSize",
            "getTbChakraModeActive", "getTbChakraMode",
            "getBijuuFormActive", "getBijuuTransformed",
            "getSusanoActive", "getSusanoTransformed", "getSusanoSize",
            "getSharinganActive", "getByakuganActive", "getJouganActive", "getKetsuryuganActive",
            "getOtsutsukiActive", "getOtsutsukiStage",
            "getLavaChakraMode", "getTaijutsuMode", "getDrunkenFist", "getEightGatesStage"
    };

    private CDUnifiedProgressionModeAudit() {
    }

    /**
     * One row of the NC skill table. storedLevel is the number parsed from the player's skill
     * entry, and the ui fields add one to that stored scale, so stored 0 shows as 1.
     */
    public static final class SkillSnapshot {
        public int index;
        public String id;
        public String name;
        public boolean learned;
        /**
         * -1 marks a skill with no matching entry; readNarutoCSkills derives learned, uiLevel and
         * atMax from this value.
         */
        public int storedLevel = -1;
        public int uiLevel;
        public int maxUpgradeConfig;
        /**
         * maxUpgradeConfig plus one; for a config value of 4 the top stored level is 5 and the
         * displayed maximum is 6.
         */
        public int maxStoredLevel;
        public int uiMaxLevel;
        public boolean atMax;
        public int tpCostLevels;
    }

    /**
     * Mutable result shared by all readers of one audit call and returned to the caller. error
     * holds the last failure text set by any reader, while config-dump failures go to
     * modeConfigError and do not affect ok.
     */
    public static final class AuditReport {
        public boolean ok;
        public String error;
        public String playerName;
        public int attributeCount;
        public int str;
        public int dex;
        public int con;
        public int wil;
        public int mnd;
        public int spi;
        public int jrmMaxAttribute;
        public int jrmMaxCalculatableAttribute;
        public boolean jrmAllowsPowerupOverLimit;
        public String rawSkillEntries = "";
        public final List<SkillSnapshot> skills = new ArrayList<SkillSnapshot>();
        public int destNinjutsu;
        public int destTaijutsu;
        public int destKenjutsu;
        public int destMedical;
        public int destGenjutsu;
        public int destSenjutsu;
        public int destKinjutsu;
        public int destShurikenjutsu;
        public int destSummoning;
        public int destIntelligence;
        /**
         * Stays NaN until readDestination sets it, so format prints N/A when the Destination
         * object was never found.
         */
        public double destinationModeMultiplier = Double.NaN;
        /**
         * Entries are formatted as getter=value, in MODE_GETTERS order.
         */
        public final List<String> activeModeStates = new ArrayList<String>();
        public int modeConfigFields;
        public String modeConfigError;

        /**
         * Linear search that returns the first snapshot whose id matches exactly, or null for a
         * null or unknown id.
         */
        public SkillSnapshot findSkill(String id) {
            if (id == null) {
                return null;
            }
            for (int i = 0; i < this.skills.size(); i++) {
                SkillSnapshot skill = this.skills.get(i);
                if (skill != null && id.equals(skill.id)) {
                    return skill;
                }
            }
            return null;
        }
    }

    /**
     * Runs the readers in order and fills one report. A reader that finds missing data sets error
     * and returns, but the following readers still run, and a later failure overwrites an earlier
     * message. ok is true only when no reader set error and nothing threw. Any Throwable is caught
     * and stored in error, so callers always get a report with ok left false instead of an
     * exception.
     */
    public static AuditReport audit(EntityPlayerMP player, boolean dumpConfig) {
        AuditReport report = new AuditReport();
        // Returns before any logging, so a null player produces no BEGIN line.
        if (player == null) {
            report.error = "player=null";
            return report;
        }
        report.playerName = player.func_70005_c_();
        System.out.println("[VelbeNix] " + MARKER + " BEGIN player=" + report.playerName + " dumpConfig=" + dumpConfig);
        try {
            readJrmAttributes(player, report);
            readNarutoCSkills(player, report);
            readDestination(player, report);
            // Must run after the skill reader because it looks up snapshots in report.skills;
            // before that the list is empty and every level would print N/A.
            logSuggestedBindings(report);
            // The config dump is opt-in, and its failure is kept separate in modeConfigError.
            if (dumpConfig) {
                dumpModeConfig(report);
            }
            report.ok = report.error == null;
            System.out.println("[VelbeNix] R20.2a"
                    + " AUDIT SUMMARY player=" + report.playerName
                    + " ok=" + report.ok
                    + " attrs=" + report.attributeCount
                    + " ncSkills=" + report.skills.size()
                    + " activeModeStates=" + report.activeModeStates.size()
                    + " modeMultiplier=" + format(report.destinationModeMultiplier)
                    + " modeConfigFields=" + report.modeConfigFields);
        } catch (Throwable t) {
            report.error = t.getClass().getName() + ": " + safeMessage(t);
            System.out.println("[VelbeNix] R20.2a"
                    + " AUDIT ERROR player=" + report.playerName
                    + " error=" + t.getClass().getName()
                    + " message=" + safeMessage(t));
        }
        return report;
    }

    /**
     * Copies the first six values of the JRM attribute array into STR through SPI; any extra
     * entries are only counted in attributeCount.
     */
    private static void readJrmAttributes(EntityPlayerMP player, AuditReport report) {
        int[] attrs = JRMCoreH.PlyrAttrbts(player);
        // With fewer than six values the fixed indexes below would go out of bounds, so the reader
        // records an error and leaves all attribute fields at zero.
        if (attrs == null || attrs.length < 6) {
            report.error = "JRMCoreH.PlyrAttrbts retornou array invalido";
            return;
        }
        report.attributeCount = attrs.length;
        report.str = attrs[0];
        report.dex = attrs[1];
        report.con = attrs[2];
        report.wil = attrs[3];
        report.mnd = attrs[4];
        report.spi = attrs[5];
        // Fixed literals are written into the report rather than read from configuration; only the
        // over-limit flag comes from JRMCoreConfig.
        report.jrmMaxAttribute = 1000000000;
        report.jrmMaxCalculatableAttribute = 6000000;
        report.jrmAllowsPowerupOverLimit = JRMCoreConfig.OverAtrLimit;
        System.out.println("[VelbeNix] R20.2a"
                + " JRM ATTRIBUTES player=" + report.playerName
                + " STR=" + report.str
                + " DEX=" + report.dex
                + " CON=" + report.con
                + " WIL=" + report.wil
                + " MND=" + report.mnd
                + " SPI=" + report.spi
                + " MaxAttribute=" + report.jrmMaxAttribute
                + " maxCalculatable=" + report.jrmMaxCalculatableAttribute
                + " OverAtrLimit=" + report.jrmAllowsPowerupOverLimit);
    }

    /**
     * Builds one SkillSnapshot per metadata slot and matches it against the player's raw skill
     * entries. Example: with entry TJ3 and SklInit returning 4 for TJ, storedLevel is 3, uiLevel
     * 4, maxStoredLevel 5, uiMaxLevel 6 and atMax false.
     */
    private static void readNarutoCSkills(EntityPlayerMP player, AuditReport report) {
        String[] entries = JRMCoreH.PlyrSkills(player);
        // A null list is treated as no learned skills, so every snapshot gets storedLevel -1.
        if (entries == null) {
            entries = new String[0];
        }
        report.rawSkillEntries = join(entries);
        System.out.println("[VelbeNix] R20.2a NC SKILL RAW player=" + report.playerName + " entries=" + report.rawSkillEntries);

        String[] ids = JRMCoreH.NCSkillIDs;
        String[] names = JRMCoreH.NCSkillNames;
        int[] maxUpgrades = JRMCoreH.ncSklsUps;
        // If any of the three metadata arrays is missing, no snapshots are built and report.skills
        // stays empty.
        if (ids == null || names == null || maxUpgrades == null) {
            report.error = "JRMCoreH NC skill metadata indisponivel";
            return;
        }
        // The three arrays are read at the same index, so only slots present in all three are
        // audited; the extra entries of a longer array are ignored.
        int count = Math.min(ids.length, Math.min(names.length, maxUpgrades.length));
        for (int i = 0; i < count; i++) {
            String id = ids[i];
            String name = names[i];
            SkillSnapshot skill = new SkillSnapshot();
            skill.index = i;
            skill.id = id;
            skill.name = name;
            skill.storedLevel = findStoredLevel(id, entries);
            skill.maxUpgradeConfig = JRMCoreH.SklInit(id, ids, maxUpgrades);
            skill.maxStoredLevel = skill.maxUpgradeConfig + 1;
            // The display level is stored plus one, or 0 when nothing was stored; the display
            // maximum is one above maxStoredLevel.
            skill.uiLevel = skill.storedLevel >= 0 ? skill.storedLevel + 1 : 0;
            skill.uiMaxLevel = skill.maxStoredLevel + 1;
            skill.learned = skill.storedLevel >= 0;
            // A skill that was never learned is never reported as at max.
            skill.atMax = skill.learned && skill.storedLevel >= skill.maxStoredLevel;
            // Counts the cost entries in the row for this index, guarding against a missing table,
            // a short table and a null row; tpCostLevels stays 0 in those cases.
            if (JRMCoreH.NCSkillTPCost != null && i < JRMCoreH.NCSkillTPCost.length && JRMCoreH.NCSkillTPCost[i] != null) {
                skill.tpCostLevels = JRMCoreH.NCSkillTPCost[i].length;
            }
            report.skills.add(skill);
            System.out.println("[VelbeNix] R20.2a"
                    + " NC SKILL player=" + report.playerName
                    + " index=" + skill.index
                    + " id=" + skill.id
                    + " name=" + skill.name
                    + " learned=" + skill.learned
                    + " storedLevel=" + skill.storedLevel
                    + " uiLevel=" + skill.uiLevel
                    + " maxUpgradeConfig=" + skill.maxUpgradeConfig
                    + " maxStored=" + skill.maxStoredLevel
                    + " uiMax=" + skill.uiMaxLevel
                    + " atMax=" + skill.atMax
                    + " tpCostLevels=" + skill.tpCostLevels);
        }

        // Repeats the key skills in a compact form to make the log easier to read.
        for (int i = 0; i < IMPORTANT_SKILL_IDS.length; i++) {
            String id = IMPORTANT_SKILL_IDS[i];
            SkillSnapshot skill = report.findSkill(id);
            if (skill != null) {
                System.out.println("[VelbeNix] R20.2a"
                        + " GATE CANDIDATE id=" + skill.id
                        + " name=" + skill.name
                        + " uiLevel=" + skill.uiLevel
                        + "/" + skill.uiMaxLevel
                        + " atMax=" + skill.atMax);
            }
        }
    }

    /**
     * Reads ten Destination stats and the native mode multiplier, then probes each name in
     * MODE_GETTERS. When the extended player is missing, error is set, the stats stay zero and the
     * multiplier stays NaN.
     */
    private static void readDestination(EntityPlayerMP player, AuditReport report) {
        ExtendedPlayer ext = ExtendedPlayer.get(player);
        if (ext == null) {
            report.error = "ExtendedPlayer Destination nao encontrado";
            return;
        }
        report.destNinjutsu = ext.getNinjutsu();
        report.destTaijutsu = ext.getTaijutsu();
        report.destKenjutsu = ext.getKenjutsu();
        report.destMedical = ext.getMedical();
        report.destGenjutsu = ext.getGenjutsu();
        report.destSenjutsu = ext.getSenjutsu();
        report.destKinjutsu = ext.getKinjutsu();
        report.destShurikenjutsu = ext.getShurikenJutsu();
        report.destSummoning = ext.getSummoning();
        report.destIntelligence = ext.getIntelligence();
        report.destinationModeMultiplier = ModeMultiplierHandler.getModeMultiplier(ext);
        System.out.println("[VelbeNix] R20.2a"
                + " DEST STATS player=" + report.playerName
                + " Nin=" + report.destNinjutsu
                + " Tai=" + report.destTaijutsu
                + " Ken=" + report.destKenjutsu
                + " Med=" + report.destMedical
                + " Gen=" + report.destGenjutsu
                + " Sen=" + report.destSenjutsu
                + " Kin=" + report.destKinjutsu
                + " Shuriken=" + report.destShurikenjutsu
                + " Summon=" + report.destSummoning
                + " Int=" + report.destIntelligence);
        System.out.println("[VelbeNix] R20.2a"
                + " DEST MODE TOTAL player=" + report.playerName
                + " nativeModeMultiplier=" + format(report.destinationModeMultiplier));

        // Each getter is probed on its own, so one failing call is logged and the loop continues.
        for (int i = 0; i < MODE_GETTERS.length; i++) {
            readModeGetter(ext, MODE_GETTERS[i], report);
        }
        // Logs an explicit NONE line so that an empty result shows up in the log instead of
        // leaving no line at all.
        if (report.activeModeStates.isEmpty()) {
            System.out.println("[VelbeNix] R20.2a DEST MODE STATE player=" + report.playerName + " active=NONE");
        } else {
            for (int i = 0; i < report.activeModeStates.size(); i++) {
                System.out.println("[VelbeNix] R20.2a"
                        + " DEST MODE STATE player=" + report.playerName
                        + " active=" + report.activeModeStates.get(i));
            }
        }
    }

    /**
     * Calls one public no-argument getter by name and records it when the result is true or
     * nonzero. Only boolean, int or Number-typed return types pass the filter; other return types
     * are skipped without a call. Example: getSageVersion returning 2 adds getSageVersion=2, and
     * returning 0 adds nothing.
     */
    private static void readModeGetter(ExtendedPlayer ext, String methodName, AuditReport report) {
        try {
            // getMethod finds only public methods, including inherited ones, so a getter that is
            // not public is treated as absent.
            Method method = ext.getClass().getMethod(methodName);
            Class<?> type = method.getReturnType();
            if (type != boolean.class && type != int.class && !Number.class.isAssignableFrom(type)) {
                return;
            }
            Object value = method.invoke(ext);
            boolean active = false;
            if (value instanceof Boolean) {
                active = ((Boolean)value).booleanValue();
            } else if (value instanceof Number) {
                // Any nonzero number counts as active, including negative values.
                active = ((Number)value).doubleValue() != 0.0d;
            }
            if (active) {
                report.activeModeStates.add(methodName + "=" + String.valueOf(value));
            }
        } catch (NoSuchMethodException ignored) {
            // Getter ausente: ignorado.
        } catch (Throwable t) {
            // Other failures, including exceptions thrown by the getter itself, are logged but not
            // stored in the report, so ok is unaffected.
            System.out.println("[VelbeNix] R20.2a"
                    + " MODE GETTER ERROR method=" + methodName
                    + " error=" + t.getClass().getName()
                    + " message=" + safeMessage(t));
        }
    }

    /**
     * Lists the public static numeric fields of the mode config class whose names contain
     * multiplier in any case, sorts the name=value lines, and stores how many matched. Failures go
     * to modeConfigError and leave error untouched.
     */
    private static void dumpModeConfig(AuditReport report) {
        try {
            ClassLoader loader = CDUnifiedProgressionModeAudit.class.getClassLoader();
            // Passing false skips static initialization at lookup; reading a static field below
            // still initializes the class, because Java does so on first static access.
            Class<?> cls = Class.forName(MODE_CONFIG_CLASS, false, loader);
            // getFields returns only public fields, inherited ones included.
            Field[] fields = cls.getFields();
            List<String> lines = new ArrayList<String>();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                if (!Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = field.getName();
                String lower = name.toLowerCase(Locale.US);
                if (lower.indexOf("multiplier") < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                // Accepts primitive double, float and int, or any Number subtype; boolean, long
                // and other field types are skipped.
                if (type != double.class && type != float.class && type != int.class && !Number.class.isAssignableFrom(type)) {
                    continue;
                }
                // A null target is valid here because only static fields reach this line.
                Object value = field.get(null);
                lines.add(name + "=" + String.valueOf(value));
            }
            // Sorting the formatted lines makes the log order independent of the order getFields
            // returns, which Java does not specify.
            Collections.sort(lines);
            report.modeConfigFields = lines.size();
            for (int i = 0; i < lines.size(); i++) {
                System.out.println("[VelbeNix] R20.2a MODE CONFIG " + lines.get(i));
            }
        } catch (Throwable t) {
            report.modeConfigError = t.getClass().getName() + ": " + safeMessage(t);
            System.out.println("[VelbeNix] R20.2a"
                    + " MODE CONFIG ERROR error=" + t.getClass().getName()
                    + " message=" + safeMessage(t));
        }
    }

    /**
     * Logs fixed gate-to-target pairings next to each gate skill's current level; the targets are
     * literal text and are not applied anywhere in this class.
     */
    private static void logSuggestedBindings(AuditReport report) {
        SkillSnapshot tj = report.findSkill("TJ");
        SkillSnapshot nj = report.findSkill("NJ");
        SkillSnapshot mn = report.findSkill("MN");
        SkillSnapshot cc = report.findSkill("CC");
        SkillSnapshot md = report.findSkill("MD");

        System.out.println("[VelbeNix] R20.2a BINDING gate=Taijutsu(TJ) level=" + levelText(tj) + " targets=JRM_STR,DEST_TAIJUTSU,DEST_KENJUTSU");
        System.out.println("[VelbeNix] R20.2a BINDING gate=Ninjutsu(NJ) level=" + levelText(nj) + " targets=JRM_WIL,DEST_NINJUTSU");
        System.out.println("[VelbeNix] R20.2a BINDING gate=IryoNinjutsu(MN) level=" + levelText(mn) + " targets=JRM_CON,JRM_DEX,DEST_MEDICAL policy=USER_PROPOSED");
        System.out.println("[VelbeNix] R20.2a BINDING gate=ChakraControl(CC) level=" + levelText(cc) + " targets=JRM_SPI");
        System.out.println("[VelbeNix] R20.2a BINDING gate=UNBOUND_MND Meditation(MD)=" + levelText(md) + " note=auditar antes de vincular");
    }

    /**
     * Formats the level as uiLevel/uiMaxLevel, for example 4/6, or returns N/A when the skill was
     * not found.
     */
    private static String levelText(SkillSnapshot skill) {
        if (skill == null) {
            return "N/A";
        }
        return skill.uiLevel + "/" + skill.uiMaxLevel;
    }

    /**
     * Finds the first trimmed entry that starts with the id and has more characters after it, then
     * parses the rest as an integer. Example: id TJ against entries " TJ3 " and NJ1 gives 3. An
     * entry equal to the id alone, or one whose remainder is not a number such as TJX, is skipped
     * and the search continues; -1 means no match.
     */
    private static int findStoredLevel(String id, String[] entries) {
        if (id == null || entries == null) {
            return -1;
        }
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            if (entry == null) {
                continue;
            }
            entry = entry.trim();
            if (entry.startsWith(id) && entry.length() > id.length()) {
                String suffix = entry.substring(id.length());
                try {
                    return Integer.parseInt(suffix);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return -1;
    }

    /**
     * Joins with '|' and writes null elements as empty text, so {TJ3, null, NJ1} becomes TJ3||NJ1.
     */
    private static String join(String[] values) {
        if (values == null || values.length == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                out.append('|');
            }
            out.append(values[i] == null ? "" : values[i]);
        }
        return out.toString();
    }

    /**
     * Renders NaN as N/A, infinities as INF or -INF, and other values with six decimals and a dot
     * separator regardless of locale, so 1.5 becomes 1.500000.
     */
    public static String format(double value) {
        if (Double.isNaN(value)) {
            return "N/A";
        }
        if (Double.isInfinite(value)) {
            return value > 0.0d ? "INF" : "-INF";
        }
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Replaces line breaks with spaces so each log entry stays on one line; a missing message
     * becomes empty text.
     */
    private static String safeMessage(Throwable t) {
        if (t == null || t.getMessage() == null) {
            return "";
        }
        return t.getMessage().replace('\n', ' ').replace('\r', ' ');
    }
}
