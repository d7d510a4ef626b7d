// Stand-in for Minecraft 1.7.10's net.minecraft.client.gui.FontRenderer (plain replacement: fixed-width text measure, no glyphs drawn).
package net.minecraft.client.gui;

public class FontRenderer {
    /** getStringWidth: 6 units per character, formatting codes (§x) excluded. */
    public int func_78256_a(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7') i++;
            else width += 6;
        }
        return width;
    }

    /** Stand-in only: the texts drawn, in order (the host clears it). */
    public final java.util.List<String> drawn = new java.util.ArrayList<String>();

    /** drawStringWithShadow: returns the x where the text ends. */
    public int func_78261_a(String text, int x, int y, int color) { drawn.add(text); return x + func_78256_a(text) + 1; }
}
