// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.ChakraTransformEventHandler (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import narutodestination.Mathioks.ExtendedPlayer;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraftforge.client.event.RenderPlayerEvent;

/** Client handler: a transformed player is drawn by Destination's chakra renderer in place of the one rendering it. */
public class ChakraTransformEventHandler {
    private final RenderChakraPlayer chakraRenderer = new RenderChakraPlayer();

    public ChakraTransformEventHandler() { chakraRenderer.func_76976_a(RenderManager.field_78727_a); }

    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        if (event.renderer == chakraRenderer || !ExtendedPlayer.get(event.entityPlayer).getTransformed()) return;
        event.setCanceled(true);
        chakraRenderer.func_76986_a((AbstractClientPlayer) event.entityPlayer, 0, 0, 0, event.entityPlayer.rotationYaw, event.partialRenderTick);
    }
}
