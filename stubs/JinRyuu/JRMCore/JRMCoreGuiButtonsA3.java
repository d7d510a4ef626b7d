// Stand-in for JinRyuu's JRMCore JRMCoreGuiButtonsA3 (small working replacement: the attribute screen's "+" button).
package JinRyuu.JRMCore;

import net.minecraft.client.gui.GuiButton;

public class JRMCoreGuiButtonsA3 extends GuiButton {
    /** The only constructor: (id, x, y, width, height, enabled). */
    public JRMCoreGuiButtonsA3(int id, int x, int y, int width, int height, boolean enabled) {
        super(id, x, y, width, height, "+");
        field_146124_l = enabled;
    }
}
