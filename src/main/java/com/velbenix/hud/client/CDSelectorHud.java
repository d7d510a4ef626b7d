/*
 * Draws a mode column on the right edge and two jutsu bars at the bottom of the in-game overlay,
 * and turns modifier-held wheel and right-click input into selection changes or actions. Mouse
 * events and a per-tick poll both feed cycleMode and cycleJutsu, which move three shared index
 * fields. Drawing and activation re-read the same filtered lists and wrap those indices into range
 * each time, so the indices never need resetting when a list shrinks. Mode unlocks and state are
 * read by reflection from the Naruto Destination player data, and a mode is triggered by invoking
 * one of its key consumers while CDDestinationModifierBridge holds a stage value. A jutsu is used
 * by sending its main-inventory slot through CDSelectorNetwork and noting it in
 * CDJutsuCooldownBridge, which also supplies the cooldown shown under the selected icon.
 */
package com.velbenix.hud.client;

import com.velbenix.hud.CDSelectorNetwork;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderItem;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Client selector HUD for Naruto Destination modes and jutsu items.
 *
 * Controls:
 *   - Left Ctrl + mouse wheel: choose mode/eye/form. Left Ctrl + right click: use/activate selected mode.
 *   - Left Alt + mouse wheel: choose from the first half of the jutsu items. Left Alt + right click: use selected item.
 *   - Left Shift + mouse wheel: choose from the second half of the jutsu items. Left Shift + right click: use selected item.
 *
 * Modes are triggered by reflectively calling the destination key consumers; jutsu use
 * is requested from the server by inventory slot.
 */
public final class CDSelectorHud extends Gui {

    /**
     * Single shared instance; the private constructor keeps the selection state in one object, so
     * the event handlers and the drawing code all read the same indices.
     */
    public static final CDSelectorHud INSTANCE = new CDSelectorHud();

    /**
     * Captured once at class load and reused by every handler; the null checks throughout go
     * through its fields such as field_71439_g and field_71462_r.
     */
    private static final Minecraft MC = Minecraft.func_71410_x();
    private static final RenderItem ITEM_RENDERER = new RenderItem();

    private static final ResourceLocation MODE_FRAME =
            new ResourceLocation("velbenix", "textures/gui/hud/selector_modes_destination.png");
    private static final ResourceLocation LEFT_FRAME =
            new ResourceLocation("velbenix", "textures/gui/hud/selector_jutsus_left.png");
    private static final ResourceLocation RIGHT_FRAME =
            new ResourceLocation("velbenix", "textures/gui/hud/selector_jutsus_right.png");

    /**
     * Pixel sizes of the frame textures; each is multiplied by the configured scale to get the
     * on-screen size, so the aspect ratio of the source image is kept.
     */
    private static final int MODE_W = 1050;
    private static final int MODE_H = 1394;

    private static final int LEFT_W = 1384;
    private static final int LEFT_H = 506;

    private static final int RIGHT_W = 1413;
    private static final int RIGHT_H = 503;

    /**
     * Direction codes passed to cycleMode, which turns a positive value into a step of -1, so
     * wheel-up moves the highlight to the previous list entry.
     */
    private static final int MODE_SCROLL_UP = 1;
    private static final int MODE_SCROLL_DOWN = -1;

    /**
     * Indices into the filtered lists from getAvailableModes and getJutsuBank, not into MODES or
     * the inventory; when an unlock or an item changes, the same number may land on a different
     * entry, and wrap keeps it in range.
     */
    private int selectedMode = 0;
    private int selectedLeftJutsu = 0;
    private int selectedRightJutsu = 0;

    /**
     * Set on the first failure and never cleared, so each kind of mode or jutsu error prints only
     * one stack trace for the life of this instance.
     */
    private boolean loggedModeInvokeError = false;
    private boolean loggedJutsuInvokeError = false;

    private CDSelectorHud() {
    }

