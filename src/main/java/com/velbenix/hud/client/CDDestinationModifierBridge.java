package com.velbenix.hud.client;

import org.lwjgl.input.Keyboard;

/**
 * Key-state bridge that can temporarily override what left Ctrl and left Shift report.
 *
 * While an override mode is set, Ctrl reads as held only for ACTIVATE and Shift only for
 * STAGE_DOWN; every other key, and every key when no override is set, falls through to
 * Keyboard.isKeyDown(...).
 */
public final class CDDestinationModifierBridge {
    public static final int NONE = 0;
    public static final int ACTIVATE = 1;
    public static final int STAGE_UP = 2;
    public static final int STAGE_DOWN = 3;

    private static volatile int overrideMode = NONE;

    private CDDestinationModifierBridge() {}

    public static void begin(int mode) {
        overrideMode = mode;
    }

    public static void clear() {
        overrideMode = NONE;
    }

    public static boolean isKeyDown(int key) {
        // Read the volatile field once so both key checks below use the same mode, even if another
        // thread changes it mid-call.
        int mode = overrideMode;
        if (mode != NONE) {
            if (key == Keyboard.KEY_LCONTROL) {
                return mode == ACTIVATE;
            }
            // Under STAGE_UP neither Ctrl nor Shift reads as held; right-hand modifiers always
            // fall through.
            if (key == Keyboard.KEY_LSHIFT) {
                return mode == STAGE_DOWN;
            }
        }
        return Keyboard.isKeyDown(key);
    }
}
