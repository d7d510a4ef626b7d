/*
 * Registers RenderLaminaEclipse as the client item renderer for
 * CDEclipseBladeContent.laminaEclipse, at most once per class load; the flag is set before the
 * Forge call, so a registration that throws is not retried, and the renderer binds to whatever
 * item that field holds when register runs.
 */
package com.velbenix.content.eclipse.client;

import com.velbenix.content.eclipse.CDEclipseBladeContent;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraftforge.client.MinecraftForgeClient;

@SideOnly(Side.CLIENT)
public final class CDEclipseBladeClient {

    private static boolean registered = false;

    private CDEclipseBladeClient() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }

        registered = true;
        MinecraftForgeClient.registerItemRenderer(
                CDEclipseBladeContent.laminaEclipse,
                new RenderLaminaEclipse()
        );

        System.out.println("[VelbeNix] R9 Eclipse Blade IItemRenderer registered.");
    }
}
