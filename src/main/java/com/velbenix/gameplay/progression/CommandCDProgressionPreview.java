/*
 * Player-only chat command that asks CDProgressionLimiterPreview for a report on the running
 * player and prints it line by line. The report either carries an error, which ends the output
 * right after the header, or a configured maximum, a list of rule previews and three summary
 * counters. Each rule line is colored by its status, and negative caps are shown as NATIVE. The
 * command only reads the report and sends chat text.
 */
package com.velbenix.gameplay.progression;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

/**
 * READ-ONLY diagnostic command for the progression limiter preview.
 *
 * It only prints whether the current stats are below, at or above the provisional
 * Destination/Skill/Attribute-Maximum cap.
 */
public final class CommandCDProgressionPreview extends CommandBase {

    @Override
    public String func_71517_b() {
        // Name typed after the slash to run the command.
        return "cdprogressionpreview";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdprogressionpreview";
    }

    @Override
    public int func_82362_a() {
        // Permission level 0 lets any player run the command, not only operators.
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        // Console and command blocks are refused because the preview is built from an
        // EntityPlayerMP.
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute /cdprogressionpreview dentro do jogo.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        CDProgressionLimiterPreview.PreviewReport report = CDProgressionLimiterPreview.preview(player);

        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R20.2b Progression Limiter Preview [READ-ONLY] ===");
        // A null or empty error means the report is usable; any other value replaces the whole
        // body with the error text.
        if (report.error != null && report.error.length() > 0) {
            line(player, EnumChatFormatting.RED + "Erro: " + report.error);
            return;
        }

        line(player, EnumChatFormatting.AQUA + "Attribute Maximum configurado no JRM: " + CDProgressionLimiterPreview.fmt(report.configuredJrmMax));
        line(player, EnumChatFormatting.GRAY + "Formula provisoria: cap = AttributeMaximum x SkillLevel/SkillMax.");
        line(player, EnumChatFormatting.GRAY + "CON no IryoNinjutsu MAX recebe +10.000. Destination no gate MAX = UNLOCK_NATIVE.");

        for (int i = 0; i < report.rules.size(); i++) {
            CDProgressionLimiterPreview.RulePreview rule = report.rules.get(i);
            // The color is chosen from the status string before the line is built, so a status not
            // matched in colorFor still prints, in green.
            EnumChatFormatting color = colorFor(rule.status);
            line(player, color + rule.target
                    + ": atual=" + CDProgressionLimiterPreview.fmt(rule.current)
                    + " | " + rule.gateId + " " + rule.gateLevel + "/" + rule.gateMaxLevel
                    + " | cap=" + displayCap(rule.cap)
                    + " | prox=" + displayCap(rule.nextCap)
                    + " | " + rule.status);
        }

        line(player, EnumChatFormatting.YELLOW
                + "Resumo: overcap=" + report.overcapCount
                + " atCap=" + report.atCapCount
                + " nativeUnlocked=" + report.nativeUnlockedCount);
        line(player, EnumChatFormatting.DARK_GRAY + "MND e Destination Genjutsu continuam PENDING ate definirmos o gate.");
        line(player, EnumChatFormatting.YELLOW + "READ-ONLY: nada foi bloqueado ou alterado.");
    }

    private static String displayCap(long value) {
        // Any negative cap, not only -1, is shown as the word NATIVE; zero and above are formatted
        // through fmt.
        if (value < 0L) {
            return "NATIVE";
        }
        return CDProgressionLimiterPreview.fmt(value);
    }

    private static EnumChatFormatting colorFor(String status) {
        // The literal is the receiver of equals, so a null status falls through every check and
        // returns GREEN instead of throwing.
        if ("UNLOCK_NATIVE".equals(status)) {
            return EnumChatFormatting.LIGHT_PURPLE;
        }
        if ("OVERCAP".equals(status) || "OVERCAP_NO_GATE".equals(status)) {
            return EnumChatFormatting.RED;
        }
        if ("AT_CAP".equals(status)) {
            return EnumChatFormatting.YELLOW;
        }
        return EnumChatFormatting.GREEN;
    }

    private static void line(ICommandSender sender, String text) {
        // Wraps the text as a plain chat component and sends it to the sender; color codes are
        // already embedded in the string.
        sender.func_145747_a(new ChatComponentText(text));
    }
}
