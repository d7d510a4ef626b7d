// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncEarthReleaseMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncEarthReleaseMessage extends SyncValueMessage {
    public SyncEarthReleaseMessage() { }
    public SyncEarthReleaseMessage(EntityPlayer player) { super("earthRelease", player); }
}
