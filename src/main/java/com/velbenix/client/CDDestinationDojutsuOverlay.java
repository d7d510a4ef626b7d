package com.velbenix.client;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * Draws nothing; only logs that the manual dojutsu plane is disabled and
 * Destination's original overlay model is used.
 */
@SideOnly(Side.CLIENT)
public final class CDDestinationDojutsuOverlay {
    /**
     * Every construction prints the message again, since nothing limits it to once.
     */
    public CDDestinationDojutsuOverlay() {
        System.out.println("[VelbeNix] Manual dojutsu plane disabled; Destination original overlay model is used.");
    }
}
