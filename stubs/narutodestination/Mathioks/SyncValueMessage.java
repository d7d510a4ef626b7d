// Stand-in helper for Naruto Destination's sync messages (small working replacement): one ExtendedPlayer value.
package narutodestination.Mathioks;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import io.netty.buffer.ByteBuf;
import net.minecraft.entity.player.EntityPlayer;

/** Carries the server's value of one ExtendedPlayer key; apply writes it into the receiving player's data. */
public abstract class SyncValueMessage implements IMessage {
    public String key;
    public int value;

    protected SyncValueMessage() { }
    protected SyncValueMessage(String key, EntityPlayer player) { this(key, ExtendedPlayer.get(player)); }
    protected SyncValueMessage(String key, ExtendedPlayer e) { this.key = key; this.value = e.get(key); }

    public void apply(EntityPlayer receiver) { ExtendedPlayer.get(receiver).set(key, value); }

    @Override public void fromBytes(ByteBuf buf) { key = ByteBufUtils.readUTF8String(buf); value = buf.readInt(); }
    @Override public void toBytes(ByteBuf buf) { ByteBufUtils.writeUTF8String(buf, key); buf.writeInt(value); }
}
