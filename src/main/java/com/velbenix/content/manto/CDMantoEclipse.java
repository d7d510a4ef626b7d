/*
 * Creates and registers the Eclipse cloak armour item once, storing it in the static
 * mantoNinjaEclipse field that RenderMantoEclipse compares chest items against by identity; until
 * register runs that field is null and the cloak renderer draws nothing.
 */
package com.velbenix.content.manto;

import com.velbenix.content.CDCreativeTabs;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;

public final class CDMantoEclipse {

    public static final String ASSET_DOMAIN = "velbenix";
    public static ItemArmor mantoNinjaEclipse;

    private static boolean registered = false;

    private CDMantoEclipse() {}

    public static synchronized void register() {
        if (registered) {
            return;
        }

        // Set before the material and item are created, so a throw later in this method leaves the
        // item unregistered with no retry.
        registered = true;

        // Durability 28, per-slot reductions {2, 7, 5, 2} and enchantability 18, in
        // EnumHelper.addArmorMaterial's argument order.
        ItemArmor.ArmorMaterial armorMaterial = EnumHelper.addArmorMaterial(
                "VELBENIX_MANTO_ECLIPSE",
                28,
                new int[]{2, 7, 5, 2},
                18
        );

        /*
         * Chestplate base, mas texture vazia.
         * A renderização visual é feita pelo RenderMantoEclipse via Special Render Callback.
         */
        mantoNinjaEclipse = (ItemArmor) new ItemMantoEclipse(
                armorMaterial,
                0,
                1
        )
                .func_77655_b("manto_ninja_eclipse")
                .func_111206_d(ASSET_DOMAIN + ":manto_ninja_eclipse")
                .func_77637_a(CDCreativeTabs.ROUPAS);

        GameRegistry.registerItem(
                mantoNinjaEclipse,
                "manto_ninja_eclipse"
        );

        System.out.println("[VelbeNix] Registered outfit: Manto Ninja do Eclipse.");
    }
}
