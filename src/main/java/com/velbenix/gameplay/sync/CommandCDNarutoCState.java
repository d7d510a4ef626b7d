/*
 * Prints a diagnostic of a player's server and client chakra state as read by
 * CDNarutoCJutsuCompat.readStateView. Server values are shown once the view is ok; client values
 * appear only after a client report has arrived, and the closing verdict is printed only in that
 * case.
 */
package com.velbenix.gameplay.sync;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDNarutoCState extends CommandBase {
    @Override
    public String func_71517_b() {
        return "cdnarutocstate";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdnarutocstate";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute /cdnarutocstate como jogador.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        CDNarutoCJutsuCompat.StateView state = CDNarutoCJutsuCompat.readStateView(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.6a Naruto C State ===");
        if (!state.ok) {
            line(player, EnumChatFormatting.RED + "Erro: " + state.error);
            return;
        }
        line(player, EnumChatFormatting.WHITE + "SERVER Chakra: " + state.energy + "/" + state.maxEnergy);
        line(player, EnumChatFormatting.WHITE + "SERVER Release: " + state.release + " | PowerType: " + state.powerType);
        line(player, EnumChatFormatting.GRAY + "Resource Bridge: " + (state.resourceBridgeEnabled ? "ON" : "OFF"));

        // Returning here also skips the verdict below, so a player with no client report yet sees
        // no gate result at all.
        if (!state.hasClientReport) {
            line(player, EnumChatFormatting.YELLOW + "CLIENT: aguardando primeiro sync (max. ~0.5s).");
            return;
        }
        line(player, EnumChatFormatting.AQUA + "CLIENT Chakra: " + state.clientAfterEnergy + "/" + state.clientAfterMaxEnergy);
        line(player, EnumChatFormatting.AQUA + "CLIENT Release: " + state.clientAfterRelease + " | PowerType: " + state.clientAfterPowerType);
        // A null or empty seal string is shown as a dash so the line never ends in an empty field.
        line(player, EnumChatFormatting.DARK_AQUA + "jutsumode=" + state.jutsuMode + " jutsu=" + state.jutsu + " seals=" + (state.handSeals == null || state.handSeals.length() == 0 ? "-" : state.handSeals));

        // The checks run in order and report only the first failure: for example powerType 2,
        // release 3 and energy 1 passes the first two and stops at the chakra line; all three must
        // pass for the green message.
        if (state.powerType != 2) {
            line(player, EnumChatFormatting.RED + "PowerType nao e Naruto C (esperado 2).");
        } else if (state.release <= 0) {
            line(player, EnumChatFormatting.RED + "Release esta 0: Naruto C bloqueia jutsus antes do pacote.");
        } else if (state.energy <= 1) {
            line(player, EnumChatFormatting.RED + "Chakra SERVER esta <= 1.");
        } else {
            line(player, EnumChatFormatting.GREEN + "Gate basico Naruto C esta valido. Tente o jutsu agora.");
        }
    }

    /**
     * Sends one plain chat line; the color codes travel inside the text itself.
     */
    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
