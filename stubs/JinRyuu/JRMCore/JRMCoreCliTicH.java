// Stand-in for JinRyuu's JRMCore JRMCoreCliTicH (small working replacement: the client tick/overlay handler's HUD part).
package JinRyuu.JRMCore;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;

/** JRMCore's client handler: after the game overlay it draws JRMCore's energy bar (NC side bar for chakra users) and release gauge. */
public class JRMCoreCliTicH {
    private final JRMCoreGuiBars bars = new JRMCoreGuiBars();

    /** JRMCore's client setup registers it on the Forge bus. */
    public static void register() { MinecraftForge.EVENT_BUS.register(new JRMCoreCliTicH()); }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        if (event.type != RenderGameOverlayEvent.ElementType.ALL) return;
        if (JRMCoreH.isPowerTypeChakra()) bars.renderEnSideBarNC(4);
        else bars.renderKiBar(4);
        bars.renderCG();
    }
}
