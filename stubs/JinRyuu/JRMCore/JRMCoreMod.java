// Stand-in for the setup of JinRyuu's JRMCore mod and its Naruto C part (small working replacement: its preInit creates the server packet handlers and gives a respawned player a full body).
package JinRyuu.JRMCore;

import JinRyuu.JRMCore.p.NC.NCPacketHandlerServer;
import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

@Mod(modid = JRMCoreMod.MODID, name = "JinRyuu's JRMCore")
public class JRMCoreMod {
    public static final String MODID = "jinryuujrmcore";
    /** The server's handlers of the client packets: JRMCore's requests (attribute upgrades) and Naruto C's techniques. */
    public static JRMCorePacHanS packetHandlerServer;
    public static NCPacketHandlerServer ncPacketHandlerServer;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent e) {
        packetHandlerServer = new JRMCorePacHanS();
        ncPacketHandlerServer = new NCPacketHandlerServer();
        FMLCommonHandler.instance().bus().register(this);
    }

    /** A respawned player starts with a full body. */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent e) {
        JRMCoreH.setInt(JRMCoreH.bodyMax(JRMCoreH.PlyrAttrbts(e.player)), e.player, "jrmcBdy");
    }
}
