/*
 * Turns one player's CDUnifiedProgressionModeAudit report into a read-only cap table. Each rule
 * links a JRM attribute or Destination value to a skill gate and computes a cap that grows
 * linearly with the gate's level up to JRMCoreConfig.tmx. It then classifies the current value
 * against that cap, logs one line and adds to the counts in PreviewReport. preview is the entry
 * point; it stops at the first failed precondition and records it in error. Rules are added in a
 * fixed order, and both addConfigCap and addUnlockNative go through baseRule and then finishRule.
 */
package com.velbenix.gameplay.progression;

import JinRyuu.JRMCore.JRMCoreConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;

/**
 * PREVIEW dos caps JRM por gate de skill.
 *
 * <p>Esta classe NAO chama sync, NAO chama setCap, NAO altera JRMCore e NAO altera o Destino.
 * Ela apenas transforma o snapshot do {@link CDUnifiedProgressionModeAudit} em uma tabela legivel:</p>
 * <pre>
 * atributo/regra -&gt; gate de skill -&gt; nivel atual -&gt; cap configurado -&gt; status
 * </pre>
 */
public final class CDProgressionLimiterPreview {
    /**
     * Added to the CON cap only when its gate is at its maximum level.
     */
    public static final String MARKER = "R20.2b PROGRESSION LIMITER PREVIEW";
    public static final long CON_MAX_BONUS = 10_000L;

    private CDProgressionLimiterPreview() {}

    /**
     * Always returns a report; on failure error is set and ok stays false.
     */
    public static PreviewReport preview(EntityPlayerMP player) {
        PreviewReport r = new PreviewReport();
        if (player == null) {
            r.error = "player=null";
            return r;
        }
        r.playerName = player.func_70005_c_();
        CDUnifiedProgressionModeAudit.AuditReport audit = CDUnifiedProgressionModeAudit.audit(player, false);
        if (audit == null) {
            r.error = "R20.2a audit retornou null";
            return r;
        }
        if (audit.error != null && audit.error.length() > 0) {
            r.error = "R20.2a: " + audit.error;
            return r;
        }
        // tmx is read only after the audit succeeds, and a non-positive value aborts before any
        // rule is built.
        r.configuredJrmMax = JRMCoreConfig.tmx;
        if (r.configuredJrmMax <= 0) {
            r.error = "JRMCoreConfig.tmx invalido: " + r.configuredJrmMax;
            return r;
        }

        System.out.println("[VelbeNix] " + MARKER + " BEGIN player=" + r.playerName
            + " configuredAttributeMax=" + r.configuredJrmMax
            + " conMaxBonus=" + CON_MAX_BONUS
            + " formula=LINEAR_GATE_TO_CONFIG_CAP");

        // Foundation
        addConfigCap(r, audit, "JRM_STR", "TJ", audit.str, 0L);
        addUnlockNative(r, audit, "DEST_TAIJUTSU", "TJ", audit.destTaijutsu);
        addUnlockNative(r, audit, "DEST_KENJUTSU", "TJ", audit.destKenjutsu);
        addConfigCap(r, audit, "JRM_WIL", "NJ", audit.wil, 0L);
        addUnlockNative(r, audit, "DEST_NINJUTSU", "NJ", audit.destNinjutsu);

        // CON tem bonus cap extra 10000 no nivel maximo do gate.
        addConfigCap(r, audit, "JRM_CON", "MN", audit.con, CON_MAX_BONUS);
        addConfigCap(r, audit, "JRM_DEX", "MN", audit.dex, 0L);
        addUnlockNative(r, audit, "DEST_MEDICAL", "MN", audit.destMedical);

        // SPI usa o gate CC.
        addConfigCap(r, audit, "JRM_SPI", "CC", audit.spi, 0L);

        // Earlier failures have already returned, so ok is false only when some gate was missing.
        // A missing gate leaves its rule out of rules, but the later rules still run.
        r.ok = (r.error == null);
        System.out.println("[VelbeNix] R20.2b PREVIEW SUMMARY player=" + r.playerName
            + " ok=" + r.ok
            + " configuredAttributeMax=" + r.configuredJrmMax
            + " rules=" + r.rules.size()
            + " overcap=" + r.overcapCount
            + " atCap=" + r.atCapCount
            + " nativeUnlocked=" + r.nativeUnlockedCount
            + " pending=MND,DEST_GENJUTSU");
        return r;
    }

    private static void addConfigCap(PreviewReport r, CDUnifiedProgressionModeAudit.AuditReport audit,
                                     String target, String gate, long current, long maxBonus) {
        CDUnifiedProgressionModeAudit.SkillSnapshot s = audit.findSkill(gate);
        RulePreview rule = baseRule(r, target, gate, s, current, "CONFIG_CAP");
        if (rule == null) return;
        rule.maxBonusAtGateMax = maxBonus;
        // Computes the cap at the current level and at one level higher, clamped to the maximum.
        // With tmx 1000 and level 2 of 5 this gives 400 and 600. For CON at level 4 of 5, nextCap
        // is 1000 plus 10000, which is 11000.
        rule.cap = capForLevel(r.configuredJrmMax, s.uiLevel, s.uiMaxLevel, maxBonus, false);
        int nextLevel = Math.min(s.uiLevel + 1, s.uiMaxLevel);
        rule.nextCap = capForLevel(r.configuredJrmMax, nextLevel, s.uiMaxLevel, maxBonus, false);
        finishRule(r, rule);
    }

