// Stand-in for Minecraft 1.7.10's net.minecraft.client.entity.EntityClientPlayerMP (plain replacement: the local player of the client).
package net.minecraft.client.entity;

import net.minecraft.world.World;

public class EntityClientPlayerMP extends AbstractClientPlayer {
    public EntityClientPlayerMP(World world, String name) { super(world, name); }
}
