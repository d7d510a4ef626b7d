// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.IncreaseMedicalMessage (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.relauncher.Side;
import io.netty.buffer.ByteBuf;
import narutodestination.Mathioks.Config.StatsConfig;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.entity.player.EntityPlayer;

/** Client request to spend skill points on medical: 1 SP per point, refused without enough SP, capped at StatsConfig.maxMedical. */
public class IncreaseMedicalMessage implements IMessage {
    public int increaseValue;

    public IncreaseMedicalMessage() { }
    public IncreaseMedicalMessage(int increaseValue) { this.increaseValue = increaseValue; }

    public void process(EntityPlayer player, Side side) {
        if (increaseValue <= 0) return;
        ExtendedPlayer.get(player).increaseStat("medical", increaseValue, StatsConfig.maxMedical);
    }

    @Override public void fromBytes(ByteBuf buf) { increaseValue = buf.readInt(); }
    @Override public void toBytes(ByteBuf buf) { buf.writeInt(increaseValue); }
}
