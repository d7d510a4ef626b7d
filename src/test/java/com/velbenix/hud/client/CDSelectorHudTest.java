/*
 * Tests the selector HUD in a single-player client started through the launch runner. It feeds
 * key, wheel, click, frame and tick lines to the example and reads back the client and server
 * copies of the Destination player state, the textures bound during a frame, and the text drawn.
 * Before each test, every Destination default is restored on both copies, the player's inventory
 * is emptied and Control, Alt and Shift are released, so each test starts with no modifier held.
 * The selected mode is read as a mode icon after the mode frame texture, and the two jutsu banks
 * as the first and second strings drawn.
 */
package com.velbenix.hud.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velbenix.core.LaunchRunner;
import example.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import narutodestination.Mathioks.ExtendedPlayer;
import narutodestination.Mathioks.Final.JutsuItem;
import net.minecraft.client.Minecraft;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/** The selector HUD at the client start (single player, through the coremod), driven by the example's input lines. */
@RunWith(LaunchRunner.class)
public class CDSelectorHudTest {
    static Start start;
    /**
     * The same player's Destination state as seen by the client and by the integrated server; mode
     * choices change the client copy, and jutsu use is checked on the server copy.
     */
    static ExtendedPlayer client, server;

    @BeforeClass public static void boot() throws Exception {
        start = Start.boot("client");
        client = ExtendedPlayer.get(Minecraft.func_71410_x().field_71439_g);
        server = ExtendedPlayer.get(start.player);
    }

    @Before public void fresh() {
        // Both copies are reset, so a mode or value unlocked in one test cannot change the list of
        // choices in the next.
        for (String k : ExtendedPlayer.DEFAULTS.keySet()) { client.set(k, ExtendedPlayer.DEFAULTS.get(k)); server.set(k, ExtendedPlayer.DEFAULTS.get(k)); }
        Arrays.fill(start.player.field_71071_by.field_70462_a, null);
        // Releasing the modifiers matters because a held key would make the next wheel step select
        // a mode or a jutsu.
        in("key LCONTROL up", "key LMENU up", "key LSHIFT up");
    }

    static void in(String... lines) { for (String l : lines) start.input(l); }

    static JutsuItem jutsu(String name, int cooldownTicks) {
        JutsuItem j = new JutsuItem(name, "", 10, 1, 0, 0);
        // The cooldown is set after construction; 200 ticks are drawn as 10s, at 20 ticks per
        // second.
        j.cooldownTicks = cooldownTicks;
        return j;
    }

    /**
     * One stack per item is added in argument order, and that slot order decides how the jutsu
     * banks are ordered and split.
     */
    static void carry(Item... items) { for (Item i : items) start.player.field_71071_by.func_70441_a(new ItemStack(i)); }

    /** Runs `frame`; returns the text drawn, and the textures bound from the mode frame on into `overlay`. */
    static List<String> frame(List<String> overlay) {
        List<ResourceLocation> bound = Minecraft.func_71410_x().func_110434_K().bound;
        bound.clear();
        in("frame");
        boolean on = false;
        // The |= latches on at the first mode frame texture, so that texture and every one bound
        // after it in this frame are collected, and anything bound earlier is skipped.
        for (ResourceLocation r : bound) if (on |= r.toString().endsWith("selector_modes_destination.png")) overlay.add(r.toString());
        return new ArrayList<String>(RenderManager.field_78727_a.func_78716_a().drawn);
    }

    static String selectedMode() {
        List<String> overlay = new ArrayList<String>();
        frame(overlay);
        // The third collected texture is the middle of the three mode icons, and its file name is
        // taken as the selected mode.
        return overlay.get(2).replaceAll(".*/", "");
    }

    /**
     * The first string drawn is the jutsu shown in the left bank.
     */
    static String leftJutsu() { return frame(new ArrayList<String>()).get(0); }

