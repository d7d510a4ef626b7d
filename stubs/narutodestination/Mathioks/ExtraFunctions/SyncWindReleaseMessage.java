// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncWindReleaseMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncWindReleaseMessage extends SyncValueMessage {
    public SyncWindReleaseMessage() { }
    public SyncWindReleaseMessage(EntityPlayer player) { super("windRelease", player); }
}
