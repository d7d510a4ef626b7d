// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayerMP (plain working replacement:
// chat sent to the player is kept in `chat`, as its client would receive it).
package net.minecraft.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {
    public final List<IChatComponent> chat = new ArrayList<IChatComponent>();
    public final NetHandlerPlayServer netHandler = new NetHandlerPlayServer(this);
    /** Operator level granted by the server (0 = none). */
    public int opLevel;

    public EntityPlayerMP(World world, String name) { super(world, name); }

    @Override public void func_145747_a(IChatComponent message) { chat.add(message); }
    @Override public boolean canUseCommand(int level, String command) { return level <= opLevel; }
}
