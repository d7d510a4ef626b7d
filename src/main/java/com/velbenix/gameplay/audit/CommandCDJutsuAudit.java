/*
 * Handles a player chat command that asks CDDestinationJutsuScanner to catalogue the caller's
 * learnable steps. It shows summary counts in the player's chat and writes the detail to standard
 * output. An optional filter, built from the arguments, narrows the entries. With a filter, up to
 * CHAT_DETAIL_LIMIT matching entries also appear in chat; without one, the player only gets a
 * hint. Every learner error and every entry returned by the filter is logged one per line, and
 * sanitize keeps each record on a single line with its quoted fields intact.
 */
package com.velbenix.gameplay.audit;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDJutsuAudit extends CommandBase {
    /**
     * Caps the number of detail lines sent to chat so a broad filter cannot flood the player; the
     * log still receives every match.
     */
    private static final int CHAT_DETAIL_LIMIT = 24;

    @Override public String func_71517_b() { return "cdjutsuaudit"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/cdjutsuaudit [learner|texto]"; }
    @Override public int func_82362_a() { return 0; }

    /**
     * Only a player can run this, because the scanner needs an EntityPlayerMP. Any other sender
     * gets a refusal message and nothing is scanned.
     */
    @Override public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("[VelbeNix] /cdjutsuaudit deve ser executado por um jogador."));
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // Multi-word filters such as "Mangekyo Sharingan" are rebuilt from the split arguments
        // before matching.
        String filter = joinArgs(args);
        CDDestinationJutsuScanner.Catalog catalog = CDDestinationJutsuScanner.scan(player);
        // On scanner failure the error goes to both chat and stderr, and the method returns before
        // any count or entry is read.
        if (!catalog.success) {
            line(player, EnumChatFormatting.RED + "[VelbeNix] R19.2 scanner falhou: " + catalog.error);
            System.err.println("[VelbeNix] R19.2 JUTSU AUDIT FAILED: " + catalog.error);
            return;
        }
        List<CDDestinationJutsuScanner.Entry> visible = catalog.matching(filter);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.2 Jutsu Audit [READ-ONLY] ===");
        line(player, EnumChatFormatting.WHITE + "Learners=" + catalog.learnerCount + " Steps=" + catalog.stepCount + " Jutsus=" + catalog.jutsuCount + " Modes=" + catalog.modeCount);
        line(player, EnumChatFormatting.GRAY + "Enabled=" + catalog.enabledCount + " Disabled=" + catalog.disabledCount + " Requirements=" + catalog.requirementCount + " VirtualizableJutsus=" + catalog.virtualizableJutsuCount);
        // joinArgs returns "" rather than null when there are no arguments, so this branch runs
        // only when the player typed a non-blank filter.
        if (filter != null && filter.length() > 0) {
            line(player, EnumChatFormatting.AQUA + "Filtro: " + filter + " -> " + visible.size() + " passos");
            int shown = 0;
            for (CDDestinationJutsuScanner.Entry entry : visible) {
                // The limit is checked before printing, so 30 matches show 24 entry lines followed
                // by the notice in place of the 25th.
                if (shown >= CHAT_DETAIL_LIMIT) { line(player, EnumChatFormatting.DARK_GRAY + "... restante apenas no latest.log"); break; }
                line(player, chatEntry(entry)); shown++;
            }
        } else {
            line(player, EnumChatFormatting.YELLOW + "Catalogo completo foi escrito no latest.log.");
            line(player, EnumChatFormatting.GRAY + "Use /cdjutsuaudit Sharingan para filtrar no chat.");
        }
        // The summary is logged on every successful run, whether or not a filter was given, so the
        // log always records the counts next to the player's name.
        System.out.println("[VelbeNix] R19.2 JUTSUAUDIT SUMMARY player=" + player.func_70005_c_()
            + " learners=" + catalog.learnerCount + " steps=" + catalog.stepCount + " jutsus=" + catalog.jutsuCount
            + " modes=" + catalog.modeCount + " unknown=" + catalog.unknownCount
            + " enabled=" + catalog.enabledCount + " disabled=" + catalog.disabledCount
            + " requirements=" + catalog.requirementCount + " requirementsMet=" + catalog.requirementMetCount
            + " virtualizable=" + catalog.virtualizableJutsuCount + " errors=" + catalog.errors.size()
            + " filter=\"" + sanitize(filter) + "\"");
        for (String error : catalog.errors) System.out.println("[VelbeNix] R19.2 JUTSUAUDIT LEARNER_ERROR " + sanitize(error));
        // The log gets every visible entry, not only those that fit under the chat cap.
        for (CDDestinationJutsuScanner.Entry entry : visible) System.out.println(logEntry(entry));
    }

    private static String chatEntry(CDDestinationJutsuScanner.Entry entry) {
        String requirement = requirementText(entry);
        // The item registry name is appended only for JUTSU entries.
        String item = "JUTSU".equals(entry.type) ? " | " + entry.itemRegistryName : "";
        return EnumChatFormatting.WHITE + entry.learner + "#" + entry.index + " " + EnumChatFormatting.YELLOW + entry.type
            + EnumChatFormatting.WHITE + " " + entry.description + " | " + entry.configuredJpCost + " JP"
            + (entry.enabled ? "" : " | DISABLED") + requirement + item;
    }

    /**
     * Maps the three requirement states to chat suffixes: no requirement adds nothing, an
     * unevaluated one shows "?", and an evaluated one shows OK or NO.
     */
    private static String requirementText(CDDestinationJutsuScanner.Entry entry) {
        if (!entry.hasRequirement) return "";
        if (!entry.requirementEvaluated) return " | req=?";
        return entry.requirementMet ? " | req=OK" : " | req=NO";
    }

    private static String logEntry(CDDestinationJutsuScanner.Entry entry) {
        return "[VelbeNix] R19.2 JUTSUAUDIT ENTRY learner=\"" + sanitize(entry.learner) + "\" index=" + entry.index
            + " type=" + entry.type + " enabled=" + entry.enabled + " baseJP=" + entry.baseJpCost
            + " configuredJP=" + entry.configuredJpCost + " requirement=" + requirementLog(entry) + " amount=" + entry.amount
            + " virtualizable=" + entry.virtualizable + " description=\"" + sanitize(entry.description)
            + "\" item=\"" + sanitize(entry.itemRegistryName) + "\" itemClass=\"" + sanitize(entry.itemClass)
            + "\" display=\"" + sanitize(entry.itemDisplayName) + "\" stepClass=\"" + sanitize(entry.stepClass) + "\"";
    }

    private static String requirementLog(CDDestinationJutsuScanner.Entry entry) {
        if (!entry.hasRequirement) return "NONE";
        // An unevaluated requirement keeps its error text in the log, so the cause is recorded
        // even though chat only shows "?".
        if (!entry.requirementEvaluated) return "UNKNOWN" + (entry.requirementError == null ? "" : "(" + sanitize(entry.requirementError) + ")");
        return entry.requirementMet ? "MET" : "NOT_MET";
    }

    /**
     * Joins the arguments with single spaces and trims the result; null or empty input yields "",
     * never null.
     */
    private static String joinArgs(String[] args) {
        if (args == null || args.length == 0) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (i > 0) out.append(' ');
            out.append(args[i]);
        }
        return out.toString().trim();
    }

    /**
     * Turns CR and LF into spaces and double quotes into single quotes so a value inside a quoted
     * log field cannot end the field or split the record; null becomes "".
     */
    private static String sanitize(String value) {
        if (value == null) return "";
        return value.replace('\r', ' ').replace('\n', ' ').replace('"', '\'');
    }

    private static void line(ICommandSender sender, String text) { sender.func_145747_a(new ChatComponentText(text)); }
}
