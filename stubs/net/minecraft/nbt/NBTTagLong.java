// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagLong (plain working replacement; the value is its first numeric field).
package net.minecraft.nbt;

public class NBTTagLong extends NBTBase {
    final long data;
    public NBTTagLong(long data) { this.data = data; }
    @Override public NBTBase copy() { return new NBTTagLong(data); }
    @Override public String toString() { return String.valueOf(data); }
}
