// Stand-in for Minecraft 1.7.10's net.minecraft.entity.EntityLivingBase (plain working replacement; damage goes
// through Forge's LivingAttackEvent and LivingHurtEvent).
package net.minecraft.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.MathHelper;
import net.minecraft.util.Vec3;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    private float health;
    private final float maxHealth = 20.0F;
    public float swingProgress;
    /** Active effects by potion id. */
    public final Map<Integer, PotionEffect> potions = new LinkedHashMap<Integer, PotionEffect>();

    public EntityLivingBase(World world) { super(world); health = maxHealth; }

    public float func_110143_aJ() { return health; }
    public float func_110138_aP() { return maxHealth; }
    public void func_70606_j(float value) { health = Math.max(0.0F, Math.min(value, maxHealth)); }

    /**
     * No hurt cooldown, armor, absorption or knockback applies, unlike the game's
     * EntityLivingBase; the whole event amount comes off health.
     */
    @Override public boolean func_70097_a(DamageSource source, float amount) {
        if (field_70170_p != null && field_70170_p.field_72995_K || health <= 0.0F) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        // The hit is taken (true) even when a hurt listener cancels it or leaves nothing to apply.
        if (!MinecraftForge.EVENT_BUS.post(hurt) && hurt.ammount > 0.0F) {
            func_70606_j(health - hurt.ammount);
            // Flagged dead at once, whereas the game runs its death handling and removes the body
            // after a death animation.
            if (health <= 0.0F) field_70128_L = true;
        }
        return true;
    }

    /** Heal: posts LivingHealEvent, then heals a living entity by the event's amount unless canceled. */
    public void func_70691_i(float amount) {
        LivingHealEvent heal = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(heal) || heal.amount <= 0.0F || health <= 0.0F) return;
        func_70606_j(health + heal.amount);
    }

    public ItemStack func_70694_bm() { return null; }
    public ItemStack func_82169_q(int slot) { return null; }

    public boolean func_82165_m(int potionId) { return potions.containsKey(potionId); }
    public PotionEffect func_70660_b(Potion potion) { return potions.get(potion.id); }
    public Collection<PotionEffect> func_70651_bq() { return potions.values(); }

    public Vec3 func_70040_Z() {
        float yaw = rotationYaw * 0.017453292F, pitch = rotationPitch * 0.017453292F;
        float c = (float) Math.cos(pitch);
        return new Vec3(-MathHelper.func_76126_a(yaw) * c, -MathHelper.func_76126_a(pitch), Math.cos(yaw) * c);
    }

    /**
     * Returns the current swing without interpolating from the previous tick, unlike the game.
     */
    public float func_70678_g(float partialTicks) { return swingProgress; }
}
