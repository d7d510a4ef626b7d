// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemArmor (plain working replacement).
package net.minecraft.item;

public class ItemArmor extends Item {
    public final ArmorMaterial material;
    public final int renderIndex, armorType;

    public ItemArmor(ArmorMaterial material, int renderIndex, int armorType) {
        this.material = material; this.renderIndex = renderIndex; this.armorType = armorType;
        func_77625_d(1);
    }

    /** Forge's armor material; EnumHelper makes new ones. */
    public static final class ArmorMaterial {
        public final String name;
        public final int durability, enchantability;
        public final int[] reductionAmounts;
        public ArmorMaterial(String name, int durability, int[] reductionAmounts, int enchantability) {
            this.name = name; this.durability = durability; this.reductionAmounts = reductionAmounts; this.enchantability = enchantability;
        }
    }
}
