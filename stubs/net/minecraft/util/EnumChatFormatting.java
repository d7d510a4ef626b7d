// Stand-in for Minecraft 1.7.10's net.minecraft.util.EnumChatFormatting (plain working replacement).
package net.minecraft.util;

public enum EnumChatFormatting {
    /**
     * Only ten of Minecraft's formatting codes exist here.
     */
    DARK_AQUA('3'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), GOLD('6'), GRAY('7'), WHITE('f');

    private final char code;
    EnumChatFormatting(char code) { this.code = code; }
    @Override public String toString() { return "\u00a7" + code; }
}
