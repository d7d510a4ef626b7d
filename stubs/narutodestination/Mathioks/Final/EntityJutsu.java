// Stand-in for Naruto Destination's jutsu attack entity, narutodestination.Mathioks.Final.EntityJutsu (small working replacement).
package narutodestination.Mathioks.Final;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EntityDamageSourceIndirect;
import net.minecraft.world.World;

/** Spawned by a used JutsuItem with the jutsu's damage; on impact it hits the target as "jutsu" on behalf of its user, once. */
public class EntityJutsu extends Entity {
    public final EntityPlayer user;
    public final float damage;

    public EntityJutsu(World world, EntityPlayer user, float damage) { super(world); this.user = user; this.damage = damage; }

    public void onImpact(Entity target) {
        if (field_70128_L || target == null || target == user) return;
        target.func_70097_a(new EntityDamageSourceIndirect("jutsu", this, user), damage);
        field_70128_L = true;
    }
}
