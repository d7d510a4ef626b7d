// Stand-in for Forge 1.7.10's net.minecraftforge.client.event.RenderHandEvent (plain replacement).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;

@Cancelable
public class RenderHandEvent extends Event {
    public final float partialTicks;
    /**
     * Forge's version also carries the render context and pass.
     */
    public RenderHandEvent(float partialTicks) { this.partialTicks = partialTicks; }
}
