// Stand-in for JinRyuu's JRMCore JRMCoreH (small working replacement).
package JinRyuu.JRMCore;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;

/**
 * Player data lives in the persisted entity data: getEntityData() -> "PlayerPersisted" -> "jrmc*" keys.
 * A player without JRM data gets a starting character on first access (race/class 0, power type 2 =
 * Naruto C chakra, release 50, every attribute 10, body/energy/stamina full, no NC skills).
 * Stand-in formulas (deterministic, documented here; attributes STR DEX CON WIL MND SPI = 0..5):
 * body max = 100 + 20*CON; stamina max = 100 + 5*(STR+CON); energy max = (100 + 20*SPI) * (1 + skill/10),
 * skill = SklLvl_KiBs (Chakra Control level for power type 2); effective attribute = attr * release / 100;
 * stat = value * (1 + statId/4) * (1 + bonus); attribute upgrade cost = (sum(attrs)/6 + 10) * (bill + 1).
 * NC skills are stored as "ID<storedLevel>" entries joined by ',' under "jrmcNCSkls"; status effects are
 * effect ids joined by ',' (StusEfcts).
 */
public class JRMCoreH {
    public static final String[] ATTR_KEYS = { "jrmcAtrStr", "jrmcAtrDex", "jrmcAtrCon", "jrmcAtrWil", "jrmcAtrMnd", "jrmcAtrSpi" };
    public static final String SKILLS_KEY = "jrmcNCSkls";

    public static String[] NCSkillIDs = { "TJ", "NJ", "GJ", "CC", "MN", "MD", "AF", "AD", "AL", "AE", "AW" };
    public static String[] NCSkillNames = { "Taijutsu", "Ninjutsu", "Genjutsu", "Chakra Control", "Iryo Ninjutsu", "Meditation",
            "Fire Affinity", "Wind Affinity", "Lightning Affinity", "Earth Affinity", "Water Affinity" };
    /** Max upgrade config per NC skill: 4 gives stored levels 0..5 (UI 1..6); affinities have 0..1. */
    public static int[] ncSklsUps = { 4, 4, 4, 4, 4, 4, 0, 0, 0, 0, 0 };
    /** TP cost per stored level: (level + 1) * 100. */
    public static int[][] NCSkillTPCost = new int[ncSklsUps.length][];
    public static String[] techNbt = { "jrmcTech1", "jrmcTech2", "jrmcTech3", "jrmcTech4" };

    // Client copies of the local player's state (filled by sync on a client).
    public static int[] PlyrAttrbts = new int[6];
    public static String[] PlyrSkills = new String[0];
    public static int curTP, curEnergy, maxEnergy, jutsumode, jutsu;
    public static byte curRelease, Pwrtyp = 2;
    public static String hsp = "";
    public static String clientStatusEff = "";

    static {
        for (int i = 0; i < ncSklsUps.length; i++) {
            NCSkillTPCost[i] = new int[ncSklsUps[i] + 2];
            for (int l = 0; l < NCSkillTPCost[i].length; l++) NCSkillTPCost[i][l] = (l + 1) * 100;
        }
    }

    public static NBTTagCompound nbt(EntityPlayer p) {
        NBTTagCompound d = p.getEntityData();
        if (!d.func_74764_b("PlayerPersisted")) d.func_74782_a("PlayerPersisted", new NBTTagCompound());
        NBTTagCompound n = d.func_74775_l("PlayerPersisted");
        if (!n.func_74764_b("jrmcPwrtyp")) {
            n.func_74774_a("jrmcPwrtyp", (byte) 2);
            n.func_74774_a("jrmcRelease", (byte) 50);
            for (String k : ATTR_KEYS) n.func_74768_a(k, 10);
            n.func_74768_a("jrmcTpint", 100);
            int[] a = PlyrAttrbts(p);
            n.func_74768_a("jrmcBdy", bodyMax(a));
            n.func_74768_a("jrmcEnrgy", energyMax(a, SklLvl_KiBs(p, (byte) 2)));
            n.func_74768_a("jrmcStamina", staminaMax(a));
        }
        return n;
    }

