// Stand-in for Minecraft 1.7.10's net.minecraft.util.DamageSource (plain working replacement).
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    public static final DamageSource field_76380_i = new DamageSource("outOfWorld").setUnblockable();

    public final String damageType;
    private boolean unblockable;

    public DamageSource(String damageType) { this.damageType = damageType; }

    public DamageSource setUnblockable() { unblockable = true; return this; }

    /** A player's melee hit (type "player"). */
    public static DamageSource func_76365_a(net.minecraft.entity.player.EntityPlayer player) { return new EntityDamageSource("player", player); }

    /** The true attacker. */
    public Entity func_76346_g() { return null; }
    /** The immediate damaging entity. */
    public Entity func_76364_f() { return func_76346_g(); }
    public String func_76355_l() { return damageType; }
    public boolean func_76363_c() { return unblockable; }
    /**
     * These three flags always return false in this stub, whereas Minecraft returns flags that its
     * sources can set.
     */
    public boolean func_82725_o() { return false; }
    public boolean func_76347_k() { return false; }
    public boolean func_76352_a() { return false; }
}
