// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.GuiScreen (plain replacement: holds its buttons).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiScreen extends Gui {
    /** buttonList (declared here: it is read by reflection on GuiScreen itself). */
    protected List<GuiButton> field_146292_n = new ArrayList<GuiButton>();
}
