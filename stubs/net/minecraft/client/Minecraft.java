// Stand-in for Minecraft 1.7.10's net.minecraft.client.Minecraft (plain replacement: the client the host sets up; no window, no loop).
package net.minecraft.client;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.world.World;

public class Minecraft {
    private static Minecraft instance;
    /** thePlayer */
    public EntityClientPlayerMP field_71439_g;
    /** theWorld */
    public World field_71441_e;
    /** currentScreen */
    public GuiScreen field_71462_r;
    /** gameSettings */
    public GameSettings field_71474_y = new GameSettings();
    /** displayWidth, displayHeight */
    public int field_71443_c = 854, field_71440_d = 480;
    private final TextureManager textureManager = new TextureManager();

    /** The host creates the one client; it becomes the instance func_71410_x returns. */
    public Minecraft() { instance = this; }

    /** getMinecraft */
    public static Minecraft func_71410_x() { return instance; }

    /** getSystemTime, in milliseconds: LWJGL's timer, which on Linux and macOS is the epoch clock */
    public static long func_71386_F() { return System.currentTimeMillis(); }

    /** getTextureManager */
    public TextureManager func_110434_K() { return textureManager; }
}
