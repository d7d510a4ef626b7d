/*
 * Registers the eclipse blade once: it creates a custom tool material, builds the item with it in
 * the ARMAS tab, registers it as lamina_eclipse, and on the client loads the blade's client class
 * by reflection. Flags guard both steps against repeat calls, and a failed client step is only
 * logged.
 */
package com.velbenix.content.eclipse;

import com.velbenix.content.CDCreativeTabs;
import com.velbenix.content.eclipse.item.ItemLaminaEclipse;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;
import net.minecraftforge.common.util.EnumHelper;

public final class CDEclipseBladeContent {

    public static final String ASSET_DOMAIN = "velbenix";

    public static Item laminaEclipse;

    private static boolean registered = false;
    private static boolean clientRegistered = false;

    private CDEclipseBladeContent() {}

    public static synchronized void register() {
        if (registered) {
            return;
        }

        // Set before the material is added, so a second call, even after an exception below, never
        // creates a second material or item.
        registered = true;

        Item.ToolMaterial material = EnumHelper.addToolMaterial(
            "VELBENIX_ECLIPSE_CHAKRA",
            3,
            5000,
            10.0F,
            12.0F,
            18
        );

        // Sets the unlocalized name and the "velbenix:lamina_eclipse" icon. The registry name is
        // passed separately below.
        laminaEclipse = new ItemLaminaEclipse(material)
            .func_77655_b("lamina_eclipse")
            .func_111206_d(ASSET_DOMAIN + ":lamina_eclipse")
            .func_77637_a(CDCreativeTabs.ARMAS);

        GameRegistry.registerItem(laminaEclipse, "lamina_eclipse");

        if (FMLCommonHandler.instance().getSide().isClient()) {
            registerClient();
        }

        System.out.println("[VelbeNix] R9 Lamina Ninja do Eclipse registered in ARMAS.");
    }

    private static synchronized void registerClient() {
        if (clientRegistered) {
            return;
        }

        try {
            // Looked up by name so this class has no direct link to the client class;
            // clientRegistered stays false when the lookup or call throws.
            Class<?> clazz = Class.forName("com.velbenix.content.eclipse.client.CDEclipseBladeClient");
            clazz.getMethod("register").invoke(null);
            clientRegistered = true;
        } catch (Throwable t) {
            System.err.println("[VelbeNix] R9 failed to register Eclipse Blade renderer.");
            t.printStackTrace();
        }
    }
}
