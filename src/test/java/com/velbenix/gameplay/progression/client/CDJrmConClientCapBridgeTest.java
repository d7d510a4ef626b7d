/*
 * Checks the client filter that decides whether each JRM attribute upgrade button is enabled, both
 * through the per-frame hook on an open attribute screen and by calling the filter directly.
 * Before each test, the client's static copies of the cap config, attributes, skills, training
 * points, status effects, upgrade cost and upgrade flags are reset. So each test starts with STR
 * 1000, DEX 500 and CON 1000, with MN5, 100 points and a cost of 10.
 */
package com.velbenix.gameplay.progression.client;

import static com.velbenix.gameplay.progression.client.CDJrmConClientCapBridge.filterAttributeButtonEnabled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreGuiScreen;
import JinRyuu.JRMCore.JRMCoreH;
import example.Start;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CDJrmConClientCapBridgeTest {
    static Start start;

    @BeforeClass public static void boot() throws Exception { start = Start.boot("client"); }

    @Before
    public void clientCopies() {
        // These are shared statics, and the direct test changes them, so they must be rebuilt
        // before every test.
        JRMCoreConfig.tmx = 1000;
        JRMCoreH.PlyrAttrbts = new int[] { 1000, 500, 1000, 0, 0, 0 };
        JRMCoreH.PlyrSkills = new String[] { "CC1", "MN5" };
        JRMCoreH.curTP = 100;
        JRMCoreH.clientStatusEff = "";
        JRMCoreGuiScreen.cost = 10;
        Arrays.fill(JRMCoreGuiScreen.CanUpgrade, true);
    }

    @Test
    public void whileTheAttributeScreenIsOpenEachFrameFiltersItsButtons() throws Exception {
        Minecraft mc = Minecraft.func_71410_x();
        GuiScreen screen = mc.field_71462_r = new JRMCoreGuiScreen(10);
        try {
            // Before any frame runs, CON (the third button) still shows its native disabled state.
            assertEquals("[false, true, false, true, true, true]", enabled(screen));
            // A single frame with the screen open runs the filter, which enables CON because MN5
            // allows it past the 1000 cap.
            start.input("frame");
            assertEquals("[false, true, true, true, true, true]", enabled(screen));
            JRMCoreH.PlyrSkills = new String[] { "MN4" };
            // With MN4, a new screen gets the buttons of a fresh attribute screen, and the next
            // frame disables CON again.
            screen = mc.field_71462_r = new JRMCoreGuiScreen(9);
            buttons(screen).addAll(buttons(new JRMCoreGuiScreen(10)));
            start.input("frame");
            assertEquals("[false, true, false, true, true, true]", enabled(screen));
        } finally {
            // Cleared in finally so that no open screen leaks into later tests, even when an
            // assertion fails.
            mc.field_71462_r = null;
        }
    }

    @SuppressWarnings("unchecked")
    static List<GuiButton> buttons(GuiScreen screen) throws Exception {
        Field f = GuiScreen.class.getDeclaredField("field_146292_n");
        // The button list is read through reflection; setAccessible lets the test read it whatever
        // the field's access is.
        f.setAccessible(true);
        return (List<GuiButton>) f.get(screen);
    }

    static String enabled(GuiScreen screen) throws Exception {
        List<Boolean> out = new ArrayList<Boolean>();
        // Each button's enabled flag is collected in list order, so the string shows the buttons
        // one per position, CON in third place.
        for (GuiButton b : buttons(screen)) out.add(b.field_146124_l);
        return out.toString();
    }

    @Test
    public void conPassesTheCapByTenThousandOnlyWithMedicalMaxedAndTheNativeConditionsOtherButtonsKeepTheirs() {
        // STR (110) sits at the 1000 cap, so it is disabled even when natively enabled, while DEX
        // at 500 (111) stays enabled.
        assertFalse(filterAttributeButtonEnabled(true, 110));
        assertTrue(filterAttributeButtonEnabled(true, 111));
        assertFalse(filterAttributeButtonEnabled(false, 111));
        // Button 116 is not among the capped buttons, so its native false is kept.
        assertFalse(filterAttributeButtonEnabled(false, 116));
        JRMCoreH.PlyrAttrbts[2] = 999;
        // CON below the cap keeps its native state: 999 with false stays false; the cap bridge
        // applies only once CON has reached 1000.
        assertFalse(filterAttributeButtonEnabled(false, 112));
        JRMCoreH.PlyrAttrbts[2] = 1000;
        assertTrue(filterAttributeButtonEnabled(false, 112));
        JRMCoreH.PlyrAttrbts[2] = 11000;
        // With the medical bonus the cap is 1000 + 10000 = 11000, so 11000 disables CON and 10999
        // still enables it.
        assertFalse(filterAttributeButtonEnabled(true, 112));
        JRMCoreH.PlyrAttrbts[2] = 10999;
        assertTrue(filterAttributeButtonEnabled(false, 112));
        JRMCoreH.PlyrSkills = new String[] { "MN4" };
        // Each remaining case breaks one condition and disables CON: medical short of 5, a status
        // effect of "11", points below the cost of 10, or the native upgrade flag cleared.
        assertFalse(filterAttributeButtonEnabled(true, 112));
        JRMCoreH.PlyrSkills = new String[] { "MN5" };
        JRMCoreH.clientStatusEff = "11";
        assertFalse(filterAttributeButtonEnabled(true, 112));
        JRMCoreH.clientStatusEff = "";
        JRMCoreH.curTP = 9;
        assertFalse(filterAttributeButtonEnabled(true, 112));
        JRMCoreH.curTP = 10;
        JRMCoreGuiScreen.CanUpgrade[2] = false;
        assertFalse(filterAttributeButtonEnabled(true, 112));
    }
}
