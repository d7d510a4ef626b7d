package com.velbenix.hud.client;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.common.MinecraftForge;

/**
 * Client half of the unified HUD: puts the selector HUD on both buses. Loaded by name from
 * CDUnifiedHudContent.register() on the client only.
 */
@SideOnly(Side.CLIENT)
public final class CDUnifiedHudClient {
    private static boolean registered = false;

    private CDUnifiedHudClient() {
    }

    /**
     * Idempotent. The Forge bus carries MouseEvent and RenderGameOverlayEvent.Post, the FML bus
     * the ClientTickEvent; each bus fires only its own events, so the one HUD goes on both.
     */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        MinecraftForge.EVENT_BUS.register(CDSelectorHud.INSTANCE);
        FMLCommonHandler.instance().bus().register(CDSelectorHud.INSTANCE);
        System.out.println("[VelbeNix] R10 selector HUD registered.");
    }
}
