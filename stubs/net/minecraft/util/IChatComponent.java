// Stand-in for Minecraft 1.7.10's net.minecraft.util.IChatComponent (plain working replacement).
package net.minecraft.util;

public interface IChatComponent {
    /** Plain text. */
    String func_150260_c();
    /** Text with its formatting codes. */
    String func_150254_d();
}
