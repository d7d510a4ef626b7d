/*
 * Sword item whose two ItemSword overrides return true at once when the stack's compound from
 * func_77978_p has the boolean key immortal set, skipping the superclass logic; otherwise both
 * defer to ItemSword.
 */
package com.velbenix.content.eclipse.item;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.world.World;

public final class ItemLaminaEclipse extends ItemSword {

    public ItemLaminaEclipse(Item.ToolMaterial material) {
        super(material);
    }

    private boolean isImmortal(ItemStack stack) {
        // A null stack or a stack with no compound counts as not immortal, so the superclass path
        // runs.
        return stack != null
                && stack.func_77978_p() != null
                && stack.func_77978_p().func_74767_n("immortal");
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        if (isImmortal(stack)) {
            return true;
        }

        return super.func_77644_a(stack, target, attacker);
    }

    @Override
    public boolean func_150894_a(
            ItemStack stack,
            World world,
            Block block,
            int x,
            int y,
            int z,
            EntityLivingBase user
    ) {
        if (isImmortal(stack)) {
            return true;
        }

        return super.func_150894_a(stack, world, block, x, y, z, user);
    }
}
