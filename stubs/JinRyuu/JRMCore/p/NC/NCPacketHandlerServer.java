// Stand-in for JinRyuu's JRMCore JinRyuu.JRMCore.p.NC.NCPacketHandlerServer (small working replacement).
package JinRyuu.JRMCore.p.NC;

import JinRyuu.JRMCore.JRMCoreH;
import net.minecraft.entity.player.EntityPlayer;

/**
 * Server side of Naruto C's technique packet. A technique is stored under JRMCoreH.techNbt[slot] (slot 100:
 * "jrmcTechC") as "name;field1;...;field42", numbers; field 1 is its chakra cost at full release. Like JRMCore's
 * handler, this one keeps every field in its own local, which puts the cost check at the local slots the coremod
 * matches: cost (50) &lt; current energy (13), with the release (32).
 */
public class NCPacketHandlerServer {
    /** Use of the technique in the slot: paid with cost * release / 100 chakra, only while that is below the current energy. */
    public void handleJRNC(byte type, byte slot, EntityPlayer player) {
        String key = slot == 100 ? "jrmcTechC" : slot >= 0 && slot < JRMCoreH.techNbt.length ? JRMCoreH.techNbt[slot] : null;
        if (key == null) return;
        String[] f = JRMCoreH.getString(player, key).split(";");
        int t1 = n(f, 1), t2 = n(f, 2), t3 = n(f, 3), t4 = n(f, 4), t5 = n(f, 5), t6 = n(f, 6), t7 = n(f, 7);
        int energy = JRMCoreH.getInt(player, "jrmcEnrgy");
        int t8 = n(f, 8), t9 = n(f, 9), t10 = n(f, 10), t11 = n(f, 11), t12 = n(f, 12), t13 = n(f, 13), t14 = n(f, 14),
                t15 = n(f, 15), t16 = n(f, 16), t17 = n(f, 17), t18 = n(f, 18), t19 = n(f, 19), t20 = n(f, 20), t21 = n(f, 21),
                t22 = n(f, 22), t23 = n(f, 23), t24 = n(f, 24), t25 = n(f, 25);
        int release = JRMCoreH.getByte(player, "jrmcRelease");
        int t26 = n(f, 26), t27 = n(f, 27), t28 = n(f, 28), t29 = n(f, 29), t30 = n(f, 30), t31 = n(f, 31), t32 = n(f, 32),
                t33 = n(f, 33), t34 = n(f, 34), t35 = n(f, 35), t36 = n(f, 36), t37 = n(f, 37), t38 = n(f, 38), t39 = n(f, 39),
                t40 = n(f, 40), t41 = n(f, 41), t42 = n(f, 42);
        int cost = t1 * release / 100;
        if (cost < energy) JRMCoreH.setInt(energy - cost, player, "jrmcEnrgy");
    }

    private static int n(String[] f, int i) {
        try { return i < f.length ? Integer.parseInt(f[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
    }
}
