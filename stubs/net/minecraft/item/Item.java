// Stand-in for Minecraft 1.7.10's net.minecraft.item.Item (plain working replacement; Forge's additions included).
package net.minecraft.item;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;
import java.util.List;
import net.minecraft.block.Block;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.RegistryNamespaced;
import net.minecraft.world.World;

public class Item {
    /** Item registry: name <-> item. */
    public static final RegistryNamespaced field_150901_e = new RegistryNamespaced();

    protected String unlocalizedName;
    protected CreativeTabs tab;

    public Item func_77655_b(String name) { unlocalizedName = name; return this; }
    /**
     * The texture name is ignored here; Minecraft's Item stores it for icon registration.
     */
    public Item func_111206_d(String texture) { return this; }
    public Item func_77637_a(CreativeTabs tab) { this.tab = tab; return this; }
    /**
     * The size is ignored here; Minecraft's Item stores it as the maximum stack size.
     */
    public Item func_77625_d(int max) { return this; }
    public Item func_77664_n() { return this; }
    public Item setNoRepair() { return this; }

    public CreativeTabs func_77640_w() { return tab; }
    public String func_77658_a() { return "item." + unlocalizedName; }
    public String func_77667_c(ItemStack stack) { return func_77658_a(); }

    /** Ticks the item may be used (held right-click). */
    public int func_77626_a(ItemStack stack) { return 0; }
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.none; }
    /** Right click. */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { return stack; }
    /** Tick while in an inventory. */
    public void func_77663_a(ItemStack stack, World world, Entity entity, int slot, boolean inHand) {}
    public void onUsingTick(ItemStack stack, EntityPlayer player, int count) {}
    /** Right click released. */
    public void func_77615_a(ItemStack stack, World world, EntityPlayer player, int count) {}
    @SuppressWarnings("rawtypes")
    public void func_77624_a(ItemStack stack, EntityPlayer player, List tooltip, boolean advanced) {}
    public boolean onLeftClickEntity(ItemStack stack, EntityPlayer player, Entity target) { return false; }
    /** An entity was hit with it. */
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) { return false; }
    /** A block was broken with it. */
    public boolean func_150894_a(ItemStack stack, World world, Block block, int x, int y, int z, EntityLivingBase user) { return false; }
    public String getArmorTexture(ItemStack stack, Entity entity, int slot, String type) { return null; }
    @SideOnly(Side.CLIENT)
    public ModelBiped getArmorModel(EntityLivingBase entity, ItemStack stack, int slot) { return null; }

    /** Forge's tool material; EnumHelper makes new ones. */
    public static final class ToolMaterial {
        /**
         * Minecraft's ToolMaterial is an enum that also holds harvest level, uses, efficiency and
         * enchantability.
         */
        public final float damage;
        public ToolMaterial(float damage) { this.damage = damage; }
    }
}
