/*
 * Handles a player chat command that switches CDUnifiedHealthBridge on or off for the sender, or
 * reports its state. The first argument picks the action; a failed enable shows the message from
 * the returned Result, while a successful one prints the same status block as the status action.
 * printStatus reads a Status snapshot and stops after the state line when it carries an error, so
 * body and combat HP numbers appear only for a readable state. Non-player senders get one error
 * line and nothing else.
 */
package com.velbenix.gameplay.sync;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDHealthBridge extends CommandBase {
    @Override
    public String func_71517_b() {
        return "cdhealthbridge";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdhealthbridge <status|on|off>";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] /cdhealthbridge deve ser executado por um jogador.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // With no arguments the action defaults to status; otherwise the first argument is trimmed
        // and lowercased with a fixed locale, so " ON " becomes on, and the words enable and
        // disable are accepted alongside on and off.
        String action = args != null && args.length > 0 ? args[0].trim().toLowerCase(Locale.US) : "status";
        if ("on".equals(action) || "enable".equals(action)) {
            CDUnifiedHealthBridge.Result result = CDUnifiedHealthBridge.enable(player);
            if (result.ok) {
                line(player, EnumChatFormatting.GREEN + "[VelbeNix] R19.5 Health Bridge: ON");
                line(player, EnumChatFormatting.GRAY + "JRM Body e a autoridade de vida durante este teste.");
                line(player, EnumChatFormatting.DARK_GRAY + "Body=0 agora causa morte; cura externa ainda nao foi unificada.");
                printStatus(player);
            } else {
                line(player, EnumChatFormatting.RED + "[VelbeNix] Falha ao ativar: " + result.message);
            }
            return;
        }
        if ("off".equals(action) || "disable".equals(action)) {
            // disable is called without any result check, so the OFF line is sent whatever
            // happened inside the bridge.
            CDUnifiedHealthBridge.disable(player);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.5 Health Bridge: OFF");
            return;
        }
        if ("status".equals(action)) {
            printStatus(player);
            return;
        }
        // Any other word, such as toggle, falls through to this usage line.
        line(player, EnumChatFormatting.RED + "Uso: /cdhealthbridge <status|on|off>");
    }

    private static void printStatus(EntityPlayerMP player) {
        CDUnifiedHealthBridge.Status status = CDUnifiedHealthBridge.status(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.5 Health Bridge ===");
        line(player, status.enabled ? EnumChatFormatting.GREEN + "Estado: ON" : EnumChatFormatting.YELLOW + "Estado: OFF");
        if (status.error != null) {
            line(player, EnumChatFormatting.RED + "Erro: " + status.error);
            return;
        }
        line(player, EnumChatFormatting.WHITE + "JRM Body: " + status.body + "/" + status.maxBody);
        line(player, EnumChatFormatting.GRAY + "Legacy/Destination combat HP: " + status.legacyHealth + "/" + status.legacyMaxHealth);
    }

    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
