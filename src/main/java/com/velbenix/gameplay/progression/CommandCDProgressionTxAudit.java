/*
 * Player-only chat command that turns the per-player upgrade transaction audit in
 * CDProgressionUpgradeTransactionAudit on or off, asks it for a snapshot, or reports whether it is
 * enabled. The first argument picks the action, case-insensitively. With no argument, or any
 * unrecognized one, it prints the status screen.
 */
package com.velbenix.gameplay.progression;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDProgressionTxAudit extends CommandBase {

    @Override
    public String func_71517_b() {
        return "cdprogressiontxaudit";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdprogressiontxaudit <on|off|status|snapshot>";
    }

    @Override
    public int func_82362_a() {
        // Level 0 means any player may use it.
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // The audit calls all take the player, so a non-player sender is turned away before any
        // argument is read.
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute dentro do jogo.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Missing or null args default to status; arguments after the first are ignored.
        String action = args != null && args.length > 0 ? args[0] : "status";
        if ("on".equalsIgnoreCase(action)) {
            CDProgressionUpgradeTransactionAudit.setEnabled(player, true);
            line(player, EnumChatFormatting.GREEN + "[VelbeNix] R20.2c Transaction Audit ON [READ-ONLY].");
            line(player, EnumChatFormatting.YELLOW + "Agora tente upgrades permitidos, no cap e acima do cap.");
            return;
        }
        if ("off".equalsIgnoreCase(action)) {
            CDProgressionUpgradeTransactionAudit.setEnabled(player, false);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R20.2c Transaction Audit OFF.");
            return;
        }
        if ("snapshot".equalsIgnoreCase(action)) {
            // The reply names latest.log, but where the snapshot goes is decided inside
            // snapshotNow.
            CDProgressionUpgradeTransactionAudit.snapshotNow(player);
            line(player, EnumChatFormatting.AQUA + "[VelbeNix] Snapshot enviado ao latest.log.");
            return;
        }

        // Reached for status and for any unknown word, e.g. "/cdprogressiontxaudit foo" shows this
        // same status screen.
        boolean enabled = CDProgressionUpgradeTransactionAudit.isEnabled(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R20.2c Upgrade Transaction Audit ===");
        line(player, (enabled ? EnumChatFormatting.GREEN : EnumChatFormatting.RED)
                + "Audit: " + (enabled ? "ON" : "OFF") + " [READ-ONLY]");
        line(player, EnumChatFormatting.GRAY + "Nao bloqueia, nao devolve/gasta pontos e nao altera stats.");
    }

    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
