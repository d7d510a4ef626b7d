/*
 * Creates the weapon item once from a custom tool material and registers it, then on the client
 * side hands off to the renderer setup class through reflection. The item must be stored in the
 * public static field before that client step runs, because the client step reads it.
 */
package com.velbenix.content.rasenganeclipse;

import com.velbenix.content.CDCreativeTabs;
import com.velbenix.content.rasenganeclipse.item.ItemRasenganEclipse;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;
import net.minecraftforge.common.util.EnumHelper;

public final class CDRasenganEclipseContent {
    public static final String ASSET_DOMAIN = "velbenix_rasengan_eclipse";
    public static final float ATTACK_DAMAGE = 165.0F;
    public static Item rasenganEclipse;
    private static boolean registered = false;
    private static boolean clientRegistered = false;

    private CDRasenganEclipseContent() {
    }

    public static synchronized void register() {
        if (registered) return;
        // The flag is set before any work, so a second call returns early even if the first one
        // failed partway, and the item is never registered twice.
        registered = true;

        Item.ToolMaterial material = EnumHelper.addToolMaterial(
                "VELBENIX_RASENGAN_ECLIPSE_165",
                3,
                5000,
                12.0F,
                161.0F,
                18);

        rasenganEclipse = new ItemRasenganEclipse(material)
                .func_77655_b("rasengan_eclipse")
                .func_111206_d(ASSET_DOMAIN + ":rasengan_eclipse")
                .func_77637_a(CDCreativeTabs.ARMAS);
        GameRegistry.registerItem(rasenganEclipse, "rasengan_eclipse");

        // The client class is loaded only by name here, so a dedicated server never links against
        // client-only code.
        if (FMLCommonHandler.instance().getSide().isClient()) {
            registerClient();
        }
        System.out.println("[VelbeNix] Rasengan do Eclipse INTEGRADO: dano 165, aba ARMAS.");
    }

    private static synchronized void registerClient() {
        if (clientRegistered) return;
        try {
            Class<?> clientClass = Class.forName("com.velbenix.content.rasenganeclipse.client.CDRasenganEclipseClient");
            clientClass.getMethod("register").invoke(null);
            // This is set only on success. A caught failure leaves the item registered but without
            // its custom renderer.
            clientRegistered = true;
        } catch (Throwable error) {
            System.err.println("[VelbeNix] Falha ao registrar renderer integrado do Rasengan do Eclipse.");
            error.printStackTrace();
        }
    }
}
