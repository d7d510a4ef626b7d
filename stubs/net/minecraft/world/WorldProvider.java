// Stand-in for Minecraft 1.7.10's net.minecraft.world.WorldProvider (plain working replacement).
package net.minecraft.world;

public class WorldProvider {
    public int field_76574_g;
}
