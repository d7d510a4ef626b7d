// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagInt (plain working replacement; the value is its first numeric field).
package net.minecraft.nbt;

public class NBTTagInt extends NBTBase {
    final int data;
    public NBTTagInt(int data) { this.data = data; }
    @Override public NBTBase copy() { return new NBTTagInt(data); }
    @Override public String toString() { return String.valueOf(data); }
}
