// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiButton (plain replacement: id and enabled flag; nothing is drawn).
package net.minecraft.client.gui;

public class GuiButton extends Gui {
    public int field_146127_k;
    public boolean field_146124_l = true;

    public GuiButton(int id, int x, int y, int width, int height, String label) {
        field_146127_k = id;
    }
}
