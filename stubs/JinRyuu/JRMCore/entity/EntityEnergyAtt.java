// Stand-in for JinRyuu's JRMCore JinRyuu.JRMCore.entity.EntityEnergyAtt (small working replacement).
package JinRyuu.JRMCore.entity;

import net.minecraft.entity.Entity;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraft.world.World;

/** A fired energy attack (also Naruto C's techniques): on impact it hits the target as "EnergyAttack" for its damage, on behalf of its shooter. */
public class EntityEnergyAtt extends Entity {
    public final Entity shootingEntity;
    public final float damage;

    public EntityEnergyAtt(World world, Entity shooter, float damage) { super(world); this.shootingEntity = shooter; this.damage = damage; }

    public void onImpact(Entity target) {
        if (field_70128_L || target == null || target == shootingEntity) return;
        target.func_70097_a(new EntityDamageSourceIndirect("EnergyAttack", this, shootingEntity), damage);
        field_70128_L = true;
    }
}