    public static int getInt(EntityPlayer p, String k) { return nbt(p).func_74762_e(k); }
    public static void setInt(int v, EntityPlayer p, String k) { nbt(p).func_74768_a(k, v); }
    public static byte getByte(EntityPlayer p, String k) { return nbt(p).func_74771_c(k); }
    public static void setByte(int v, EntityPlayer p, String k) { nbt(p).func_74774_a(k, (byte) v); }
    public static String getString(EntityPlayer p, String k) { return nbt(p).func_74779_i(k); }
    public static void setString(String v, EntityPlayer p, String k) { nbt(p).func_74778_a(k, v); }

    public static int[] PlyrAttrbts(EntityPlayer p) {
        int[] a = new int[ATTR_KEYS.length];
        for (int i = 0; i < a.length; i++) a[i] = getInt(p, ATTR_KEYS[i]);
        return a;
    }

    public static String[] PlyrSkills(EntityPlayer p) {
        String s = getString(p, SKILLS_KEY);
        return s == null || s.isEmpty() ? new String[0] : s.split(",");
    }

    public static byte PlyrPwr(EntityPlayer p) { return getByte(p, "jrmcPwrtyp"); }
    public static boolean isPowerTypeChakra(byte pwr) { return pwr == 2; }
    public static boolean isPowerTypeChakra() { return isPowerTypeChakra(Pwrtyp); }

    /** Max stored level minus one of skill id (its ncSklsUps entry), -1 for an unknown id. */
    public static int SklInit(String id, String[] ids, int[] ups) {
        for (int i = 0; i < ids.length && i < ups.length; i++) if (ids[i].equals(id)) return ups[i];
        return -1;
    }

    /** Stored level + 1 of the skill that boosts energy (Chakra Control for power type 2), else 0. */
    public static float SklLvl_KiBs(EntityPlayer p, byte pwr) {
        if (pwr != 2) return 0.0F;
        for (String s : PlyrSkills(p)) {
            if (s.startsWith("CC") && s.length() > 2) {
                try { return Integer.parseInt(s.substring(2).trim()) + 1; } catch (NumberFormatException e) { return 0.0F; }
            }
        }
        return 0.0F;
    }

    public static int bodyMax(int[] a) { return 100 + 20 * a[2]; }
    public static int staminaMax(int[] a) { return 100 + 5 * (a[0] + a[2]); }
    public static int energyMax(int[] a, float skill) { return Math.round((100 + 20 * a[5]) * (1.0F + skill / 10.0F)); }

    public static boolean StusEfcts(int id, String s) {
        if (s == null) return false;
        for (String t : s.split(",")) if (t.trim().equals(String.valueOf(id))) return true;
        return false;
    }

    public static boolean StusEfctsMe(int id) { return StusEfcts(id, clientStatusEff); }

    public static int attrCst(int[] attrs, int bill) {
        long sum = 0;
        for (int v : attrs) sum += v;
        return (int) ((sum / Math.max(1, attrs.length) + 10) * (bill + 1));
    }

    public static int stat(EntityPlayer p, int attr, int pwrtyp, int statId, int value, int race, int classId, float bonus) {
        return Math.round(value * (1.0F + statId / 4.0F) * (1.0F + bonus));
    }

    /** Effective attribute: attrs[attrIndex] * release / 100 (single return: the attribute-bridge hook point). */
    public static int getPlayerAttribute(EntityPlayer p, int[] attrs, int attrIndex, int state, int state2, int race, String form,
            int release, int arcRsrv, boolean transcendence, boolean euphoria, boolean legendary, boolean icer,
            boolean superMystic, boolean ultraMystic, int pwrtyp, String[] forms, boolean oozaru, String majinTier) {
        long v = attrIndex >= 0 && attrIndex < attrs.length ? (long) attrs[attrIndex] * Math.max(0, release) / 100 : 0;
        return (int) Math.min(Integer.MAX_VALUE, v);
    }
}
