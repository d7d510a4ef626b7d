// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.SyncHealthMessage (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncHealthMessage extends SyncValueMessage {
    public SyncHealthMessage() { }
    public SyncHealthMessage(EntityPlayer player) { super("health", player); }
}
