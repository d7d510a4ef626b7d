package com.velbenix.content.rasenganeclipse.client.render;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

/**
 * The old direct held bridge is disabled; registering it only logs that once.
 * The held item is drawn through the Forge IItemRenderer instead.
 */
@SideOnly(Side.CLIENT)
public final class CDRasenganEclipseHeldBridge {
    private static boolean logged = false;

    private CDRasenganEclipseHeldBridge() {
    }

    /**
     * Only sets the flag and logs once; nothing is registered or drawn here.
     */
    public static synchronized void register() {
        if (logged) return;
        logged = true;
        System.out.println("[VelbeNix] R12 old Eclipse direct held bridge is DISABLED.");
    }
}
