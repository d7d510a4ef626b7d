// Stand-in for Minecraft 1.7.10's net.minecraft.server.MinecraftServer (plain working replacement: one world,
// its players, the command manager and the tick).
package net.minecraft.server;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

public class MinecraftServer implements net.minecraft.command.ICommandSender {
    /** The running server, if any. */
    public static MinecraftServer current;

    public final World world = new World(false);
    public final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();
    private final ServerCommandManager commandManager = new ServerCommandManager();

    public MinecraftServer() { current = this; }

    public ServerCommandManager getCommandManager() { return commandManager; }

    /** The server console as a command sender: its name, chat sent to it goes to the console log, it may run any command. */
    @Override public String func_70005_c_() { return "Server"; }
    @Override public void func_145747_a(net.minecraft.util.IChatComponent message) { System.out.println(message.func_150260_c()); }
    @Override public boolean canUseCommand(int level, String command) { return true; }

    /** Logs a player in (an operator of level 4, as the owner of the game) and posts PlayerLoggedInEvent. */
    public EntityPlayerMP login(String name) {
        EntityPlayerMP player = new EntityPlayerMP(world, name);
        player.opLevel = 4;
        players.add(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs a player out: it leaves the server, then PlayerLoggedOutEvent is posted. */
    public void logout(EntityPlayerMP player) {
        players.remove(player);
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** Respawns a player (the same object stands for the respawned one): alive with full health, then PlayerRespawnEvent. */
    public void respawn(EntityPlayerMP player) {
        player.field_70128_L = false;
        player.func_70606_j(player.func_110138_aP());
        FMLCommonHandler.instance().bus().post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    /** One server tick: world time, then each player's tick between PlayerTickEvent START and END. */
    public void tick() {
        EventBus bus = FMLCommonHandler.instance().bus();
        bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        world.advanceTime();
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(players)) {
            bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.func_70071_h_();
            bus.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        bus.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
