// Stand-in for Minecraft 1.7.10's net.minecraft.entity.Entity (plain working replacement).
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.IExtendedEntityProperties;

public abstract class Entity {
    private static int nextEntityId;

    public World field_70170_p;
    public int field_70173_aa;
    public boolean field_70128_L;
    public double field_70165_t, field_70163_u, field_70161_v;
    public double motionX, motionY, motionZ;
    public float rotationYaw, rotationPitch;
    public float field_70131_O = 1.8F;
    public boolean sneaking, invisible;
    protected UUID uniqueId = UUID.randomUUID();
    private final int entityId = nextEntityId++;
    private final NBTTagCompound entityData = new NBTTagCompound();
    private final Map<String, IExtendedEntityProperties> extendedProperties = new HashMap<String, IExtendedEntityProperties>();

    public Entity(World world) { this.field_70170_p = world; }

    public UUID func_110124_au() { return uniqueId; }
    public int func_145782_y() { return entityId; }
    /**
     * The game returns the entity's translated name; this stub returns the simple class name.
     */
    public String func_70005_c_() { return getClass().getSimpleName(); }
    /** Forge's persisted custom data of this entity. */
    public NBTTagCompound getEntityData() { return entityData; }

    /** Forge: attaches properties under a name (init is called with this entity and its world). */
    public String registerExtendedProperties(String name, IExtendedEntityProperties properties) {
        // A duplicate name replaces the earlier properties here; Forge instead appends a number to
        // the new name and returns that name.
        extendedProperties.put(name, properties);
        properties.init(this, field_70170_p);
        return name;
    }
    public IExtendedEntityProperties getExtendedProperties(String name) { return extendedProperties.get(name); }

    public boolean func_70097_a(DamageSource source, float amount) { return false; }
    public void func_70024_g(double x, double y, double z) { motionX += x; motionY += y; motionZ += z; }
    /**
     * Always full light, unlike the game, which reads the light at the entity's position in the
     * world.
     */
    public int func_70070_b(float partialTicks) { return 15 << 20 | 15 << 4; }
    public float func_70047_e() { return field_70131_O * 0.85F; }
    public boolean func_70093_af() { return sneaking; }
    public void func_70095_a(boolean sneaking) { this.sneaking = sneaking; }
    public boolean func_82150_aj() { return invisible; }
}
