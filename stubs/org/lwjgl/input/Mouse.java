// Stand-in for LWJGL 2's org.lwjgl.input.Mouse (plain replacement: no device; wheel and buttons are set by the host/example).
package org.lwjgl.input;

public final class Mouse {
    private static final boolean[] buttons = new boolean[16];
    private static int eventDWheel, dWheel;
    private Mouse() {}

    /** Wheel delta of the current mouse event. */
    public static int getEventDWheel() { return eventDWheel; }
    /** Wheel movement since the last call; reading it clears it. */
    public static int getDWheel() { int d = dWheel; dWheel = 0; return d; }
    public static boolean isButtonDown(int button) { return button >= 0 && button < buttons.length && buttons[button]; }

    /** Stand-in only: a wheel event of delta (it becomes the current event and adds to getDWheel). */
    public static void scroll(int delta) { eventDWheel = delta; dWheel += delta; }
    /** Stand-in only: presses or releases a button (a button event: it becomes the current event, without wheel movement). */
    public static void setButtonDown(int button, boolean pressed) { buttons[button] = pressed; eventDWheel = 0; }
}
