// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagByte (plain working replacement; the value is its first numeric field).
package net.minecraft.nbt;

public class NBTTagByte extends NBTBase {
    final byte data;
    public NBTTagByte(byte data) { this.data = data; }
    @Override public NBTBase copy() { return new NBTTagByte(data); }
    @Override public String toString() { return String.valueOf(data); }
}
