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

    /** The attribute screen (10) holds the six "+" buttons 110..115 (STR..SPI), enabled when the attribute may be
     *  upgraded, its TP cost is paid and it is below the attribute maximum. */
    public JRMCoreGuiScreen(int guiID) {
        this.guiID = guiID;
        if (guiID == 10) for (int i = 0; i < 6; i++)
            field_146292_n.add(new JRMCoreGuiButtonsA3(110 + i, 10, 20 + 12 * i, 10, 10,
                    CanUpgrade[i] && JRMCoreH.curTP >= cost && JRMCoreH.PlyrAttrbts[i] < JRMCoreConfig.tmx));
    }
}