    /**
     * Runs before lower-priority listeners, so cancelling a consumed wheel or click keeps handlers
     * that skip canceled events from also acting on it. Left Ctrl is checked first, then Left Alt,
     * then Left Shift, so holding several modifiers applies only the first match. Nothing happens
     * while field_71462_r is set or when field_71439_g or field_71441_e is missing.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMouse(MouseEvent event) {
        if (event == null || MC == null || MC.field_71439_g == null || MC.field_71441_e == null || MC.field_71462_r != null) {
            return;
        }

        boolean ctrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
        boolean leftAlt = Keyboard.isKeyDown(Keyboard.KEY_LMENU);
        boolean leftShift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);

        // The event's dwheel is preferred; when it is zero the current LWJGL event delta is tried,
        // and any failure there counts as no scroll.
        int wheel = event.dwheel;
        if (wheel == 0) {
            try {
                wheel = Mouse.getEventDWheel();
            } catch (Throwable ignored) {
                wheel = 0;
            }
        }

        if (wheel != 0) {
            // Consume the accumulated raw wheel delta so the tick fallback does not scroll again.
            drainRawWheel();
            if (ctrl) {
                cycleMode(wheel > 0 ? MODE_SCROLL_UP : MODE_SCROLL_DOWN);
                event.setCanceled(true);
                return;
            }
            if (leftAlt) {
                // For the jutsu banks wheel-up gives delta -1, e.g. selection 2 of 4 moves to 1,
                // and from 0 it wraps to 3.
                cycleJutsu(true, wheel > 0 ? -1 : 1);
                event.setCanceled(true);
                return;
            }
            if (leftShift) {
                cycleJutsu(false, wheel > 0 ? -1 : 1);
                event.setCanceled(true);
                return;
            }
        }

        // Button 1 with buttonstate true is the right-button press; the release event falls
        // through with no action, so one click fires once.
        if (event.button == 1 && event.buttonstate) {
            if (ctrl) {
                activateSelectedMode(2);
                event.setCanceled(true);
                return;
            }
            if (leftAlt) {
                activateSelectedJutsu(true);
                event.setCanceled(true);
                return;
            }
            if (leftShift) {
                activateSelectedJutsu(false);
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * LWJGL's getDWheel returns the delta accumulated since its previous call, so calling it here
     * resets that total; errors are swallowed because a failed drain only risks a repeated scroll.
     */
    private void drainRawWheel() {
        try {
            Mouse.getDWheel();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Second path for wheel input, reading the accumulated delta only at the END phase and only
     * while a modifier is held. A delta already handled by onMouse has been drained, so this sees
     * only scrolling that did not arrive there as a nonzero event. It never cancels anything and
     * does not handle clicks.
     */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Fallback wheel polling, once per client tick.
        if (event == null || event.phase != TickEvent.Phase.END || MC == null || MC.field_71439_g == null || MC.field_71441_e == null || MC.field_71462_r != null) {
            return;
        }
        boolean ctrl = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
        boolean leftAlt = Keyboard.isKeyDown(Keyboard.KEY_LMENU);
        boolean leftShift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
        // Without a modifier the accumulated delta is left untouched for other readers.
        if (!ctrl && !leftAlt && !leftShift) {
            return;
        }
        int wheel = 0;
        try {
            wheel = Mouse.getDWheel();
        } catch (Throwable ignored) {
            wheel = 0;
        }
        if (wheel == 0) {
            return;
        }
        if (ctrl) {
            cycleMode(wheel > 0 ? MODE_SCROLL_UP : MODE_SCROLL_DOWN);
        } else if (leftAlt) {
            cycleJutsu(true, wheel > 0 ? -1 : 1);
        } else if (leftShift) {
            cycleJutsu(false, wheel > 0 ? -1 : 1);
        }
    }

    /**
     * Draws after other overlay listeners and only for the ALL element, so the HUD is drawn once
     * per frame on top of the vanilla overlay; it is hidden when field_74319_N is set or
     * field_71462_r is not null.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onOverlayPost(RenderGameOverlayEvent.Post event) {
        if (event == null || event.type != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        if (MC == null || MC.field_71439_g == null || MC.field_71474_y.field_74319_N || MC.field_71462_r != null) {
            return;
        }

        // Positions are computed in scaled GUI units, so the layout follows the GUI scale setting
        // rather than raw window pixels.
        ScaledResolution res = new ScaledResolution(MC, MC.field_71443_c, MC.field_71440_d);
        int sw = res.func_78326_a();
        int sh = res.func_78328_b();

        drawModeSelector(sw, sh);
        drawJutsuSelector(true, sw, sh);
        drawJutsuSelector(false, sw, sh);
    }

    /**
     * An empty list resets the index to 0 so the next unlock starts at the first entry. Example
     * with three modes: selectedMode 0 and direction 1 gives wrap(-1, 3) = 2.
     */
    private void cycleMode(int direction) {
        List<ModeEntry> modes = getAvailableModes();
        if (modes.isEmpty()) {
            selectedMode = 0;
            return;
        }
        // Wheel-up visually advances the highlighted mode toward the top entry.
        selectedMode = wrap(selectedMode + (direction > 0 ? -1 : 1), modes.size());
    }

    /**
     * The delta is added and wrapped against the current bank size, e.g. index 1 in a bank of 2
     * plus 1 becomes 0; each change is logged with its one-based position.
     */
    private void cycleJutsu(boolean left, int delta) {
        List<JutsuEntry> jutsus = getJutsuBank(left);
        if (jutsus.isEmpty()) {
            if (left) selectedLeftJutsu = 0;
            else selectedRightJutsu = 0;
            return;
        }
        if (left) {
            selectedLeftJutsu = wrap(selectedLeftJutsu + delta, jutsus.size());
            logJutsuSelection(true, jutsus, selectedLeftJutsu);
        } else {
            selectedRightJutsu = wrap(selectedRightJutsu + delta, jutsus.size());
            logJutsuSelection(false, jutsus, selectedRightJutsu);
        }
    }

    /**
     * Wraps the index again so a stale value cannot fall outside the list, then prints a line such
     * as "LEFT -> 2/3 | name" to standard output, with "?" when the display name cannot be read.
     */
    private void logJutsuSelection(boolean left, List<JutsuEntry> jutsus, int selected) {
        if (jutsus == null || jutsus.isEmpty()) {
            return;
        }
        int idx = wrap(selected, jutsus.size());
        JutsuEntry entry = jutsus.get(idx);
        String name = "?";
        try {
            if (entry != null && entry.stack != null) {
                name = entry.stack.func_82833_r();
            }
        } catch (Throwable ignored) {
            // Never let log formatting crash the HUD.
        }
        System.out.println("[VelbeNix] R10 Jutsu " + (left ? "LEFT" : "RIGHT") + " -> "
                + (idx + 1) + "/" + jutsus.size() + " | " + name);
    }

    /**
     * Decides what one Ctrl right-click does to the highlighted mode. Non-staged modes get a
     * single STAGE_UP call. Staged modes read player data first: Byakugan and Eight Gates have
     * their own rules, an inactive mode is started, a mode at its last manual stage is switched
     * off, and any other active mode is raised one stage.
     */
    private void activateSelectedMode(int ignoredModifierMode) {
        List<ModeEntry> modes = getAvailableModes();
        if (modes.isEmpty()) {
            return;
        }

        selectedMode = wrap(selectedMode, modes.size());
        ModeEntry mode = modes.get(selectedMode);

        if (!mode.staged) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            return;
        }

        // Player data is needed only on the staged path; if it cannot be read, the click does
        // nothing.
        Object data = getExtendedPlayer();
        if (data == null) {
            return;
        }

        if ("byakugan".equals(mode.unlockKey)) {
            advanceByakuganRightClick(data, mode);
            return;
        }

        if ("eightgates".equals(mode.unlockKey)) {
            // Unlocked gates are clamped to 0..8, so a reading of 10 counts as 8. Example: stage 3
            // with 3 unlocked closes the gates, stage 2 with 3 unlocked opens one more, and stage
            // 0 always sends STAGE_UP.
            int currentEightStage = invokeInt(data, "getEightGatesStage");
            int eightUnlocked = Math.min(8, Math.max(0, invokeInt(data, "getEightGatesUnlocked")));
            if (currentEightStage > 0 && eightUnlocked > 0 && currentEightStage >= eightUnlocked) {
                closeEightGates(mode);
                return;
            }
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            return;
        }

        if (!isModeCurrentlyActive(data, mode)) {
            activateBaseMode(data, mode);
            return;
        }

        if (isFinalManualStage(data, mode)) {
            deactivateMode(data, mode);
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
    }

    /**
     * Reports whether an active mode cannot go higher by stepping, using level-against-size rules
     * per key; any other key gives false, so those modes keep getting STAGE_UP. Sharingan: level 4
     * or more is final, level 3 is final when size is below 7, level 2 below 6 and level 1 below
     * 4, so level 2 with size 5 is final. Susanoo: level 40 is final, a size of 5 or more never
     * is, otherwise level at or above size is, e.g. 2 with size 2.
     */
    private boolean isFinalManualStage(Object data, ModeEntry mode) {
        if (data == null || mode == null || mode.unlockKey == null) {
            return false;
        }

        String key = mode.unlockKey;

        if ("sharingan".equals(key)) {
            int active = invokeInt(data, "getSharinganActive");
            int size = invokeInt(data, "getSharinganSize");

            if (active >= 4) return true;
            if (active == 3) return size < 7;
            if (active == 2) return size < 6;
            if (active == 1) return size < 4;
            return false;
        }

        if ("susanoo".equals(key)) {
            int active = invokeInt(data, "getSusanoActive");
            int size = Math.max(0, invokeInt(data, "getSusanoSize"));

            if (active == 40) return true;
            if (active <= 0) return false;
            if (size >= 5) return false;
            return active >= size;
        }

        if ("curseseal".equals(key)) {
            if (!invokeBool(data, "getCurseSealActive")) return false;

            int seal = invokeInt(data, "getCurseSeal");
            int size = Math.max(0, invokeInt(data, "getCurseSize"));
            // The seal value is folded into a stage 0..2 by (seal - 1) % 3, and that stage is
            // final once it reaches the size capped at 2. Example: seal 5 gives stage 1; with size
            // 3 the cap is 2, so it is not final, while with size 1 it is.
            int stage = seal <= 0 ? 0 : ((seal - 1) % 3);

            return stage >= Math.min(2, size);
        }

        return false;
    }

    /**
     * With Byakugan off a click sends STAGE_UP; while it is on, size 2 gets STAGE_DOWN and every
     * other size gets STAGE_UP, so the stage value held by the bridge is what differs between the
     * cases.
     */
    private void advanceByakuganRightClick(Object data, ModeEntry mode) {
        if (data == null || mode == null) {
            return;
        }

        boolean active = invokeBool(data, "getByakuganActive");
        int size = invokeInt(data, "getByakuganSize");

        if (!active) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            return;
        }

        if (size == 2) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
    }

