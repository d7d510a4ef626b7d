// Stand-in for Naruto Destination's narutodestination.Mathioks.PacketDispatcher (small working replacement).
package narutodestination.Mathioks;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import narutodestination.Mathioks.ExtraFunctions.IncreaseGenjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.IncreaseKenjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.IncreaseNinjutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.IncreaseShurikenJutsuMessage;
import narutodestination.Mathioks.ExtraFunctions.IncreaseTaijutsuMessage;
import narutodestination.Mathioks.TransformationsRealPackage.IncreaseMedicalMessage;
import net.minecraft.entity.player.EntityPlayerMP;

/** In-process delivery: each message sent to a player is recorded (last 256) and a sync message is applied to that player. */
public class PacketDispatcher {
    public static final List<IMessage> SENT = new ArrayList<IMessage>();
    /** The client requests the server handles, registered at setup. */
    public static final List<Class<? extends IMessage>> SERVER_MESSAGES = new ArrayList<Class<? extends IMessage>>();

    public static void registerPackets() {
        SERVER_MESSAGES.addAll(Arrays.<Class<? extends IMessage>>asList(IncreaseNinjutsuMessage.class, IncreaseTaijutsuMessage.class,
                IncreaseKenjutsuMessage.class, IncreaseMedicalMessage.class, IncreaseGenjutsuMessage.class, IncreaseShurikenJutsuMessage.class));
    }

    public static void sendTo(IMessage message, EntityPlayerMP player) {
        synchronized (SENT) {
            SENT.add(message);
            if (SENT.size() > 256) SENT.remove(0);
        }
        if (message instanceof SyncValueMessage) ((SyncValueMessage) message).apply(player);
    }
}
