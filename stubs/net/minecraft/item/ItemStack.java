// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemStack (plain working replacement).
package net.minecraft.item;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ChatComponentTranslation;

public final class ItemStack {
    private final Item item;
    public int stackSize;
    private NBTTagCompound tag;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int size) { this.item = item; this.stackSize = size; }

    public Item func_77973_b() { return item; }
    public boolean func_77942_o() { return tag != null; }
    public NBTTagCompound func_77978_p() { return tag; }
    public void func_77982_d(NBTTagCompound tag) { this.tag = tag; }
    /** Display name: the translation of the item's name key. */
    public String func_82833_r() { return new ChatComponentTranslation(item.func_77667_c(this) + ".name").func_150260_c(); }
    /** Tooltip lines: the display name, then the item's own lines. */
    public java.util.List<String> func_82840_a(net.minecraft.entity.player.EntityPlayer player, boolean advanced) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        lines.add(func_82833_r());
        item.func_77624_a(this, player, lines, advanced);
        return lines;
    }
    @Override public String toString() { return stackSize + "x" + item.func_77658_a(); }
}
