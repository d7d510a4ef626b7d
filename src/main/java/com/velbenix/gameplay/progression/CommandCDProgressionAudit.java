/*
 * Chat command that runs the audit for the calling player and prints a short summary to that
 * player's chat, while the full per-skill and per-getter detail stays in the log lines the audit
 * prints. The optional argument full also asks the audit to dump the mode config multipliers. It
 * only calls audit and formats the returned report.
 */
package com.velbenix.gameplay.progression;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDProgressionAudit extends CommandBase {
    public String func_71517_b() {
        return "cdprogressionaudit";
    }

    public String func_71518_a(ICommandSender sender) {
        return "/cdprogressionaudit [full]";
    }

    public int func_82362_a() {
        return 0;
    }

    /**
     * Runs the audit and sends the summary. Only a server player can be audited, so other senders
     * get an error line. Any first argument other than full (in any case) runs a normal audit, and
     * arguments after the first are ignored.
     */
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] Execute /cdprogressionaudit dentro do jogo.");
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP)sender;
        boolean full = args != null && args.length > 0 && "full".equalsIgnoreCase(args[0]);
        CDUnifiedProgressionModeAudit.AuditReport report = CDUnifiedProgressionModeAudit.audit(player, full);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R20.2a Progression / Mode Audit [READ-ONLY] ===");
        // Checks error rather than ok, so any reader failure stops the output after the header,
        // and the partial values gathered before that failure are not shown in chat.
        if (report.error != null && report.error.length() > 0) {
            line(player, EnumChatFormatting.RED + "Erro: " + report.error);
            return;
        }
        line(player,
                EnumChatFormatting.AQUA + "JRM: STR=" + report.str
                        + " DEX=" + report.dex
                        + " CON=" + report.con
                        + " WIL=" + report.wil
                        + " MND=" + report.mnd
                        + " SPI=" + report.spi);
        line(player,
                EnumChatFormatting.GRAY + "JRM cap: MaxAttribute=" + report.jrmMaxAttribute
                        + " | maxCalculatable=" + report.jrmMaxCalculatableAttribute
                        + " | powerupOverLimit=" + report.jrmAllowsPowerupOverLimit);

        // Looks up the key skills by id; a missing id prints N/A in red.
        printSkill(player, "Taijutsu", report.findSkill("TJ"));
        printSkill(player, "Ninjutsu", report.findSkill("NJ"));
        printSkill(player, "IryoNinjutsu", report.findSkill("MN"));
        printSkill(player, "ChakraControl", report.findSkill("CC"));
        printSkill(player, "Meditation [MND ainda nao vinculado]", report.findSkill("MD"));

        // Shows six of the ten Destination stats; the rest appear only in the log.
        line(player,
                EnumChatFormatting.LIGHT_PURPLE + "Destination: Nin=" + report.destNinjutsu
                        + " Tai=" + report.destTaijutsu
                        + " Ken=" + report.destKenjutsu
                        + " Medical=" + report.destMedical
                        + " Gen=" + report.destGenjutsu
                        + " Sen=" + report.destSenjutsu);
        line(player,
                EnumChatFormatting.YELLOW + "ModeMultiplierHandler="
                        + CDUnifiedProgressionModeAudit.format(report.destinationModeMultiplier)
                        + " | estados ativos=" + report.activeModeStates.size());
        if (!report.activeModeStates.isEmpty()) {
            // Chat shows at most five states, while the count above is the full total; the
            // complete list is in the log.
            for (int i = 0; i < report.activeModeStates.size() && i < 5; i++) {
                line(player, EnumChatFormatting.GREEN + "Modo: " + report.activeModeStates.get(i));
            }
        } else {
            line(player, EnumChatFormatting.DARK_GRAY + "Modo: nenhum estado Destination ativo detectado.");
        }
        // Config results exist only when full was requested; without it, modeConfigFields is still
        // 0.
        if (full) {
            line(player, EnumChatFormatting.AQUA + "FULL: " + report.modeConfigFields + " campos *Multiplier do ModeConfigHandler foram enviados ao latest.log.");
            if (report.modeConfigError != null && report.modeConfigError.length() > 0) {
                line(player, EnumChatFormatting.RED + "ModeConfig audit: " + report.modeConfigError);
            }
        }
        line(player, EnumChatFormatting.YELLOW + "Nenhum stat/skill/modo foi alterado. Envie o latest.log apos testar skill baixa/max e modo OFF/ON.");
    }

    /**
     * Prints the label, the id, the display level over the display maximum, the raw stored level
     * and the max flag; stored shows -1 for a skill that was not found in the entries.
     */
    private static void printSkill(EntityPlayerMP player, String label, CDUnifiedProgressionModeAudit.SkillSnapshot skill) {
        if (skill == null) {
            line(player, EnumChatFormatting.RED + label + ": N/A");
            return;
        }
        line(player,
                EnumChatFormatting.GREEN + label + " [" + skill.id + "]: "
                        + skill.uiLevel + "/" + skill.uiMaxLevel
                        + " | stored=" + skill.storedLevel
                        + " | atMax=" + skill.atMax);
    }

    /**
     * Wraps the text, including any formatting codes prefixed to it, in a chat component and sends
     * it to the sender.
     */
    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
