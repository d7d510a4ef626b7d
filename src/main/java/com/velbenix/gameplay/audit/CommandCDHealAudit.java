/*
 * Chat command that turns heal auditing on or off for the calling player and shows their current
 * JRM body and legacy HP. on and enable call CDHealAudit.enable and print status only when it
 * succeeds. off and disable call disable, while status or a missing argument prints status. Any
 * other word prints usage, and non-player senders are refused.
 */
package com.velbenix.gameplay.audit;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDHealAudit extends CommandBase {

    @Override
    public String func_71517_b() {
        return "cdhealaudit";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdhealaudit <status|on|off>";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute /cdhealaudit como jogador.");
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Trimmed and lowercased with Locale.US, so " On " matches on.
        String action = args != null && args.length > 0 ? args[0].trim().toLowerCase(Locale.US) : "status";

        if ("on".equals(action) || "enable".equals(action)) {
            CDHealAudit.Result r = CDHealAudit.enable(player);
            if (r.ok) {
                line(player, EnumChatFormatting.GREEN + "[VelbeNix] R19.8 Heal Audit: ON");
                line(player, EnumChatFormatting.GRAY + "READ-ONLY: cura/regeneracao nao sera alterada.");
                printStatus(player);
            } else {
                // On failure the player sees the summary from Result.message and auditing stays
                // off.
                line(player, EnumChatFormatting.RED + "[VelbeNix] Falha ao ativar: " + r.message);
            }
            return;
        }

        if ("off".equals(action) || "disable".equals(action)) {
            CDHealAudit.disable(player);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.8 Heal Audit: OFF");
            return;
        }

        if ("status".equals(action)) {
            printStatus(player);
            return;
        }

        line(player, EnumChatFormatting.RED + "Uso: /cdhealaudit <status|on|off>");
    }

    /**
     * Shows the on/off state first, then either the read error or the body and legacy values;
     * after an error the numbers are skipped, since they would only be zeros.
     */
    private static void printStatus(EntityPlayerMP player) {
        CDHealAudit.Status s = CDHealAudit.status(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.8 Heal Audit ===");
        line(player, s.enabled ? EnumChatFormatting.GREEN + "Estado: ON" : EnumChatFormatting.YELLOW + "Estado: OFF");

        if (s.error != null) {
            line(player, EnumChatFormatting.RED + "Erro: " + s.error);
            return;
        }

        line(player, EnumChatFormatting.WHITE + "JRM Body: " + s.body + "/" + s.maxBody);
        line(player, EnumChatFormatting.GRAY + "Legacy/Destination HP: " + s.legacy + "/" + s.legacyMax);
    }

    /**
     * Wraps plain text in a ChatComponentText and passes it to the sender's func_145747_a.
     */
    private static void line(ICommandSender sender, String msg) {
        sender.func_145747_a(new ChatComponentText(msg));
    }
}
