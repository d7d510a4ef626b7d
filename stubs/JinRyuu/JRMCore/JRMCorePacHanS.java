// Stand-in for JinRyuu's JRMCore JRMCorePacHanS (small working replacement).
package JinRyuu.JRMCore;

import net.minecraft.entity.player.EntityPlayer;

/** Server handler of JRM client requests. */
public class JRMCorePacHanS {
    /** Current attribute cap used by the upgrade handler: the configured attribute maximum. */
    public static int hdN7rK() { return JRMCoreConfig.tmx; }

    /**
     * Attribute upgrade request: type (unsigned) % 6 is the attribute, type / 6 + 1 the points, paid with
     * JRMCoreH.attrCst(attrs, type / 6) TP. Refused at the cap, over the maximum or without TP. The raise of
     * body/energy/stamina maxima is added to the current values.
     */
    public void handleUpgrade(byte type, EntityPlayer player) {
        int t = type & 0xFF;
        int attr = t % 6;
        int bill = t / 6;
        int[] attrs = JRMCoreH.PlyrAttrbts(player);
        int current = attrs[attr];
        if (current < hdN7rK()) {
            int tp = JRMCoreH.getInt(player, "jrmcTpint");
            int cost = JRMCoreH.attrCst(attrs, bill);
            int points = bill + 1;
            byte pwr = JRMCoreH.PlyrPwr(player);
            float skill = JRMCoreH.SklLvl_KiBs(player, pwr);
            int body = JRMCoreH.getInt(player, "jrmcBdy");
            int energy = JRMCoreH.getInt(player, "jrmcEnrgy");
            int stamina = JRMCoreH.getInt(player, "jrmcStamina");
            int bodyMax = JRMCoreH.bodyMax(attrs);
            int energyMax = JRMCoreH.energyMax(attrs, skill);
            int staminaMax = JRMCoreH.staminaMax(attrs);
            int prospective = current + points;
            if (prospective > JRMCoreConfig.tmx) return;
            if (tp < cost) return;
            attrs[attr] = prospective;
            JRMCoreH.setInt(prospective, player, JRMCoreH.ATTR_KEYS[attr]);
            JRMCoreH.setInt(tp - cost, player, "jrmcTpint");
            JRMCoreH.setInt(body + JRMCoreH.bodyMax(attrs) - bodyMax, player, "jrmcBdy");
            JRMCoreH.setInt(energy + JRMCoreH.energyMax(attrs, skill) - energyMax, player, "jrmcEnrgy");
            JRMCoreH.setInt(stamina + JRMCoreH.staminaMax(attrs) - staminaMax, player, "jrmcStamina");
        }
    }
}
