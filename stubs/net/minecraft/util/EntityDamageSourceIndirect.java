// Stand-in for Minecraft 1.7.10's net.minecraft.util.EntityDamageSourceIndirect (plain working replacement).
package net.minecraft.util;

import net.minecraft.entity.Entity;

/** Damage by a projectile-like entity (the immediate entity) on behalf of another (the attacker). */
public class EntityDamageSourceIndirect extends EntityDamageSource {
    private final Entity indirectEntity;

    public EntityDamageSourceIndirect(String damageType, Entity immediate, Entity indirectEntity) {
        super(damageType, immediate);
        this.indirectEntity = indirectEntity;
    }

    @Override public Entity func_76364_f() { return damageSourceEntity; }
    @Override public Entity func_76346_g() { return indirectEntity; }
}
