// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.RenderHelper (plain replacement: switches GL lighting).
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class RenderHelper {
    /** Item lighting for GUI drawing. */
    public static void func_74520_c() { GL11.glEnable(GL11.GL_LIGHTING); }
    /** Lighting off. */
    public static void func_74518_a() { GL11.glDisable(GL11.GL_LIGHTING); }
}