    @Test public void ctrlWheelChoosesAnUnlockedModeAndCtrlRightClickSwitchesItOnAndOff() {
        client.set("sharinganSize", 3);
        client.set("jougan", 1);
        in("key LCONTROL down");
        String before = selectedMode();
        in("wheel -120");
        String chosen = selectedMode();
        // One wheel step with Control held moves the choice between the two unlocked modes.
        assertNotEquals(before, chosen);
        String active = chosen.equals("jougan.png") ? "jouganActive" : "sharinganActive";
        in("click right");
        assertEquals(1, client.get(active));
        in("click right");
        assertEquals(0, client.get(active));
        assertTrue(CDDestinationModifierBridge.isKeyDown(Keyboard.KEY_LCONTROL)); // cleared: the held key reads again
    }

    @Test public void altWheelAndRightClickMakeTheServerUseTheChosenJutsuAndTheFrameShowsItsCooldown() {
        JutsuItem katon = jutsu("katon", 200), suiton = jutsu("suiton", 0);
        carry(katon, suiton);
        in("key LMENU down", "wheel -120", "click right");
        // The use is only queued by the client, so server chakra stays at 100 until the server
        // ticks.
        assertEquals(100, server.getCurrentChakra()); // queued until the server ticks
        in("tick");
        assertEquals(90, server.getCurrentChakra());
        assertTrue(katon.cooldownEndMillis.containsKey("Player"));
        // The frame shows the left jutsu, katon's remaining 10s cooldown, then the right jutsu.
        assertEquals(Arrays.asList("item.katon.name", "10s", "item.suiton.name"), frame(new ArrayList<String>()));
    }

    @Test public void overlayDrawsTheModeFrameItsIconsAndBothJutsuFrames() {
        client.set("ketsuryugan", 1);
        carry(jutsu("a", 0), jutsu("b", 0));
        List<String> overlay = new ArrayList<String>();
        assertEquals(Arrays.asList("item.a.name", "item.b.name"), frame(overlay));
        String icon = "tm:textures/GUI/InfoCard/modes/ketsuryugan.png", hud = "velbenix:textures/gui/hud/";
        // Ketsuryugan is the only mode unlocked, so all three icon slots show it; they are drawn
        // between the mode frame and the two jutsu frames.
        assertEquals(Arrays.asList(hud + "selector_modes_destination.png", icon, icon, icon,
                hud + "selector_jutsus_left.png", hud + "selector_jutsus_right.png"), overlay);
    }

    @Test public void clientTickPollsTheWheelOnlyWhileAModifierIsHeld() {
        carry(jutsu("a", 0), jutsu("b", 0), jutsu("c", 0), jutsu("d", 0));
        Mouse.scroll(-120);
        in("tick");
        // Without a held modifier, the tick leaves the wheel delta unread.
        assertEquals(-120, Mouse.getDWheel());
        in("key LMENU down");
        String before = leftJutsu();
        Mouse.scroll(-120);
        in("tick");
        // With Alt held, the tick consumes the delta and steps the left bank.
        assertEquals(0, Mouse.getDWheel());
        assertNotEquals(before, leftJutsu());
    }

