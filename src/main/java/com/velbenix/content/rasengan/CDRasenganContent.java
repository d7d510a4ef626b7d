/*
 * Creates a tool material and two items, registers both with the game registry, and on a client
 * hands renderer setup to a client-only class looked up by name. register() runs once. It fills
 * the public item fields before calling registerClient, because the client class reads those
 * fields.
 */
package com.velbenix.content.rasengan;

import com.velbenix.content.CDCreativeTabs;
import com.velbenix.content.rasengan.item.ItemBolaTreinoRasengan;
import com.velbenix.content.rasengan.item.ItemRasengan;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.Item;
import net.minecraftforge.common.util.EnumHelper;

public final class CDRasenganContent {

    public static final String ASSET_DOMAIN = "velbenix";

    public static final float RASENGAN_ATTACK_DAMAGE = 150.0F;

    public static Item bolaTreinoRasengan;
    public static Item rasengan;

    private static boolean registered = false;
    private static boolean clientRegistered = false;

    private CDRasenganContent() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }

        registered = true;

        // With 150 as the target, the material receives 146.
        Item.ToolMaterial rasenganMaterial = EnumHelper.addToolMaterial(
                "VELBENIX_RASENGAN_150",
                3,
                5000,
                12.0F,
                RASENGAN_ATTACK_DAMAGE - 4.0F, // MC adds 4 for sword damage, so final is 150.
                18
        );

        bolaTreinoRasengan = new ItemBolaTreinoRasengan()
                .func_77655_b("bola_treino_rasengan")
                .func_111206_d("velbenix:bola_treino_rasengan")
                .func_77637_a(CDCreativeTabs.ITENS);

        rasengan = new ItemRasengan(rasenganMaterial)
                .func_77655_b("rasengan")
                .func_111206_d("velbenix:rasengan")
                .func_77637_a(CDCreativeTabs.ARMAS);

        GameRegistry.registerItem(bolaTreinoRasengan, "bola_treino_rasengan");
        GameRegistry.registerItem(rasengan, "rasengan");

        // The side check keeps the client-only class from being looked up on a server.
        if (FMLCommonHandler.instance().getSide().isClient()) {
            registerClient();
        }

        System.out.println("[VelbeNix] Rasengan system registered: training ball -> ITENS, Rasengan -> ARMAS, sword damage 150.");
    }

    private static synchronized void registerClient() {
        if (clientRegistered) {
            return;
        }

        try {
            // Reflection leaves this common code with no direct reference to the client class. Any
            // failure, including a missing class, is logged, and clientRegistered stays false.
            Class<?> clazz = Class.forName("com.velbenix.content.rasengan.client.CDRasenganClient");
            clazz.getMethod("register").invoke(null);
            clientRegistered = true;
        } catch (Throwable t) {
            System.err.println("[VelbeNix] Failed to register Rasengan client renderers.");
            t.printStackTrace();
        }
    }
}
