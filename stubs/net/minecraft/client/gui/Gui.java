// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.Gui (plain replacement: base of screens and overlays).
package net.minecraft.client.gui;

public class Gui {
}
