// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncGenjutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncGenjutsuMessage extends SyncValueMessage {
    public SyncGenjutsuMessage() { }
    public SyncGenjutsuMessage(EntityPlayer player) { super("genjutsu", player); }
}
