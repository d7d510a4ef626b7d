/*
 * Chat command that switches the progression limiter on or off for the calling player, or shows
 * its status. on and off call CDProgressionLimiterAuthority.setEnabled with the player, and any
 * other or missing argument shows the status read through isEnabled.
 */
package com.velbenix.gameplay.progression;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDProgressionAuthority extends CommandBase {
    public String func_71517_b() {
        return "cdprogressionauthority";
    }

    public String func_71518_a(ICommandSender sender) {
        return "/cdprogressionauthority <on|off|status>";
    }

    public int func_82362_a() {
        return 0;
    }

    /**
     * Non-player senders are refused because the limiter calls take an EntityPlayerMP.
     */
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute dentro do jogo.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP)sender;
        // No argument means status, and an unknown word such as xyz also falls through to the
        // status view.
        String action = args != null && args.length > 0 ? args[0] : "status";
        if ("on".equalsIgnoreCase(action)) {
            CDProgressionLimiterAuthority.setEnabled(player, true);
            line(player, EnumChatFormatting.GREEN + "[VelbeNix] R20.2d5 Progression Authority ON.");
            line(player, EnumChatFormatting.YELLOW + "PRE-TRANSACTION: bloqueios nao devem gastar TP/SP.");
            return;
        }
        if ("off".equalsIgnoreCase(action)) {
            CDProgressionLimiterAuthority.setEnabled(player, false);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R20.2d5 Progression Authority OFF.");
            return;
        }

        boolean enabled = CDProgressionLimiterAuthority.isEnabled(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R20.2d5 Progression Authority ===");
        // Only the ON/OFF value comes from the limiter; default=OFF and the mapping lines below
        // are fixed text and are not read from its state.
        line(player, (enabled ? EnumChatFormatting.GREEN : EnumChatFormatting.RED)
                + "Authority: " + (enabled ? "ON" : "OFF") + " | default=OFF");
        line(player, EnumChatFormatting.AQUA + "TJ -> STR/Tai/Ken/Shuriken | NJ -> WIL/Nin | GJ -> Gen | MN -> CON/DEX/Medical | CC -> SPI");
        line(player, EnumChatFormatting.GRAY + "Elementos HARD: AF Fire | AD Wind | AL Lightning | AE Earth | AW Water.");
        line(player, EnumChatFormatting.GRAY + "CON em MN MAX: Attribute Maximum + 10.000.");
    }

    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
