// Stand-in for Naruto Destination's narutodestination.Mathioks.ExtraFunctions.IncreaseShurikenJutsuMessage (small working replacement).
package narutodestination.Mathioks.ExtraFunctions;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import narutodestination.Mathioks.Config.StatsConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayer;

/** Client request to spend skill points on shurikenJutsu: 1 SP per point, refused without enough SP, capped at StatsConfig.maxShurikenjutsu. */
public class IncreaseShurikenJutsuMessage implements IMessage {
    public int increaseValue;

    public IncreaseShurikenJutsuMessage() { }
    public IncreaseShurikenJutsuMessage(int increaseValue) { this.increaseValue = increaseValue; }

    public void process(EntityPlayer player, Side side) {
        if (increaseValue <= 0) return;
        ExtendedPlayer.get(player).increaseStat("shurikenJutsu", increaseValue, StatsConfig.maxShurikenjutsu);
    }

    @Override public void fromBytes(ByteBuf buf) { increaseValue = buf.readInt(); }
    @Override public void toBytes(ByteBuf buf) { buf.writeInt(increaseValue); }
}