    private void stageSelectedModeUp() {
        List<ModeEntry> modes = getAvailableModes();
        if (modes.isEmpty()) return;

        selectedMode = wrap(selectedMode, modes.size());
        ModeEntry mode = modes.get(selectedMode);
        if (!mode.staged) return;

        Object data = getExtendedPlayer();
        if (data == null) return;

        if (!isModeCurrentlyActive(data, mode)) {
            return;
        }

        if ("byakugan".equals(mode.unlockKey)) {
            int size = invokeInt(data, "getByakuganSize");
            if (size == 2 && invokeBool(data, "getByakuganActive")) {
                invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
            }
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
    }

    private void stageSelectedModeDown() {
        List<ModeEntry> modes = getAvailableModes();
        if (modes.isEmpty()) return;

        selectedMode = wrap(selectedMode, modes.size());
        ModeEntry mode = modes.get(selectedMode);
        if (!mode.staged) return;

        Object data = getExtendedPlayer();
        if (data == null) return;

        if (!isModeCurrentlyActive(data, mode)) {
            return;
        }

        if ("susanoo".equals(mode.unlockKey)) {
            stepSusanooDown(data, mode);
            return;
        }

        if ("karma".equals(mode.unlockKey)) {
            stepKarmaDown(data, mode);
            return;
        }

        if ("eightgates".equals(mode.unlockKey)) {
            stepEightGatesDown(data, mode);
            return;
        }

        if ("byakugan".equals(mode.unlockKey)) {
            stepByakuganDown(data, mode);
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
    }

    /**
     * Each key maps to its own getter; Susanoo and Karma count as active if either of two getters
     * says so. Keys with no branch here, which includes every non-staged mode, read as inactive.
     */
    private boolean isModeCurrentlyActive(Object data, ModeEntry mode) {
        if (data == null || mode == null || mode.unlockKey == null) return false;
        String key = mode.unlockKey;
        if ("sharingan".equals(key)) return invokeInt(data, "getSharinganActive") > 0;
        if ("byakugan".equals(key)) return invokeBool(data, "getByakuganActive");
        if ("susanoo".equals(key)) return invokeInt(data, "getSusanoActive") > 0 || invokeBool(data, "getSusanoA");
        if ("curseseal".equals(key)) return invokeBool(data, "getCurseSealActive");
        if ("bijuu".equals(key)) return invokeBool(data, "getBijuuFormActive");
        if ("karma".equals(key)) return invokeBool(data, "getKarmaSealActive") || invokeBool(data, "getOtsutsukiActive");
        if ("eightgates".equals(key)) return invokeInt(data, "getEightGatesStage") > 0;
        return false;
    }

    private void activateBaseMode(Object data, ModeEntry mode) {
        if (data == null || mode == null) return;

        if ("sharingan".equals(mode.unlockKey)) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
    }

    /**
     * Only the Sharingan branch can send several requests; Byakugan is sent STAGE_UP, Eight Gates
     * goes through closeEightGates, and every other staged key gets one STAGE_DOWN.
     */
    private void deactivateMode(Object data, ModeEntry mode) {
        if (data == null || mode == null) return;

        if ("sharingan".equals(mode.unlockKey)) {
            // Safety loop, bounded to 8 requests.
            for (int i = 0; i < 8 && isModeCurrentlyActive(data, mode); i++) {
                invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
            }
            return;
        }

        if ("byakugan".equals(mode.unlockKey)) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            return;
        }

        if ("eightgates".equals(mode.unlockKey)) {
            closeEightGates(mode);
            return;
        }

        invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
    }

    private void stepSusanooDown(Object data, ModeEntry mode) {
        int active = invokeInt(data, "getSusanoActive");
        int currentStage = active == 40 ? 5 : Math.max(0, Math.min(4, active));
        if (currentStage <= 0) return;

        invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
        int targetStage = currentStage - 1;
        for (int i = 0; i < targetStage; i++) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        }
    }

