// Stand-in for JinRyuu's JRMCore JRMCoreGuiScreen (small working replacement).
package JinRyuu.JRMCore;

import net.minecraft.client.gui.GuiScreen;

public class JRMCoreGuiScreen extends GuiScreen {
    /** Which JRM screen is open; 10 is the attribute screen. */
    public int guiID;
    /** Per attribute (STR..SPI): whether the player may upgrade it now. */
    public static boolean[] CanUpgrade = new boolean[6];
    /** TP cost of the next attribute upgrade shown on the screen. */
    public static int cost;

    public JRMCoreGuiScreen(int guiID) { this.guiID = guiID; }
}
