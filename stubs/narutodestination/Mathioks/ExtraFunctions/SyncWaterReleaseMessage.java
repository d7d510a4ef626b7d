// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncWaterReleaseMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncWaterReleaseMessage extends SyncValueMessage {
    public SyncWaterReleaseMessage() { }
    public SyncWaterReleaseMessage(EntityPlayer player) { super("waterRelease", player); }
}
