// Stand-in for JinRyuu's JRMCore server.JGPlayerMP (small working replacement).
package JinRyuu.JRMCore.server;

import JinRyuu.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;

/** Server view of one player's JRM data; every read goes to the same NBT that JRMCoreH.setInt writes. */
public class JGPlayerMP {
    private final EntityPlayer player;

    public JGPlayerMP(EntityPlayer player) { this.player = player; }

    public void connectBaseNBT() { JRMCoreH.nbt(player); }
    public int[] getAttributes() { return JRMCoreH.PlyrAttrbts(player); }
    public byte getRace() { return JRMCoreH.getByte(player, "jrmcRace"); }
    public byte getClassID() { return JRMCoreH.getByte(player, "jrmcClass"); }
    public byte getPowerType() { return JRMCoreH.getByte(player, "jrmcPwrtyp"); }
    public byte getRelease() { return JRMCoreH.getByte(player, "jrmcRelease"); }
    public int getHealth() { return JRMCoreH.getInt(player, "jrmcBdy"); }
    public int getEnergy() { return JRMCoreH.getInt(player, "jrmcEnrgy"); }
    public int getStamina() { return JRMCoreH.getInt(player, "jrmcStamina"); }
    public int getHealthMax(byte race, byte classId, byte powerType, int[] attrs) { return JRMCoreH.bodyMax(attrs); }
    public int getStaminaMax(byte race, byte classId, byte powerType, int[] attrs) { return JRMCoreH.staminaMax(attrs); }
    public int getEnergyMax(byte race, byte classId, byte powerType, int[] attrs, float skill) { return JRMCoreH.energyMax(attrs, skill); }
}
