// Stand-in for Minecraft 1.7.10's net.minecraft.util.EntityDamageSource (plain working replacement).
package net.minecraft.util;

import net.minecraft.entity.Entity;

/** Damage dealt by an entity, which is both the attacker and the immediate entity. */
public class EntityDamageSource extends DamageSource {
    protected final Entity damageSourceEntity;

    public EntityDamageSource(String damageType, Entity entity) { super(damageType); this.damageSourceEntity = entity; }

    @Override public Entity func_76346_g() { return damageSourceEntity; }
}
