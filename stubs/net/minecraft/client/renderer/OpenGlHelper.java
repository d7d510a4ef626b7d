// Stand-in for Minecraft 1.7.10's net.minecraft.client.renderer.OpenGlHelper (plain replacement: keeps the texture unit and lightmap state).
package net.minecraft.client.renderer;

public class OpenGlHelper {
    public static int field_77478_a = 0x84C0;
    public static int field_77476_b = 0x84C1;
    public static float lastBrightnessX, lastBrightnessY;
    /** Stand-in only: the active texture unit. */
    public static int activeTexture = field_77478_a;

    public static void func_77473_a(int unit) { activeTexture = unit; }

    public static void func_77475_a(int unit, float x, float y) {
        if (unit == field_77476_b) { lastBrightnessX = x; lastBrightnessY = y; }
    }
}
