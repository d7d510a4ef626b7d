// Stand-in for Minecraft 1.7.10's net.minecraft.entity.player.EntityPlayer (plain working replacement).
package net.minecraft.entity.player;

import java.util.UUID;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    private final String name;
    public InventoryPlayer field_71071_by = new InventoryPlayer(this);
    public Container field_71069_bz = new Container();
    public PlayerCapabilities field_71075_bZ = new PlayerCapabilities();
    private ItemStack itemInUse;
    public int itemInUseCount;

    public EntityPlayer(World world, String name) {
        super(world);
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public String func_70005_c_() { return name; }
    @Override public void func_145747_a(IChatComponent message) {}
    @Override public boolean canUseCommand(int level, String command) { return false; }

    public ItemStack func_71045_bC() { return field_71071_by.func_70448_g(); }
    @Override public ItemStack func_70694_bm() { return func_71045_bC(); }
    @Override public ItemStack func_82169_q(int slot) { return field_71071_by.armorInventory[slot]; }

    /** Attacks the target as the game does: AttackEntityEvent (canceled: stop), then the held item's
     *  onLeftClickEntity (true: stop), then a player damage hit for 1 plus the held sword's attack damage. */
    public void func_71059_n(net.minecraft.entity.Entity target) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        ItemStack held = func_71045_bC();
        if (held != null && held.func_77973_b().onLeftClickEntity(held, this, target)) return;
        float damage = 1.0F + (held != null && held.func_77973_b() instanceof net.minecraft.item.ItemSword ? ((net.minecraft.item.ItemSword) held.func_77973_b()).damage : 0.0F);
        if (target.func_70097_a(net.minecraft.util.DamageSource.func_76365_a(this), damage) && held != null && target instanceof EntityLivingBase)
            held.func_77973_b().func_77644_a(held, (EntityLivingBase) target, this);
    }

    /** dropPlayerItemWithRandomChoice: the stack falls into the world as an item entity at the player's eyes. */
    public net.minecraft.entity.item.EntityItem func_71019_a(ItemStack stack, boolean randomly) {
        if (stack == null) return null;
        net.minecraft.entity.item.EntityItem drop = new net.minecraft.entity.item.EntityItem(field_70170_p, field_70165_t, field_70163_u + func_70047_e() - 0.3D, field_70161_v, stack);
        field_70170_p.func_72838_d(drop);
        return drop;
    }
    public void func_71008_a(ItemStack stack, int duration) { itemInUse = stack; itemInUseCount = duration; }
    /** Host (ItemInWorldManager's path): right click with the held item; its result becomes the held stack. */
    public void useHeldItem() {
        ItemStack held = func_71045_bC();
        if (held == null) return;
        ItemStack result = held.func_77973_b().func_77659_a(held, field_70170_p, this);
        if (result != held) field_71071_by.field_70462_a[field_71071_by.currentItem] = result == null || result.stackSize <= 0 ? null : result;
    }
    /** One player tick: the item in use (Forge onUsingTick, then its count runs down; at 0 the use ends), then each inventory item. */
    public void func_70071_h_() {
        field_70173_aa++;
        if (itemInUse != null && itemInUse != func_71045_bC()) func_71041_bz();
        else if (itemInUse != null) {
            itemInUse.func_77973_b().onUsingTick(itemInUse, this, itemInUseCount);
            if (--itemInUseCount <= 0) func_71041_bz();
        }
        field_71071_by.func_70429_k();
    }
    /** Use released: the item is told how many ticks of use were left. */
    public void func_71034_by() {
        if (itemInUse != null) itemInUse.func_77973_b().func_77615_a(itemInUse, field_70170_p, this, itemInUseCount);
        func_71041_bz();
    }
    public void func_71041_bz() { itemInUse = null; itemInUseCount = 0; }
    public boolean func_71039_bw() { return itemInUse != null; }
    public ItemStack func_71011_bu() { return itemInUse; }
}
