// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncLightningReleaseMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncLightningReleaseMessage extends SyncValueMessage {
    public SyncLightningReleaseMessage() { }
    public SyncLightningReleaseMessage(EntityPlayer player) { super("lightningRelease", player); }
}