    private static void addUnlockNative(PreviewReport r, CDUnifiedProgressionModeAudit.AuditReport audit,
                                        String target, String gate, long current) {
        CDUnifiedProgressionModeAudit.SkillSnapshot s = audit.findSkill(gate);
        RulePreview rule = baseRule(r, target, gate, s, current, "UNLOCK_NATIVE");
        if (rule == null) return;
        // At the gate's maximum the rule is marked native-unlocked and both caps become -1, which
        // capText prints as NATIVE.
        if (s.atMax) {
            rule.nativeUnlocked = true;
            rule.cap = -1L;
            rule.nextCap = -1L;
        } else {
            rule.cap = capForLevel(r.configuredJrmMax, s.uiLevel, s.uiMaxLevel, 0L, false);
            int nextLevel = Math.min(s.uiLevel + 1, s.uiMaxLevel);
            // When the next level is the maximum, nextCap is -1, because reaching that level
            // unlocks the value natively instead of giving a numeric cap.
            rule.nextCap = (nextLevel >= s.uiMaxLevel) ? -1L : capForLevel(r.configuredJrmMax, nextLevel, s.uiMaxLevel, 0L, false);
        }
        finishRule(r, rule);
    }

    private static RulePreview baseRule(PreviewReport r, String target, String gate,
                                        CDUnifiedProgressionModeAudit.SkillSnapshot s,
                                        long current, String policy) {
        // Only the first missing gate is kept in error; returning null makes the caller skip this
        // rule.
        if (s == null) {
            if (r.error == null) r.error = "Skill gate ausente: " + gate;
            return null;
        }
        RulePreview rp = new RulePreview();
        rp.target = target;
        rp.gateId = gate;
        rp.gateName = s.name;
        rp.gateLevel = s.uiLevel;
        rp.gateMaxLevel = s.uiMaxLevel;
        rp.gateAtMax = s.atMax;
        rp.current = current;
        rp.policy = policy;
        // The rule is added to the report before its status exists; finishRule fills the status in
        // afterwards.
        r.rules.add(rp);
        return rp;
    }

    /**
     * The level is clamped to the range 0 to max, and a non-positive max gives 0. The division
     * floors: with tmx 1000 and level 1 of 3 the cap is 333.
     */
    private static long capForLevel(long configuredMax, int gateLevel, int gateMaxLevel, long maxBonus, boolean uncapped) {
        if (gateMaxLevel <= 0) return 0L;
        int lvl = Math.max(0, Math.min(gateLevel, gateMaxLevel));
        // cap = MaxStat * level / maxLevel. Bonus so entra no nivel maximo.
        long cap = (configuredMax * lvl) / gateMaxLevel;
        if (lvl >= gateMaxLevel) cap += maxBonus;
        return cap;
    }

    private static void finishRule(PreviewReport r, RulePreview rp) {
        // Checks in order: native unlock, then above the cap, then equal to the cap, otherwise OK.
        // At gate level 0 the cap is 0, so any positive current value is reported as
        // OVERCAP_NO_GATE.
        if (rp.nativeUnlocked) {
            rp.status = "UNLOCK_NATIVE";
            r.nativeUnlockedCount++;
        } else if (rp.current > rp.cap) {
            rp.status = rp.gateLevel <= 0 ? "OVERCAP_NO_GATE" : "OVERCAP";
            r.overcapCount++;
        } else if (rp.current >= rp.cap) {
            rp.status = "AT_CAP";
            r.atCapCount++;
        } else {
            rp.status = "OK";
        }

        System.out.println("[VelbeNix] R20.2b CAP PREVIEW player=" + r.playerName
            + " target=" + rp.target
            + " current=" + rp.current
            + " gate=" + rp.gateId + "(" + rp.gateName + ")"
            + " gateLevel=" + rp.gateLevel + "/" + rp.gateMaxLevel
            + " gateAtMax=" + rp.gateAtMax
            + " policy=" + rp.policy
            + " configuredMax=" + r.configuredJrmMax
            + " bonusAtMax=" + rp.maxBonusAtGateMax
            + " cap=" + capText(rp.cap)
            + " nextCap=" + capText(rp.nextCap)
            + " status=" + rp.status);
    }

    /**
     * Negative values mark native-unlocked caps.
     */
    public static String capText(long v) {
        if (v < 0L) return "NATIVE";
        return Long.toString(v);
    }

    /**
     * Adds US thousands separators, so 10000 becomes "10,000".
     */
    public static String fmt(long v) {
        return String.format(Locale.US, "%,d", v);
    }

    /**
     * One table row; cap and nextCap are -1 when the value is native-unlocked.
     */
    public static final class RulePreview {
        public String target;
        public String gateId;
        public String gateName;
        public int gateLevel;
        public int gateMaxLevel;
        public boolean gateAtMax;
        public String policy;
        public long current;
        public long cap;
        public long nextCap;
        public long maxBonusAtGateMax;
        public boolean nativeUnlocked;
        public String status;
    }

    /**
     * Counts are tallied by finishRule, and rules keeps the order in which they were added.
     */
    public static final class PreviewReport {
        public boolean ok;
        public String error;
        public String playerName;
        public int configuredJrmMax;
        public int overcapCount;
        public int atCapCount;
        public int nativeUnlockedCount;
        public final List<RulePreview> rules = new ArrayList<RulePreview>();
    }
}
