// Stand-in for Minecraft 1.7.10's net.minecraft.init.Items (plain working replacement: the vanilla items used).
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    public static final Item field_151027_R = vanilla("leather_chestplate");
    public static final Item field_151040_l = vanilla("iron_sword");
    public static final Item field_151126_ay = vanilla("snowball");

    private static Item vanilla(String name) {
        Item item = new Item().func_77655_b(name);
        Item.field_150901_e.register("minecraft:" + name, item);
        return item;
    }
}
