// Stand-in for Naruto Destination's narutodestination.Mathioks.PacketDispatcher (small working replacement).
package narutodestination.Mathioks;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.entity.player.EntityPlayerMP;

/** In-process delivery: each message sent to a player is recorded (last 256) and a sync message is applied to that player. */
public class PacketDispatcher {
    public static final List<IMessage> SENT = new ArrayList<IMessage>();

    public static void sendTo(IMessage message, EntityPlayerMP player) {
        synchronized (SENT) {
            SENT.add(message);
            if (SENT.size() > 256) SENT.remove(0);
        }
        if (message instanceof SyncValueMessage) ((SyncValueMessage) message).apply(player);
    }
}
