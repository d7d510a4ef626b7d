// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncTaijutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncTaijutsuMessage extends SyncValueMessage {
    public SyncTaijutsuMessage() { }
    public SyncTaijutsuMessage(EntityPlayer player) { super("taijutsu", player); }
}
