// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLServerStartingEvent (plain working replacement).
package cpw.mods.fml.common.event;

import net.minecraft.command.ICommand;
import net.minecraft.server.MinecraftServer;

/**
 * Lacks FML's getServer() accessor and FMLStateEvent superclass.
 */
public class FMLServerStartingEvent {
    private final MinecraftServer server;
    public FMLServerStartingEvent(MinecraftServer server) { this.server = server; }
    public void registerServerCommand(ICommand command) { server.getCommandManager().registerCommand(command); }
}
