/*
 * Defines three creative tabs, built when the class is first initialised, to which content classes
 * assign their items; preInit calls touch so the tabs exist before any item registers.
 */
package com.velbenix.content;

import com.velbenix.content.manto.CDMantoEclipse;
import com.velbenix.content.onix.CDTrajeOnix;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.init.Items;
import net.minecraft.item.Item;

public final class CDCreativeTabs {

    public static final CreativeTabs ROUPAS = new CreativeTabs("velbenix_roupas") {
        @Override
        public Item func_78016_d() {
            // Checked at call time rather than at construction, so it sees the outfit items even
            // though they are registered after this class initialises; it falls back through
            // trajeShinobiOnix to a vanilla item and never returns null.
            if (CDMantoEclipse.mantoNinjaEclipse != null) {
                return CDMantoEclipse.mantoNinjaEclipse;
            }

            if (CDTrajeOnix.trajeShinobiOnix != null) {
                return CDTrajeOnix.trajeShinobiOnix;
            }

            return Items.field_151027_R;
        }
    };

    public static final CreativeTabs ARMAS = new CreativeTabs("velbenix_armas") {
        @Override
        public Item func_78016_d() {
            return Items.field_151040_l;
        }
    };

    public static final CreativeTabs ITENS = new CreativeTabs("velbenix_itens") {
        @Override
        public Item func_78016_d() {
            return Items.field_151126_ay;
        }
    };

    private CDCreativeTabs() {
    }

    public static void touch() {
        // Forces this class to initialize the tabs.
    }
}
