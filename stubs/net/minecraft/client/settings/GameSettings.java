// Stand-in for Minecraft 1.7.10's net.minecraft.client.settings.GameSettings (plain replacement).
package net.minecraft.client.settings;

public class GameSettings {
    /** hideGUI */
    public boolean field_74319_N;
}
