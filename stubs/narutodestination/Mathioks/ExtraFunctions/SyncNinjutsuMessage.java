// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncNinjutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncNinjutsuMessage extends SyncValueMessage {
    public SyncNinjutsuMessage() { }
    public SyncNinjutsuMessage(EntityPlayer player) { super("ninjutsu", player); }
}
