// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.SyncMedicalMessage (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncMedicalMessage extends SyncValueMessage {
    public SyncMedicalMessage() { }
    public SyncMedicalMessage(EntityPlayer player) { super("medical", player); }
}
