// Stand-in for Minecraft 1.7.10's net.minecraft.nbt.NBTTagCompound (plain working replacement).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound extends NBTBase {
    /** Children by key; must stay the first Map field (read by reflection). */
    private final Map<String, NBTBase> tagMap = new LinkedHashMap<String, NBTBase>();

    public boolean func_74764_b(String key) { return tagMap.containsKey(key); }
    public void func_74782_a(String key, NBTBase tag) { tagMap.put(key, tag); }

    /** The child compound; an empty one (not stored) when absent or of another type. */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase t = tagMap.get(key);
        return t instanceof NBTTagCompound ? (NBTTagCompound) t : new NBTTagCompound();
    }

    public void func_74768_a(String key, int v) { tagMap.put(key, new NBTTagInt(v)); }
    public void func_74772_a(String key, long v) { tagMap.put(key, new NBTTagLong(v)); }
    public void func_74757_a(String key, boolean v) { tagMap.put(key, new NBTTagByte((byte) (v ? 1 : 0))); }
    public void func_74774_a(String key, byte v) { tagMap.put(key, new NBTTagByte(v)); }
    public byte func_74771_c(String key) { return number(key).byteValue(); }

    public void func_74778_a(String key, String v) { tagMap.put(key, new NBTTagString(v)); }
    public String func_74779_i(String key) { NBTBase t = tagMap.get(key); return t instanceof NBTTagString ? ((NBTTagString) t).data : ""; }

    public int func_74762_e(String key) { return number(key).intValue(); }
    public long func_74763_f(String key) { return number(key).longValue(); }
    public boolean func_74767_n(String key) { return number(key).byteValue() != 0; }

    private Number number(String key) {
        NBTBase t = tagMap.get(key);
        if (t instanceof NBTTagInt) return ((NBTTagInt) t).data;
        if (t instanceof NBTTagLong) return ((NBTTagLong) t).data;
        if (t instanceof NBTTagByte) return ((NBTTagByte) t).data;
        // Short, float and double tags read as 0 here, where Minecraft converts any numeric tag.
        return 0;
    }

    @Override public NBTBase copy() {
        NBTTagCompound c = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> e : tagMap.entrySet()) c.tagMap.put(e.getKey(), e.getValue().copy());
        return c;
    }

    /**
     * Prints key=value pairs in insertion order, unlike Minecraft's key:value form.
     */
    @Override public String toString() { return tagMap.toString(); }
}
