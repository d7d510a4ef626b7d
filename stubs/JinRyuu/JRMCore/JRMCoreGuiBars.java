// Stand-in for JinRyuu's JRMCore JRMCoreGuiBars (small working replacement: JRMCore's own HUD bars).
package JinRyuu.JRMCore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.ResourceLocation;

/** Draws the local player's bars from JRMCoreH's client copies, each a textured quad filled to value / max at (4, y). */
public class JRMCoreGuiBars {
    public static final ResourceLocation BARS = new ResourceLocation("jinryuujrmcore", "textures/gui/bars.png");

    /** Ki energy bar. */
    public void renderKiBar(int y) { bar(y, 0, JRMCoreH.curEnergy, JRMCoreH.maxEnergy); }

    /** Naruto C chakra bar at the side. */
    public void renderEnSideBarNC(int y) { bar(y, 8, JRMCoreH.curEnergy, JRMCoreH.maxEnergy); }

    /** Release gauge (curRelease of 100), below the bars. */
    public void renderCG() { bar(14, 16, JRMCoreH.curRelease, 100); }

    private static void bar(int y, int v, int value, int max) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(BARS);
        double w = max <= 0 ? 0 : 100.0 * Math.max(0, Math.min(value, max)) / max;
        Tessellator t = Tessellator.field_78398_a;
        t.func_78382_b();
        t.func_78374_a(4, y + 8, 0, 0, (v + 8) / 64.0);
        t.func_78374_a(4 + w, y + 8, 0, w / 256.0, (v + 8) / 64.0);
        t.func_78374_a(4 + w, y, 0, w / 256.0, v / 64.0);
        t.func_78374_a(4, y, 0, 0, v / 64.0);
        t.func_78381_a();
    }
}
