// Stand-in for Forge 1.7.10's net.minecraftforge.client.event.RenderGameOverlayEvent (plain replacement).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    /**
     * Forge lists many more element types, but only ALL exists here.
     */
    public enum ElementType { ALL }

    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) { this.type = type; }

    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type) { super(type); }
    }
}
