/*
 * Registers the selector network once, then on the client loads the HUD client class by name and
 * calls its static register method. Loading it reflectively keeps that class out of server runs,
 * and a failure there is only logged, leaving the network registration in place.
 */
package com.velbenix.hud;

import cpw.mods.fml.common.FMLCommonHandler;

/**
 * Registra a rede do seletor e, no cliente, o HUD unificado.
 */
public final class CDUnifiedHudContent {
    private static boolean registered = false;

    private CDUnifiedHudContent() {
    }

    public static synchronized void register() {
        if (registered) return;
        registered = true;

        CDSelectorNetwork.register();

        if (FMLCommonHandler.instance().getSide().isClient()) {
            try {
                Class<?> clientClass = Class.forName("com.velbenix.hud.client.CDUnifiedHudClient");
                clientClass.getMethod("register").invoke(null);
            } catch (Throwable error) {
                System.err.println("[VelbeNix] Falha ao registrar o HUD unificado.");
                error.printStackTrace();
            }
        }
    }
}
