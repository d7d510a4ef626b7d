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

    public void func_71008_a(ItemStack stack, int duration) { itemInUse = stack; itemInUseCount = duration; }
    public boolean func_71039_bw() { return itemInUse != null; }
    public ItemStack func_71011_bu() { return itemInUse; }
}
