// Stand-in for Minecraft 1.7.10's net.minecraft.util.MathHelper (plain working replacement).
package net.minecraft.util;

public class MathHelper {
    public static float func_76126_a(float v) { return (float) Math.sin(v); }
    public static float func_76129_c(float v) { return (float) Math.sqrt(v); }
}
