// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncKenjutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncKenjutsuMessage extends SyncValueMessage {
    public SyncKenjutsuMessage() { }
    public SyncKenjutsuMessage(EntityPlayer player) { super("kenjutsu", player); }
}
