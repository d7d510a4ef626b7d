// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtendedPlayer (small working replacement).
package narutodestination.Mathioks;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

/**
 * Destination's per-player data, kept as the entity's extended property "ExtendedPlayer" (created on first
 * get). Every value is an int under its name in DEFAULTS (booleans are 0/1); the setters store exactly
 * what they get. Starting values: chakra/stamina 100/100, health 20 of cap 100, sen chakra 0/100,
 * every stat 1, 10 JP, 10 SP, level 1, no releases, no modes.
 */
public class ExtendedPlayer implements IExtendedEntityProperties {
    public static final String NAME = "ExtendedPlayer";
    public static final Map<String, Integer> DEFAULTS = new LinkedHashMap<String, Integer>();
    static {
        String[] hundred = { "currentChakra", "maxChakra", "currentStamina", "maxStamina", "healthCap", "maxSenChakra" };
        for (String k : hundred) DEFAULTS.put(k, 100);
        DEFAULTS.put("health", 20);
        DEFAULTS.put("currentSenChakra", 0);
        DEFAULTS.put("jutsuPoints", 10);
        DEFAULTS.put("skillPoints", 10);
        DEFAULTS.put("level", 1);
        for (String k : new String[] { "ninjutsu", "taijutsu", "kenjutsu", "medical", "genjutsu", "shurikenJutsu",
                "senjutsu", "kinjutsu", "summoning", "intelligence" }) DEFAULTS.put(k, 1);
        for (String k : new String[] { "fireRelease", "windRelease", "lightningRelease", "earthRelease", "waterRelease",
                "rank", "affiliation", "sageActive", "sageVersion", "sageMode", "truthseekingOrbsMode", "truthseekingOrbs",
                "karmaSealActive", "karmaSealSize", "karmaSealType", "curseSealActive", "curseSeal", "curseSize",
                "tbChakraModeActive", "tbChakraMode", "bijuuFormActive", "bijuuTransformed", "bijuuScale", "bijuuKind",
                "bijuuUnlock", "transformed", "susanoActive", "susanoTransformed", "susanoSize", "susanoA",
                "sharinganActive", "sharinganSize", "byakuganActive", "byakuganSize", "byakugan", "byakugouUnlocked",
                "jouganActive", "jougan", "ketsuryuganActive", "ketsuryugan", "otsutsukiActive", "otsutsukiStage",
                "lavaChakraMode", "taijutsuMode", "drunkenFist", "combatStance", "eightGatesStage", "eightGatesUnlocked" })
            DEFAULTS.put(k, 0);
    }
    public static final String[] RANKS = { "Academy Student", "Genin", "Chunin", "Jonin", "Kage" };
    public static final String[] AFFILIATIONS = { "None", "Leaf", "Sand", "Mist", "Cloud", "Stone", "Akatsuki" };

    public final EntityPlayer player;
    private final Map<String, Integer> values = new LinkedHashMap<String, Integer>(DEFAULTS);

    public ExtendedPlayer(EntityPlayer player) { this.player = player; }

    public static ExtendedPlayer get(EntityPlayer player) {
        if (player == null) return null;
        ExtendedPlayer e = (ExtendedPlayer) player.getExtendedProperties(NAME);
        if (e == null) {
            e = new ExtendedPlayer(player);
            player.registerExtendedProperties(NAME, e);
        }
        return e;
    }

    public int get(String key) { Integer v = values.get(key); return v == null ? 0 : v; }
    public void set(String key, int value) { values.put(key, value); }
    private boolean is(String key) { return get(key) != 0; }

    /** Spends 1 SP per point on stat, up to max; nothing happens without SP for the whole request. */
    public void increaseStat(String stat, int amount, int max) {
        int n = Math.min(amount, max - get(stat));
        if (getSkillPoints() < amount || n <= 0) return;
        set(stat, get(stat) + n);
        set("skillPoints", getSkillPoints() - n);
    }

