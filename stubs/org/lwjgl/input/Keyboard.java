// Stand-in for LWJGL 2's org.lwjgl.input.Keyboard (plain replacement: no device; the key state is set by the host/example).
package org.lwjgl.input;

public final class Keyboard {
    public static final int KEY_LCONTROL = 29, KEY_LSHIFT = 42, KEY_LMENU = 56;
    private static final boolean[] down = new boolean[256];
    private Keyboard() {}

    public static boolean isKeyDown(int key) { return key >= 0 && key < down.length && down[key]; }

    /** Stand-in only: presses or releases a key. */
    public static void setKeyDown(int key, boolean pressed) { down[key] = pressed; }
}
