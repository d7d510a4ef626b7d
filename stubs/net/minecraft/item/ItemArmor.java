// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemArmor (plain working replacement).
package net.minecraft.item;

public class ItemArmor extends Item {
    public final ArmorMaterial material;
    public final int armorType;

    public ItemArmor(ArmorMaterial material, int renderIndex, int armorType) {
        this.material = material; this.armorType = armorType;
    }

    /** Forge's armor material; EnumHelper makes new ones. */
    public static final class ArmorMaterial {
        public final String name;
        public ArmorMaterial(String name) { this.name = name; }
    }
}
