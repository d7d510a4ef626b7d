/*
 * Registers all mod content once during pre-initialisation: it forces the creative tabs into
 * existence, has each content group register itself in a fixed order, and on the client side loads
 * the outfit renderer by reflection. The two flags, guarded by synchronized methods, make each
 * step run at most once.
 */
package com.velbenix.content;

import com.velbenix.content.eclipse.CDEclipseBladeContent;
import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;
import com.velbenix.content.rasengan.CDRasenganContent;
import com.velbenix.content.rasenganeclipse.CDRasenganEclipseContent;
import com.velbenix.hud.CDUnifiedHudContent;

import cpw.mods.fml.common.FMLCommonHandler;

public final class CDContent {
    private static boolean initialized = false;
    private static boolean clientRegistered = false;

    private CDContent() {
    }

    public static synchronized void preInit() {
        if (initialized) {
            return;
        }

        // The flag is set before any registration, so if one of the calls below throws, a later
        // preInit call returns at once instead of registering items twice.
        initialized = true;

        CDCreativeTabs.touch();

        CDMantoEclipse.register();
        CDTrajeOnix.register();
        CDRasenganContent.register();

        CDRasenganEclipseContent.register();

        CDUnifiedHudContent.register();

        CDEclipseBladeContent.register();

        if (FMLCommonHandler.instance().getSide().isClient()) {
            registerClient();
        }

        System.out.println("[VelbeNix] Custom content registered: 2 outfits + creative tabs.");
    }

    private static synchronized void registerClient() {
        if (clientRegistered) {
            return;
        }

        try {
            // Loaded by name so this class has no direct link to the client-only renderer;
            // clientRegistered is set only after register returns without throwing.
            Class<?> clazz = Class.forName("com.velbenix.content.client.CDOutfitRenderer");
            clazz.getMethod("register").invoke(null);
            clientRegistered = true;
        } catch (Throwable t) {
            System.err.println("[VelbeNix] Failed to register custom outfit renderer.");
            t.printStackTrace();
        }
    }
}
