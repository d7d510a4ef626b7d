// Stand-in for Minecraft 1.7.10's net.minecraft.util.ResourceLocation (plain working replacement).
package net.minecraft.util;

public class ResourceLocation {
    private final String domain, path;
    /**
     * A null or empty domain is not replaced by minecraft here, as Minecraft does, and null
     * throws.
     */
    public ResourceLocation(String domain, String path) { this.domain = domain.toLowerCase(); this.path = path; }
    public ResourceLocation(String location) {
        int i = location.indexOf(':');
        this.domain = i < 0 ? "minecraft" : location.substring(0, i).toLowerCase();
        this.path = i < 0 ? location : location.substring(i + 1);
    }
    public String func_110624_b() { return domain; }
    public String func_110623_a() { return path; }
    @Override public String toString() { return domain + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation && toString().equals(o.toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
}
