// Stand-in for Minecraft 1.7.10's net.minecraft.util.RegistryNamespaced (plain working replacement: name <-> object).
package net.minecraft.util;

import java.util.IdentityHashMap;
import java.util.Map;

public class RegistryNamespaced {
    private final Map<Object, String> names = new IdentityHashMap<Object, String>();

    public void register(String name, Object value) { names.put(value, name); }
    /** The registered name of the object, or null. */
    public String func_148750_c(Object value) { return names.get(value); }
    /** Stand-in only: the object registered under name, or null. */
    public Object byName(String name) {
        for (Map.Entry<Object, String> e : names.entrySet()) if (e.getValue().equals(name)) return e.getKey();
        return null;
    }
}
