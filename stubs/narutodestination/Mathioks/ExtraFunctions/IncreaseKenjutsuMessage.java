// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.IncreaseKenjutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import narutodestination.Mathioks.Config.StatsConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayer;

/** Client request to spend skill points on kenjutsu: 1 SP per point, refused without enough SP, capped at StatsConfig.maxKenjutsu. */
public class IncreaseKenjutsuMessage implements IMessage {
    public int increaseValue;

    public IncreaseKenjutsuMessage() { }
    public IncreaseKenjutsuMessage(int increaseValue) { this.increaseValue = increaseValue; }

    public void process(EntityPlayer player, Side side) {
        if (increaseValue <= 0) return;
        ExtendedPlayer.get(player).increaseStat("kenjutsu", increaseValue, StatsConfig.maxKenjutsu);
    }

    @Override public void fromBytes(ByteBuf buf) { increaseValue = buf.readInt(); }
    @Override public void toBytes(ByteBuf buf) { buf.writeInt(increaseValue); }
}
