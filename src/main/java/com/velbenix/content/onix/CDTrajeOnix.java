/*
 * Creates an armor material and one ItemArmor built on it, registers that item with the game
 * registry as "traje_shinobi_onix" and publishes it through the public static field. register() is
 * synchronized and guarded, so calls after the first do nothing.
 */
package com.velbenix.content.onix;

import com.velbenix.content.CDCreativeTabs;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.item.ItemArmor;
import net.minecraftforge.common.util.EnumHelper;

public final class CDTrajeOnix {

    public static final String ASSET_DOMAIN = "velbenix";

    public static ItemArmor trajeShinobiOnix;

    private static boolean registered = false;

    private CDTrajeOnix() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }

        // The flag is set before any work, so a call that throws partway still counts as done and
        // is not retried.
        registered = true;

        ItemArmor.ArmorMaterial material = EnumHelper.addArmorMaterial(
                "VELBENIX_TRAJE_ONIX",
                30,
                new int[] {2, 7, 6, 2},
                20
        );

        trajeShinobiOnix = (ItemArmor) new ItemTrajeOnix(material, 0, 1)
                .func_77655_b("traje_shinobi_onix")
                .func_111206_d("velbenix:traje_shinobi_onix")
                .func_77637_a(CDCreativeTabs.ROUPAS);

        GameRegistry.registerItem(trajeShinobiOnix, "traje_shinobi_onix");

        System.out.println("[VelbeNix] Registered outfit: Traje Shinobi de Onix.");
    }
}
