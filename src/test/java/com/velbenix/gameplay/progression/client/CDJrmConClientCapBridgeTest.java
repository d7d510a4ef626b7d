package com.velbenix.gameplay.progression.client;

import static com.velbenix.gameplay.progression.client.CDJrmConClientCapBridge.filterAttributeButtonEnabled;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import JinRyuu.JRMCore.JRMCoreConfig;
import JinRyuu.JRMCore.JRMCoreGuiScreen;
import JinRyuu.JRMCore.JRMCoreH;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class CDJrmConClientCapBridgeTest {
    @Before
    public void clientCopies() {
        JRMCoreConfig.tmx = 1000;
        JRMCoreH.PlyrAttrbts = new int[] { 1000, 500, 1000, 0, 0, 0 };
        JRMCoreH.PlyrSkills = new String[] { "CC1", "MN5" };
        JRMCoreH.curTP = 100;
        JRMCoreH.clientStatusEff = "";
        JRMCoreGuiScreen.cost = 10;
        Arrays.fill(JRMCoreGuiScreen.CanUpgrade, true);
    }

    @Test
    public void otherAttributesAndOtherButtonsKeepTheNativeCap() {
        assertFalse(filterAttributeButtonEnabled(true, 110));
        assertTrue(filterAttributeButtonEnabled(true, 111));
        assertFalse(filterAttributeButtonEnabled(false, 111));
        assertFalse(filterAttributeButtonEnabled(false, 116));
        JRMCoreH.PlyrAttrbts[2] = 999;
        assertFalse(filterAttributeButtonEnabled(false, 112));
    }

    @Test
    public void conPassesTheCapByTenThousandOnlyWithMedicalMaxedAndTheNativeConditions() {
        assertTrue(filterAttributeButtonEnabled(false, 112));
        JRMCoreH.PlyrAttrbts[2] = 11000;
        assertFalse(filterAttributeButtonEnabled(true, 112));
        JRMCoreH.PlyrAttrbts[2] = 10999;
        assertTrue(filterAttributeButtonEnabled(false, 112));
        JRMCoreH.PlyrSkills = new String[] { "MN4" };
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
