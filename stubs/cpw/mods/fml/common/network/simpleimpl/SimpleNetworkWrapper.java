// Stand-in for FML 1.7.10's cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper (plain working replacement:
// messages go through a ByteBuf to the handler registered for the receiving side, inside this one process).
package cpw.mods.fml.common.network.simpleimpl;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class SimpleNetworkWrapper {
    public final String channel;
    private final Map<String, Class<? extends IMessageHandler>> handlers = new HashMap<String, Class<? extends IMessageHandler>>();

    public SimpleNetworkWrapper(String channel) { this.channel = channel; }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(
            Class<? extends IMessageHandler<REQ, REPLY>> handler, Class<REQ> message, int discriminator, Side side) {
        handlers.put(side + ":" + message.getName(), handler);
    }

    /** Server to the client of this player: delivered only when that client runs in this process (the server's first player). */
    public void sendTo(IMessage message, EntityPlayerMP player) {
        MinecraftServer server = MinecraftServer.current;
        if (FMLCommonHandler.instance().getSide().isClient() && server != null && !server.players.isEmpty() && server.players.get(0) == player)
            deliver(message, new MessageContext(Side.CLIENT, null));
    }

    /** Client to the server: delivered as coming from the server's first player. */
    public void sendToServer(IMessage message) {
        MinecraftServer server = MinecraftServer.current;
        if (server == null || server.players.isEmpty()) return;
        deliver(message, new MessageContext(Side.SERVER, server.players.get(0).netHandler));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(IMessage message, MessageContext ctx) {
        Class<? extends IMessageHandler> handler = handlers.get(ctx.side + ":" + message.getClass().getName());
        if (handler == null) return;
        try {
            ByteBuf buf = Unpooled.buffer();
            message.toBytes(buf);
            IMessage copy = message.getClass().getDeclaredConstructor().newInstance();
            copy.fromBytes(buf);
            ((IMessageHandler) handler.getDeclaredConstructor().newInstance()).onMessage(copy, ctx);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
