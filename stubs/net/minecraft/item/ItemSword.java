// Stand-in for Minecraft 1.7.10's net.minecraft.item.ItemSword (plain working replacement).
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class ItemSword extends Item {
    /** Attack damage: 4 plus the material's. */
    public final float damage;

    public ItemSword(ToolMaterial material) {
        this.damage = 4.0F + material.damage;
    }

    @Override public int func_77626_a(ItemStack stack) { return 72000; }
    @Override public EnumAction func_77661_b(ItemStack stack) { return EnumAction.block; }
    @Override public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) {
        player.func_71008_a(stack, func_77626_a(stack));
        return stack;
    }
    /**
     * Unlike Minecraft's sword, which wears the stack by one, this only returns true.
     */
    @Override public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { return true; }
    @Override public boolean func_150894_a(ItemStack stack, World world, Block block, int x, int y, int z, EntityLivingBase user) { return true; }
}
