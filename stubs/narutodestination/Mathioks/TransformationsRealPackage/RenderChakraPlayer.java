// Stand-in for Naruto Destination's narutodestination.Mathioks.TransformationsRealPackage.RenderChakraPlayer (small working replacement).
package narutodestination.Mathioks.TransformationsRealPackage;

import net.minecraft.client.renderer.entity.RenderPlayer;

/** Destination's player renderer for chakra modes (its layers are drawn by the inherited living render). */
public class RenderChakraPlayer extends RenderPlayer {
    public RenderChakraPlayer() { }
}
