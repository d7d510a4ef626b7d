// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncShurikenjutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncShurikenjutsuMessage extends SyncValueMessage {
    public SyncShurikenjutsuMessage() { }
    public SyncShurikenjutsuMessage(EntityPlayer player) { super("shurikenJutsu", player); }
}