    private void stepKarmaDown(Object data, ModeEntry mode) {
        int currentStage = 0;
        if (invokeBool(data, "getKarmaSealActive")) currentStage = 1;
        else if (invokeBool(data, "getOtsutsukiActive")) currentStage = 1 + Math.max(1, invokeInt(data, "getOtsutsukiStage"));
        if (currentStage <= 0) return;

        invokeMode(mode, CDDestinationModifierBridge.STAGE_DOWN);
        int targetStage = currentStage - 1;
        for (int i = 0; i < targetStage; i++) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        }
    }

    private void stepEightGatesDown(Object data, ModeEntry mode) {
        int currentStage = invokeInt(data, "getEightGatesStage");
        if (currentStage <= 0) return;

        closeEightGates(mode);
        int targetStage = currentStage - 1;
        for (int i = 0; i < targetStage; i++) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        }
    }

    /**
     * Returns without calling the consumer when field_71439_g is null; the finally block restores
     * the value read from func_70093_af even if invokeMode throws, so a failure cannot leave the
     * flag set to true.
     */
    private void closeEightGates(ModeEntry mode) {
        if (MC.field_71439_g == null) return;

        // Force sneaking for the duration of the consumer call, then restore it.
        boolean previousSneaking = MC.field_71439_g.func_70093_af();
        try {
            MC.field_71439_g.func_70095_a(true);
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        } finally {
            MC.field_71439_g.func_70095_a(previousSneaking);
        }
    }

    private void stepByakuganDown(Object data, ModeEntry mode) {
        if (!invokeBool(data, "getByakuganActive")) return;

        int currentStage = invokeInt(data, "getByakuganSize");
        if (currentStage >= 3) {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        } else {
            invokeMode(mode, CDDestinationModifierBridge.STAGE_UP);
        }
    }

    /**
     * Resolves the consumer on every call: KeyHandler.keyMappedFunctions is read as a static
     * array, consumerIndex is bounds-checked against it, and a one-argument accept is called with
     * field_71439_g. A missing class, field, entry or method ends the call quietly, and
     * exceptions, including ones thrown inside accept, are caught below and reported once.
     */
    private void invokeMode(ModeEntry mode, int modifierMode) {
        if (mode == null || MC.field_71439_g == null) return;
        try {
            Class<?> keyHandlerClass = Class.forName("narutodestination.Mathioks.KeyHandler");
            Field field = keyHandlerClass.getField("keyMappedFunctions");
            Object functions = field.get(null);
            if (functions == null || !functions.getClass().isArray()) {
                return;
            }
            // A negative index or one past the array length skips the call instead of raising;
            // index 22, for example, needs an array of at least 23 entries.
            if (mode.consumerIndex < 0 || mode.consumerIndex >= Array.getLength(functions)) {
                return;
            }
            Object consumer = Array.get(functions, mode.consumerIndex);
            if (consumer == null) {
                return;
            }

            Method accept = findAcceptMethod(consumer.getClass());
            if (accept == null) {
                return;
            }

            // Hold the modifier state only while the destination consumer runs.
            CDDestinationModifierBridge.begin(modifierMode);
            try {
                // setAccessible lets a non-public accept found through getDeclaredMethods be
                // called.
                accept.setAccessible(true);
                accept.invoke(consumer, MC.field_71439_g);
            } finally {
                CDDestinationModifierBridge.clear();
            }
        } catch (Throwable t) {
            if (!loggedModeInvokeError) {
                loggedModeInvokeError = true;
                System.err.println("[VelbeNix] R10 selector: falha ao acionar modo do Naruto Destination.");
                t.printStackTrace();
            }
        }
    }

    /**
     * Public methods, inherited ones included, are searched before the class's own declared ones,
     * so a public accept wins. Only the name and a single parameter are matched, and when several
     * match, the first one reflection returns is used, in an order the JDK does not fix.
     */
    private Method findAcceptMethod(Class<?> consumerClass) {
        if (consumerClass == null) {
            return null;
        }
        Method[] publicMethods = consumerClass.getMethods();
        for (Method method : publicMethods) {
            if ("accept".equals(method.getName()) && method.getParameterTypes().length == 1) {
                return method;
            }
        }

        Method[] declaredMethods = consumerClass.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if ("accept".equals(method.getName()) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    /**
     * Wraps and stores the bank's index before use, so the slot sent matches the icon drawn in the
     * centre of that bar.
     */
    private void activateSelectedJutsu(boolean left) {
        List<JutsuEntry> jutsus = getJutsuBank(left);
        if (jutsus.isEmpty()) {
            return;
        }

        int selected = left ? selectedLeftJutsu : selectedRightJutsu;
        selected = wrap(selected, jutsus.size());
        if (left) selectedLeftJutsu = selected;
        else selectedRightJutsu = selected;

        invokeJutsu(jutsus.get(selected));
    }

    /**
     * An entry with a negative slot sends nothing; noteUse runs only after requestUse returns
     * normally, so the cooldown display is not started when sending throws.
     */
    private void invokeJutsu(JutsuEntry entry) {
        if (entry == null || entry.stack == null || entry.inventoryIndex < 0) {
            return;
        }
        try {
            // Send only the inventory slot to the server.
            CDSelectorNetwork.requestUse(entry.inventoryIndex);
            CDJutsuCooldownBridge.noteUse(entry.stack, entry.inventoryIndex);
        } catch (Throwable t) {
            if (!loggedJutsuInvokeError) {
                loggedJutsuInvokeError = true;
                System.err.println("[VelbeNix] R9 selector: falha ao enviar uso do JutsuItem ao servidor.");
                t.printStackTrace();
            }
        }
    }

    private Method findRightClickMethod(Class<?> type) {
        Class<?> current = type;
        while (current != null) {
            Method[] methods = current.getDeclaredMethods();
            for (Method method : methods) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 3
                        && ItemStack.class.isAssignableFrom(params[0])
                        && World.class.isAssignableFrom(params[1])
                        && EntityPlayer.class.isAssignableFrom(params[2])
                        && ItemStack.class.isAssignableFrom(method.getReturnType())) {
                    String name = method.getName();
                    if ("func_77659_a".equals(name) || "onItemRightClick".equals(name)) {
                        return method;
                    }
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Filters MODES in declaration order down to the unlocked entries, so display and cycling
     * follow that order. It also re-wraps selectedMode as a side effect; with no player data or no
     * unlocks it returns an empty list and leaves the index alone.
     */
    private List<ModeEntry> getAvailableModes() {
        ArrayList<ModeEntry> out = new ArrayList<ModeEntry>();
        Object data = getExtendedPlayer();
        if (data == null) {
            return out;
        }

        for (ModeEntry mode : MODES) {
            if (isModeUnlocked(data, mode.unlockKey)) {
                out.add(mode);
            }
        }

        if (!out.isEmpty()) {
            selectedMode = wrap(selectedMode, out.size());
        }
        return out;
    }

    /**
     * Unlock tests go through invokeInt and invokeBool, so a missing getter reads as locked.
     * Several keys accept either of two getters, bijuu needs both its kind and unlock values above
     * zero, and an unknown key is locked.
     */
    private boolean isModeUnlocked(Object data, String key) {
        if (data == null || key == null) return false;

        if ("sharingan".equals(key)) return invokeInt(data, "getSharinganSize") > 0;
        if ("byakugan".equals(key)) return invokeInt(data, "getByakuganSize") > 0 || invokeInt(data, "getbyakugan") > 0;
        if ("susanoo".equals(key)) return invokeInt(data, "getSusanoSize") > 0;
        if ("curseseal".equals(key)) return invokeInt(data, "getCurseSize") > 0 || invokeInt(data, "getCurseSeal") > 0;
        if ("bijuu".equals(key)) return invokeInt(data, "getBijuuKind") > 0 && invokeInt(data, "getBijuuUnlock") > 0;
        if ("ketsuryugan".equals(key)) return invokeInt(data, "getKetsuryugan") > 0;
        if ("sagemode".equals(key)) return invokeInt(data, "getSageVersion") > 0 || invokeBool(data, "getSageMode");
        if ("byakugou".equals(key)) return invokeInt(data, "getByakugouUnlocked") > 0;
        if ("jougan".equals(key)) return invokeInt(data, "getJougan") > 0;
        if ("karma".equals(key)) return invokeInt(data, "getKarmaSealType") > 0 || invokeInt(data, "getKarmaSealSize") > 0;
        if ("truthseeking".equals(key)) return invokeBool(data, "getTruthseekingOrbs");
        if ("tbcm".equals(key)) return invokeInt(data, "getBijuuKind") > 0;
        if ("eightgates".equals(key)) return invokeInt(data, "getEightGatesUnlocked") > 0;

        return false;
    }

    /**
     * Calls the static get(EntityPlayer) on ExtendedPlayer for field_71439_g; class lookup or
     * invocation failures yield null, which every caller treats as no data.
     */
    private Object getExtendedPlayer() {
        if (MC.field_71439_g == null) return null;
        try {
            Class<?> cls = Class.forName("narutodestination.Mathioks.ExtendedPlayer");
            Method get = cls.getMethod("get", EntityPlayer.class);
            return get.invoke(null, MC.field_71439_g);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Only public no-argument methods are found by getMethod. A non-Number result or any failure
     * gives 0, so callers cannot tell a missing getter from a real zero.
     */
    private int invokeInt(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Same lookup as invokeInt; anything but a Boolean true, including null or a failure, reads as
     * false.
     */
    private boolean invokeBool(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Boolean && ((Boolean) value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Collects destination JutsuItem entries from the player's main inventory,
     * keeping only the first stack of each item.
     */
    private List<JutsuEntry> getJutsus() {
        ArrayList<JutsuEntry> out = new ArrayList<JutsuEntry>();
        if (MC.field_71439_g == null || MC.field_71439_g.field_71071_by == null
                || MC.field_71439_g.field_71071_by.field_70462_a == null) {
            return out;
        }

        // Items already seen are skipped, so each entry keeps the lowest slot holding that item,
        // and that slot is what requestUse later receives; stacks whose item reads as null are
        // skipped too.
        Set<Object> usedItems = new HashSet<Object>();
        ItemStack[] inv = MC.field_71439_g.field_71071_by.field_70462_a;
        for (int i = 0; i < inv.length; i++) {
            ItemStack stack = inv[i];
            if (stack == null) continue;
            Object item = getStackItem(stack);
            if (item == null || usedItems.contains(item)) continue;
            if (isDestinationJutsuItem(item.getClass())) {
                usedItems.add(item);
                out.add(new JutsuEntry(stack, i));
            }
        }
        return out;
    }

    /**
     * Rebuilds the full list on each call and slices it. Example: five entries give half = 3, so
     * the left bank holds entries 0..2 and the right bank 3..4; with one entry the right bank is
     * empty. The matching selection index is re-wrapped against the slice, and an empty slice
     * leaves it as it was.
     */
    private List<JutsuEntry> getJutsuBank(boolean left) {
        List<JutsuEntry> all = getJutsus();
        ArrayList<JutsuEntry> result = new ArrayList<JutsuEntry>();
        if (all.isEmpty()) return result;

        // Left bank takes the first half (rounded up), right bank the rest.
        int half = (all.size() + 1) / 2;
        int from = left ? 0 : half;
        int to = left ? half : all.size();
        for (int i = from; i < to; i++) {
            result.add(all.get(i));
        }
        if (!result.isEmpty()) {
            if (left) selectedLeftJutsu = wrap(selectedLeftJutsu, result.size());
            else selectedRightJutsu = wrap(selectedRightJutsu, result.size());
        }
        return result;
    }

    private Object getStackItem(ItemStack stack) {
        if (stack == null) return null;
        try {
            return stack.func_77973_b();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Walks the superclass chain comparing class names, so subclasses of JutsuItem match without
     * that class being loaded here; interfaces are not checked.
     */
    private boolean isDestinationJutsuItem(Class<?> itemClass) {
        Class<?> current = itemClass;
        while (current != null) {
            String name = current.getName();
            if ("narutodestination.Mathioks.Final.JutsuItem".equals(name)) {
                return true;
            }
            current = current.getSuperclass();
        }
        return false;
    }

    /**
     * With the default scale 0.062 the frame is 1050 × 0.062 = 65.1 wide and 1394 × 0.062 ≈ 86.4
     * tall, placed 1 unit from the right edge and centred vertically but never above y = 8. The
     * frame is drawn even when no mode is unlocked.
     */
    private void drawModeSelector(int sw, int sh) {
        // The system property can change the scale, but values outside 0.045..0.090 are clamped.
        float scale = getFloatProperty("velbenix.selector.modeScale", 0.062F, 0.045F, 0.090F);
        float drawW = MODE_W * scale;
        float drawH = MODE_H * scale;

        float x = sw - drawW - 1.0F;
        float y = Math.max(8.0F, sh * 0.5F - drawH * 0.5F);
        drawTexture(MODE_FRAME, x, y, drawW, drawH);

        List<ModeEntry> modes = getAvailableModes();
        if (modes.isEmpty()) {
            return;
        }

        selectedMode = wrap(selectedMode, modes.size());
        // Showing index - 1 above and index + 1 below matches cycleMode, where wheel-up moves to
        // index - 1; with a single mode all three slots show the same icon.
        int upIndex = wrap(selectedMode - 1, modes.size());
        int downIndex = wrap(selectedMode + 1, modes.size());

        // Texture slots center around x ~542: upper, current, lower.
        drawModeIcon(modes.get(upIndex), x + 542.0F * scale, y + 198.0F * scale, 180.0F * scale);
        drawModeIcon(modes.get(selectedMode), x + 542.0F * scale, y + 638.0F * scale, 250.0F * scale);
        drawModeIcon(modes.get(downIndex), x + 542.0F * scale, y + 1142.0F * scale, 180.0F * scale);
    }

    /**
     * Draws the icon as a square of side size centred on the point, e.g. 250 × 0.062 = 15.5 units
     * for the centre slot at the default scale.
     */
    private void drawModeIcon(ModeEntry mode, float centerX, float centerY, float size) {
        if (mode == null || mode.icon == null) return;
        drawTexture(mode.icon, centerX - size * 0.5F, centerY - size * 0.5F, size, size);
    }

    /**
     * With the default scale 0.072 the left frame is 1384 × 0.072 ≈ 99.6 by 506 × 0.072 ≈ 36.4
     * units; the left bar sits 29 units from the left edge and the right bar 30 units from the
     * right edge.
     */
    private void drawJutsuSelector(boolean left, int sw, int sh) {
        ResourceLocation frame = left ? LEFT_FRAME : RIGHT_FRAME;
        int sourceW = left ? LEFT_W : RIGHT_W;
        int sourceH = left ? LEFT_H : RIGHT_H;
        float scale = getFloatProperty("velbenix.selector.jutsuScale", 0.072F, 0.050F, 0.105F);
        float drawW = sourceW * scale;
        float drawH = sourceH * scale;

        float x = left ? 29.0F : sw - drawW - 30.0F;
        // Keep both jutsu HUDs close to the bottom edge.
        float y = sh - drawH - 8.0F;
        drawTexture(frame, x, y, drawW, drawH);

        List<JutsuEntry> jutsus = getJutsuBank(left);
        if (jutsus.isEmpty()) {
            return;
        }

        int selected = left ? selectedLeftJutsu : selectedRightJutsu;
        selected = wrap(selected, jutsus.size());
        if (left) selectedLeftJutsu = selected;
        else selectedRightJutsu = selected;

        float smallLeftX = x + (left ? 417.0F : 418.0F) * scale;
        float centerRowX = x + 724.0F * scale;
        float smallRightX = x + 1028.0F * scale;

        float topSmallY = y + (left ? 177.0F : 172.0F) * scale;
        float centerY = y + (left ? 202.0F : 203.0F) * scale;

        // The previous neighbour appears from two entries up and the next one only from three,
        // since with two entries both neighbours are the same stack.
        if (jutsus.size() >= 2) {
            int leftIndex = wrap(selected - 1, jutsus.size());
            drawJutsuItem(jutsus.get(leftIndex).stack, smallLeftX, topSmallY, 0.68F);
        }

        JutsuEntry selectedEntry = jutsus.get(selected);
        drawJutsuItem(selectedEntry.stack, centerRowX, centerY, 0.84F);
        // Name above the selected jutsu.
        drawSelectedJutsuName(selectedEntry.stack, x + drawW * 0.5F, y - 7.0F, drawW + 34.0F);

        // Cooldown is displayed only for the selected jutsu, just below its icon.
        float cooldownY = y + (left ? 448.0F : 447.0F) * scale;
        // The cooldown is looked up by stack and slot, the same pair passed to noteUse in
        // invokeJutsu; values at or below 0.01 seconds draw nothing.
        double cooldownSeconds = CDJutsuCooldownBridge.getRemainingSeconds(selectedEntry.stack, selectedEntry.inventoryIndex);
        if (cooldownSeconds > 0.01D) {
            drawJutsuCooldown(cooldownSeconds, centerRowX, cooldownY);
        }

        if (jutsus.size() >= 3) {
            int rightIndex = wrap(selected + 1, jutsus.size());
            drawJutsuItem(jutsus.get(rightIndex).stack, smallRightX, topSmallY, 0.68F);
        }
    }


    /**
     * The text scale starts at 0.58 and shrinks to fit maxWidth, then is clamped to 0.34..0.58.
     * Example: a 300-unit name with maxWidth 134 gives 134 / 300 ≈ 0.447; a 500-unit name would
     * need 0.268 and is drawn at 0.34, wider than maxWidth.
     */
    private void drawSelectedJutsuName(ItemStack stack, float centerX, float y, float maxWidth) {
        if (stack == null) return;
        FontRenderer fr = getFontRenderer();
        if (fr == null) return;

        String name = "";
        try {
            name = stripFormatting(stack.func_82833_r());
        } catch (Throwable ignored) {
            name = "";
        }
        if (name == null || name.length() == 0) return;

        int width = fr.func_78256_a(name);
        if (width <= 0) return;

        float scale = 0.58F;
        if (width * scale > maxWidth) {
            scale = maxWidth / width;
        }
        if (scale < 0.34F) scale = 0.34F;
        if (scale > 0.58F) scale = 0.58F;

        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(centerX, y, 260.0F);
            GL11.glScalef(scale, scale, 1.0F);
            // Drawing at -width / 2 inside the scaled matrix centres the text on centerX at any
            // scale.
            fr.func_78261_a(name, -width / 2, 0, 0xFFFFFF);
        } finally {
            GL11.glPopMatrix();
            // The colour is reset to white so the next draw starts from white whatever the text
            // call set.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Seconds are rounded up with a floor of 1, so 0.3 shows "1s" and 2.1 shows "3s"; values of
     * 100 or more drop to scale 0.44. The colour constant carries its own alpha byte.
     */
    private void drawJutsuCooldown(double seconds, float centerX, float centerY) {
        FontRenderer fr = getFontRenderer();
        if (fr == null || seconds <= 0.01D) return;

        int displaySeconds = Math.max(1, (int) Math.ceil(seconds));
        String text = displaySeconds + "s";
        int width = fr.func_78256_a(text);
        float scale = displaySeconds >= 100 ? 0.44F : 0.52F;

        GL11.glPushMatrix();
        try {
            GL11.glTranslatef(centerX, centerY, 270.0F);
            GL11.glScalef(scale, scale, 1.0F);
            fr.func_78261_a(text, -width / 2, -4, 0xFFF2C14E);
        } finally {
            GL11.glPopMatrix();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Drops each char 167, the section sign used for formatting codes, together with the character
     * after it; a section sign in last position is kept.
     */
    private String stripFormatting(String text) {
        if (text == null || text.length() == 0) return "";
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == 167 && i + 1 < text.length()) {
                i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Renders the 16-unit item at -8, -8 inside a translated and scaled matrix, so it is centred
     * on the point: 0.84 gives about 13.4 units for the selected icon and 0.68 about 10.9 for
     * neighbours. All GL attributes and the matrix are pushed first and popped in finally, so the
     * depth test and blend changes do not reach later HUD drawing.
     */
    private void drawJutsuItem(ItemStack stack, float centerX, float centerY, float renderScale) {
        if (stack == null) return;
        FontRenderer fr = getFontRenderer();
        if (fr == null) return;

        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GL11.glPushMatrix();
        try {
            RenderHelper.func_74520_c();
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glTranslatef(centerX, centerY, 150.0F);
            GL11.glScalef(renderScale, renderScale, 1.0F);
            ITEM_RENDERER.func_82406_b(fr, MC.func_110434_K(), stack, -8, -8);
        } finally {
            RenderHelper.func_74518_a();
            GL11.glPopMatrix();
            GL11.glPopAttrib();
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Fetched from RenderManager.field_78727_a on each call; a failure returns null, and callers
     * then skip their text or item.
     */
    private FontRenderer getFontRenderer() {
        try {
            return RenderManager.field_78727_a.func_78716_a();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Stretches the whole bound texture, UV 0..1, over the rectangle at z 0; a null texture or a
     * zero or negative size draws nothing.
     */
    private void drawTexture(ResourceLocation texture, float x, float y, float width, float height) {
        if (texture == null || width <= 0.0F || height <= 0.0F) return;
        MC.func_110434_K().func_110577_a(texture);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);

        Tessellator tes = Tessellator.field_78398_a;
        tes.func_78382_b();
        tes.func_78374_a(x, y + height, 0.0D, 0.0D, 1.0D);
        tes.func_78374_a(x + width, y + height, 0.0D, 1.0D, 1.0D);
        tes.func_78374_a(x + width, y, 0.0D, 1.0D, 0.0D);
        tes.func_78374_a(x, y, 0.0D, 0.0D, 0.0D);
        tes.func_78381_a();
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Unparseable text falls back to the default before clamping; e.g. "0.2" for the mode scale
     * becomes 0.090 and "0.01" becomes 0.045.
     */
    private float getFloatProperty(String name, float fallback, float min, float max) {
        float value = fallback;
        try {
            String raw = System.getProperty(name);
            if (raw != null) {
                value = Float.parseFloat(raw);
            }
        } catch (Throwable ignored) {
        }
        if (value < min) value = min;
        if (value > max) value = max;
        return value;
    }

    /**
     * Java's % keeps the sign of the dividend, so a negative result is shifted up: wrap(-1, 3) = 2
     * and wrap(7, 3) = 1; a size of 0 or less gives 0.
     */
    private int wrap(int value, int size) {
        if (size <= 0) return 0;
        int out = value % size;
        if (out < 0) out += size;
        return out;
    }

    /**
     * Fixed description of one selectable mode: consumerIndex picks the entry in
     * keyMappedFunctions that invokeMode calls, staged sends activateSelectedMode down the
     * multi-stage path, and unlockKey selects the getters used by the unlock and state checks.
     */
    private static final class ModeEntry {
        final String name;
        final ResourceLocation icon;
        final int consumerIndex;
        final boolean staged;
        final String unlockKey;

        ModeEntry(String name, String texture, int consumerIndex, boolean staged, String unlockKey) {
            this.name = name;
            // Icons resolve in the "tm" namespace, unlike the frame textures under "velbenix".
            this.icon = new ResourceLocation("tm", texture);
            this.consumerIndex = consumerIndex;
            this.staged = staged;
            this.unlockKey = unlockKey;
        }
    }

    /**
     * A jutsu stack paired with its index in field_70462_a, which is the slot number requestUse
     * sends.
     */
    private static final class JutsuEntry {
        final ItemStack stack;
        final int inventoryIndex;

        JutsuEntry(ItemStack stack, int inventoryIndex) {
            this.stack = stack;
            this.inventoryIndex = inventoryIndex;
        }
    }

    /**
     * Order here is the display and cycling order after unlock filtering; consumer indices are not
     * sequential, so each one has to match its position in keyMappedFunctions.
     */
    private static final ModeEntry[] MODES = new ModeEntry[] {
            new ModeEntry("Sharingan", "textures/GUI/InfoCard/modes/sharingan.png", 1, true, "sharingan"),
            new ModeEntry("Byakugan", "textures/GUI/InfoCard/modes/byakugan.png", 2, true, "byakugan"),
            new ModeEntry("Susanoo", "textures/GUI/InfoCard/modes/susanoo.png", 3, true, "susanoo"),
            new ModeEntry("Curse Seal", "textures/GUI/InfoCard/modes/curseseal.png", 7, true, "curseseal"),
            new ModeEntry("Ketsuryugan", "textures/GUI/InfoCard/modes/ketsuryugan.png", 13, false, "ketsuryugan"),
            new ModeEntry("Sage Mode", "textures/GUI/InfoCard/modes/sagemode.png", 14, false, "sagemode"),
            new ModeEntry("Jougan", "textures/GUI/InfoCard/modes/jougan.png", 17, false, "jougan"),
            new ModeEntry("Karma", "textures/GUI/InfoCard/modes/karma.png", 18, true, "karma"),
            new ModeEntry("Truthseeking Orbs", "textures/GUI/InfoCard/modes/truthseeking.png", 19, false, "truthseeking"),
            new ModeEntry("Eight Gates", "textures/GUI/InfoCard/modes/eightgates.png", 22, true, "eightgates"),
    };
}
