// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncFireReleaseMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncFireReleaseMessage extends SyncValueMessage {
    public SyncFireReleaseMessage() { }
    public SyncFireReleaseMessage(EntityPlayer player) { super("fireRelease", player); }
}
