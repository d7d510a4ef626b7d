// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagString (plain working replacement).
package net.minecraft.nbt;

public class NBTTagString extends NBTBase {
    final String data;
    public NBTTagString(String data) { this.data = data; }
    @Override public NBTBase copy() { return this; }
    @Override public String toString() { return "\"" + data + "\""; }
}
