// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.InventoryPlayer (plain working replacement).
package net.minecraft.entity.player;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class InventoryPlayer {
    public ItemStack[] field_70462_a = new ItemStack[36];
    public ItemStack[] armorInventory = new ItemStack[4];
    public int currentItem;
    public boolean changed;
    public final EntityPlayer player;

    public InventoryPlayer(EntityPlayer player) { this.player = player; }

    public ItemStack func_70448_g() { return currentItem >= 0 && currentItem < 9 ? field_70462_a[currentItem] : null; }
    public void func_70296_d() { changed = true; }
    /** Each player tick: every stack's item ticks in its slot (inHand for the selected one). */
    public void func_70429_k() {
        for (int i = 0; i < field_70462_a.length; i++) {
            ItemStack s = field_70462_a[i];
            if (s != null) s.func_77973_b().func_77663_a(s, player.field_70170_p, player, i, i == currentItem);
        }
    }

    public boolean func_146028_b(Item item) {
        for (ItemStack s : field_70462_a) if (s != null && s.func_77973_b() == item) return true;
        return false;
    }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean func_70441_a(ItemStack stack) {
        if (stack == null) return false;
        for (int i = 0; i < field_70462_a.length; i++) {
            if (field_70462_a[i] == null) { field_70462_a[i] = stack; func_70296_d(); return true; }
        }
        return false;
    }
}
