// Stand-in for Minecraft 1.7.10's net.minecraft.world.World (plain working replacement: time only; sounds and
// particles go nowhere, as there is no client to show them).
package net.minecraft.world;

import net.minecraft.entity.Entity;

public class World {
    public final boolean field_72995_K;
    public WorldProvider field_73011_w = new WorldProvider();
    private long totalTime;

    public World(boolean remote) { this.field_72995_K = remote; }

    public long func_82737_E() { return totalTime; }
    /** Host: one tick of world time. */
    public void advanceTime() { totalTime++; }

    /** Entities spawned into this world (the host's collisions call their impact). */
    public final java.util.List<Entity> field_72996_f = new java.util.ArrayList<Entity>();
    public boolean func_72838_d(Entity entity) { field_72996_f.add(entity); return true; }

    public void func_72956_a(Entity entity, String sound, float volume, float pitch) {}
    public void func_72869_a(String particle, double x, double y, double z, double vx, double vy, double vz) {}
}