    @Override public void saveNBTData(NBTTagCompound tag) {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, Integer> e : values.entrySet()) c.func_74768_a(e.getKey(), e.getValue());
        tag.func_74782_a(NAME, c);
    }
    @Override public void loadNBTData(NBTTagCompound tag) {
        NBTTagCompound c = tag.func_74775_l(NAME);
        for (String k : DEFAULTS.keySet()) if (c.func_74764_b(k)) values.put(k, c.func_74762_e(k));
    }
    @Override public void init(Entity entity, World world) { }

    public int getCurrentChakra() { return get("currentChakra"); }
    public void setCurrentChakra(int v) { set("currentChakra", v); }
    public int getMaxChakra() { return get("maxChakra"); }
    public int getCurrentStamina() { return get("currentStamina"); }
    public void setCurrentStamina(int v) { set("currentStamina", v); }
    public int getMaxStamina() { return get("maxStamina"); }
    public int getHealth() { return get("health"); }
    public int getHealthCap() { return get("healthCap"); }
    public int getCurrentSenChakra() { return get("currentSenChakra"); }
    public int getMaxSenChakra() { return get("maxSenChakra"); }
    public int getJutsuPoints() { return get("jutsuPoints"); }
    public int getSkillPoints() { return get("skillPoints"); }
    public int getLevel() { return get("level"); }
    public String getRankName() { return RANKS[Math.max(0, Math.min(RANKS.length - 1, get("rank")))]; }
    public String getAffiliationName() { return AFFILIATIONS[Math.max(0, Math.min(AFFILIATIONS.length - 1, get("affiliation")))]; }

    public int getNinjutsu() { return get("ninjutsu"); }
    public int getTaijutsu() { return get("taijutsu"); }
    public int getKenjutsu() { return get("kenjutsu"); }
    public int getMedical() { return get("medical"); }
    public int getGenjutsu() { return get("genjutsu"); }
    public int getShurikenJutsu() { return get("shurikenJutsu"); }
    public int getSenjutsu() { return get("senjutsu"); }
    public int getKinjutsu() { return get("kinjutsu"); }
    public int getSummoning() { return get("summoning"); }
    public int getIntelligence() { return get("intelligence"); }

    public int getFireRelease() { return get("fireRelease"); }
    public void setFireRelease(int v) { set("fireRelease", v); }
    public int getWindRelease() { return get("windRelease"); }
    public void setWindRelease(int v) { set("windRelease", v); }
    public int getLightningRelease() { return get("lightningRelease"); }
    public void setLightningRelease(int v) { set("lightningRelease", v); }
    public int getEarthRelease() { return get("earthRelease"); }
    public void setEarthRelease(int v) { set("earthRelease", v); }
    public int getWaterRelease() { return get("waterRelease"); }
    public void setWaterRelease(int v) { set("waterRelease", v); }

    public boolean getSageActive() { return is("sageActive"); }
    public int getSageVersion() { return get("sageVersion"); }
    public boolean getSageMode() { return is("sageMode"); }
    public int getTruthseekingOrbsMode() { return get("truthseekingOrbsMode"); }
    public boolean getTruthseekingOrbs() { return is("truthseekingOrbs"); }
    public boolean getKarmaSealActive() { return is("karmaSealActive"); }
    public int getKarmaSealSize() { return get("karmaSealSize"); }
    public int getKarmaSealType() { return get("karmaSealType"); }
    public boolean getCurseSealActive() { return is("curseSealActive"); }
    public int getCurseSeal() { return get("curseSeal"); }
    public int getCurseSize() { return get("curseSize"); }
    public boolean getTbChakraModeActive() { return is("tbChakraModeActive"); }
    public int getTbChakraMode() { return get("tbChakraMode"); }
    public boolean getBijuuFormActive() { return is("bijuuFormActive"); }
    public boolean getBijuuTransformed() { return is("bijuuTransformed"); }
    public int getBijuuScale() { return get("bijuuScale"); }
    public int getBijuuKind() { return get("bijuuKind"); }
    public int getBijuuUnlock() { return get("bijuuUnlock"); }
    public boolean getTransformed() { return is("transformed"); }
    public int getSusanoActive() { return get("susanoActive"); }
    public boolean getSusanoTransformed() { return is("susanoTransformed"); }
    public int getSusanoSize() { return get("susanoSize"); }
    public boolean getSusanoA() { return is("susanoA"); }
    public int getSharinganActive() { return get("sharinganActive"); }
    public int getSharinganSize() { return get("sharinganSize"); }
    public boolean getByakuganActive() { return is("byakuganActive"); }
    public int getByakuganSize() { return get("byakuganSize"); }
    public int getbyakugan() { return get("byakugan"); }
    public int getByakugouUnlocked() { return get("byakugouUnlocked"); }
    public boolean getJouganActive() { return is("jouganActive"); }
    public int getJougan() { return get("jougan"); }
    public boolean getKetsuryuganActive() { return is("ketsuryuganActive"); }
    public int getKetsuryugan() { return get("ketsuryugan"); }
    public boolean getOtsutsukiActive() { return is("otsutsukiActive"); }
    public int getOtsutsukiStage() { return get("otsutsukiStage"); }
    public int getLavaChakraMode() { return get("lavaChakraMode"); }
    public int getTaijutsuMode() { return get("taijutsuMode"); }
    public boolean getDrunkenFist() { return is("drunkenFist"); }
    public boolean inCombatStance() { return is("combatStance"); }
    public int getEightGatesStage() { return get("eightGatesStage"); }
    public int getEightGatesUnlocked() { return get("eightGatesUnlocked"); }
}
