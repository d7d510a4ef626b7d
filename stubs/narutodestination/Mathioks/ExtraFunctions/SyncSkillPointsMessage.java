// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.SyncSkillPointsMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import narutodestination.Mathioks.SyncValueMessage;
import net.minecraft.entity.player.EntityPlayer;

public class SyncSkillPointsMessage extends SyncValueMessage {
    public SyncSkillPointsMessage() { }
    public SyncSkillPointsMessage(EntityPlayer player) { super("skillPoints", player); }
}