    @Test public void onlyUnlockedModesAreListedInTheirOrder() {
        for (String k : new String[] { "byakugan", "curseSeal", "ketsuryugan", "sageMode", "karmaSealType", "truthseekingOrbs",
                "eightGatesUnlocked", "bijuuKind", "bijuuUnlock" }) client.set(k, 1);
        in("key LCONTROL down");
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < 7; i++) { in("wheel -120"); seen.add(selectedMode()); }
        String order = "byakugan.png,curseseal.png,ketsuryugan.png,sagemode.png,karma.png,truthseeking.png,eightgates.png,";
        // The seen sequence must appear as a consecutive run in the order repeated twice, so it
        // may start anywhere and wrap around.
        assertTrue(seen.toString(), (order + order).contains(String.join(",", seen) + ","));
    }

    @Test public void activeStagedModesStepUpThenSwitchOffAtTheirFinalStage() {
        client.set("sharinganSize", 6);
        in("key LCONTROL down");
        while (!selectedMode().equals("sharingan.png")) in("wheel -120");
        List<Integer> stages = new ArrayList<Integer>();
        for (int i = 0; i < 4; i++) { in("click right"); stages.add(client.getSharinganActive()); }
        // Each right click raises the active stage, and a click at the last stage switches the
        // mode off.
        assertEquals(Arrays.asList(1, 2, 3, 0), stages);

        client.set("sharinganSize", 0);
        client.set("eightGatesUnlocked", 2);
        stages.clear();
        // With sharingan locked again, the same clicks now step eight gates without any wheel
        // step, up to its unlocked stage of 2 and then off.
        for (int i = 0; i < 3; i++) { in("click right"); stages.add(client.getEightGatesStage()); }
        assertEquals(Arrays.asList(1, 2, 0), stages);
        assertFalse(Minecraft.func_71410_x().field_71439_g.func_70093_af());
    }

    @Test public void jutsuBanksSplitTheDistinctJutsuItemsInSlotOrderFirstHalfRoundedUp() {
        JutsuItem a = jutsu("a", 0);
        // The duplicate a and the plain item are skipped, leaving 5 distinct jutsu; the left bank
        // takes 3 (5/2 rounded up) and the right bank takes 2.
        carry(a, new Item(), jutsu("b", 0), a, jutsu("c", 0), jutsu("d", 0), jutsu("e", 0));
        LinkedHashSet<String> left = new LinkedHashSet<String>(), right = new LinkedHashSet<String>();
        in("key LMENU down");
        for (int i = 0; i < 4; i++) { in("wheel -120"); left.add(leftJutsu()); }
        in("key LMENU up", "key LSHIFT down");
        for (int i = 0; i < 3; i++) { in("wheel 120"); right.add(frame(new ArrayList<String>()).get(1)); }
        // LinkedHashSet equality ignores order, so only which jutsu each bank showed is checked,
        // not the order they came in.
        assertEquals(new LinkedHashSet<String>(Arrays.asList("item.a.name", "item.b.name", "item.c.name")), left);
        assertEquals(new LinkedHashSet<String>(Arrays.asList("item.d.name", "item.e.name")), right);
    }

    @Test public void cooldownIsReadFromLiveStateFirstThenFromTheNotedUse() {
        ItemStack stack = new ItemStack(jutsu("x", 0));
        NBTTagCompound tag = new NBTTagCompound();
        stack.func_77982_d(tag);
        tag.func_74768_a("Cooldown", 400);
        // A configured length of 400 ticks alone shows nothing; only a noted use starts it, giving
        // 400 / 20 = 20 seconds.
        assertEquals(0, CDJutsuCooldownBridge.getRemainingSeconds(stack, 0), 0);
        CDJutsuCooldownBridge.noteUse(stack, 0);
        assertEquals(20, CDJutsuCooldownBridge.getRemainingSeconds(stack, 0), 0.5);
        tag.func_74768_a("CooldownRemaining", 60);
        // A live remaining count takes precedence over the noted use: 60 ticks show as 3 seconds.
        assertEquals(3, CDJutsuCooldownBridge.getRemainingSeconds(stack, 0), 0.01);
        tag.func_74768_a("CooldownRemaining", 0);
        tag.func_74772_a("CooldownEnd", System.currentTimeMillis() + 5000);
        // With no remaining ticks, an end time in milliseconds 5 s ahead gives 5 seconds.
        assertEquals(5, CDJutsuCooldownBridge.getRemainingSeconds(stack, 0), 0.5);
        ItemStack plain = new ItemStack(jutsu("y", 0));
        CDJutsuCooldownBridge.noteUse(plain, 0);
        // A stack with no configured length shows 0 even after a noted use.
        assertEquals(0, CDJutsuCooldownBridge.getRemainingSeconds(plain, 0), 0);
        // With no configured length a last use leaves nothing to show, and a tick end long past is over.
        plain.func_77982_d(tag = new NBTTagCompound());
        tag.func_74772_a("CooldownLastUse", System.currentTimeMillis() - 1000);
        assertEquals(0, CDJutsuCooldownBridge.getRemainingSeconds(plain, 0), 0);
        for (int i = 0; i < 200; i++) Minecraft.func_71410_x().field_71441_e.advanceTime();
        plain.func_77982_d(tag = new NBTTagCompound());
        // After the world has advanced 200 ticks, an end at tick 100 is in the past, so nothing
        // remains.
        tag.func_74768_a("CooldownEnd", 100);
        assertEquals(0, CDJutsuCooldownBridge.getRemainingSeconds(plain, 0), 0);
    }
}
