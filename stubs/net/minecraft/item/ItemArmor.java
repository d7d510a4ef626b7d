// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemArmor (plain working replacement).
package net.minecraft.item;

public class ItemArmor extends Item {
    public ItemArmor(ArmorMaterial material, int renderIndex, int armorType) {}

    /** Forge's armor material; EnumHelper makes new ones. */
    public static final class ArmorMaterial {}
}
