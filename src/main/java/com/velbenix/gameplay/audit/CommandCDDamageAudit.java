/*
 * Chat command that lets a player switch damage auditing on or off for themself through
 * CDDamageAudit, or see whether it is on. Only player senders are accepted, and the first argument
 * picks the action, with status as the default.
 */
package com.velbenix.gameplay.audit;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDDamageAudit extends CommandBase {

    @Override
    public String func_71517_b() {
        return "cddamageaudit";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cddamageaudit <on|off|status>";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] /cddamageaudit deve ser executado por um jogador.");
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Lowercasing with Locale.US keeps "ON" and "OFF" matching whatever the server's default
        // locale is; unlike the heal command, the argument is not trimmed.
        String action = args != null && args.length > 0 ? args[0].toLowerCase(Locale.US) : "status";

        if ("on".equals(action)) {
            // The ON lines are sent whatever enable does, since it returns nothing checked here.
            CDDamageAudit.enable(player);
            line(player, EnumChatFormatting.GREEN + "[VelbeNix] R19.4 Damage Audit: ON");
            line(player, EnumChatFormatting.GRAY + "READ-ONLY: nenhum dano sera alterado.");
            return;
        }

        if ("off".equals(action)) {
            CDDamageAudit.disable(player);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.4 Damage Audit: OFF");
            return;
        }

        if ("status".equals(action)) {
            line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.4 Damage Audit ===");
            line(player, CDDamageAudit.isEnabled(player)
                    ? EnumChatFormatting.GREEN + "Estado: ON"
                    : EnumChatFormatting.YELLOW + "Estado: OFF");
            return;
        }

        // Any other word falls through to the usage line.
        line(player, EnumChatFormatting.RED + "Uso: /cddamageaudit <on|off|status>");
    }

    /**
     * Wraps plain text in a ChatComponentText and passes it to the sender's func_145747_a.
     */
    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
