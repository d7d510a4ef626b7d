// Stand-in for Forge 1.7.10's net.minecraftforge.client.event.MouseEvent (plain replacement: one mouse event).
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Cancelable;
import cpw.mods.fml.common.eventhandler.Event;

@Cancelable
public class MouseEvent extends Event {
    public final int button, dwheel;
    public final boolean buttonstate;

    /**
     * Forge reads these from LWJGL's current mouse event, along with position fields.
     */
    public MouseEvent(int button, boolean buttonstate, int dwheel) {
        this.button = button;
        this.buttonstate = buttonstate;
        this.dwheel = dwheel;
    }
}
