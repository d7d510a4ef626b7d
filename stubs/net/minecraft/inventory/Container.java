// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.Container (plain working replacement; no client to update).
package net.minecraft.inventory;

public class Container {
    public int syncs;
    public void func_75142_b() { syncs++; }
}
