/*
 * Read-only chat command that prints the calling player's Destination stat-scaling preview. The
 * args array is never read, so any arguments are ignored. It takes one
 * CDDestinationJrmStatScalingPreview.Status snapshot and stops after the header if the snapshot
 * carries a non-empty error. Otherwise it prints raw and effective stats, preview and formula
 * counters, the authority flag and the last recorded candidate. The safe and format helpers keep
 * null strings and non-finite doubles from printing as "null", "NaN" or "Infinity".
 */
package com.velbenix.gameplay.combat;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDDamageScale extends CommandBase
{
    @Override
    public String func_71517_b()
    {
        return "cddamagescale";
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        return "/cddamagescale [status]";
    }

    @Override
    public int func_82362_a()
    {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        // Console and other non-player senders get the error line. No snapshot is taken for them.
        if (!(sender instanceof EntityPlayerMP))
        {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] /cddamagescale deve ser executado por um jogador.");
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        CDDestinationJrmStatScalingPreview.Status status = CDDestinationJrmStatScalingPreview.status(player);

        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.16 Destination Effective-Attribute Damage Authority ===");
        // A null or empty error means the snapshot is usable. Any other value ends output after
        // the header and the error line.
        if (status.error != null && status.error.length() > 0)
        {
            line(player, EnumChatFormatting.RED + "Erro: " + status.error);
            return;
        }

        line(player, EnumChatFormatting.RED + "STR: raw=" + status.rawStr
                + " | effective=" + status.effectiveStr
                + " | JRM physical stat=" + status.jrmStrCombatStat);
        line(player, EnumChatFormatting.LIGHT_PURPLE + "WIL: raw=" + status.rawWil
                + " | effective=" + status.effectiveWil
                + " | JRM nin stat=" + status.jrmWilCombatStat
                + " | raw-WIL stat=" + status.jrmWilRawStat);
        line(player, EnumChatFormatting.AQUA + "Destination: Ninjutsu=" + status.destNinjutsu
                + " | Taijutsu=" + status.destTaijutsu
                + " | Kenjutsu=" + status.destKenjutsu);
        line(player, EnumChatFormatting.GRAY + "Previews: total=" + status.total
                + " | Nin=" + status.ninjutsu
                + " | Tai=" + status.taijutsu
                + " | Ken=" + status.kenjutsu
                + " | dedupe=" + status.duplicates);
        line(player, EnumChatFormatting.GREEN + "Formula: supported=" + status.formulaSupported
                + " | unsupported=" + status.formulaUnsupported
                + " | higher=" + status.candidateHigher
                + " | lower=" + status.candidateLower
                + " | same=" + status.candidateSame);
        // The authority flag is read live from CDCombatNormalizer when this line prints, not from
        // the snapshot taken above.
        line(player, EnumChatFormatting.GOLD + "Authority: "
                + (CDCombatNormalizer.isDestinationAuthorityEnabled(player) ? "AUTO ON" : "OFF")
                + " | hurtApplied=" + status.authorityHurtApplied
                + " | bodyClaims=" + status.authorityBodyClaims);
        // The last-kind and last-method strings pass through safe, and both doubles pass through
        // format, so missing values print as empty text or N/A.
        line(player, EnumChatFormatting.AQUA + "Last: kind=" + safe(status.lastKind)
                + " | method=" + safe(status.lastMethod)
                + " | candidateRaw=" + format(status.lastCandidateRaw)
                + " | x" + format(status.lastCandidateMultiplier));
        line(player, EnumChatFormatting.YELLOW + "R19.16 aplica effective WIL/STR quando Destination Authority esta ON; formulas nao suportadas mantem o raw original.");
    }

    /**
     * Null becomes an empty string, so concatenation shows nothing instead of the word null.
     */
    private static String safe(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * NaN prints as N/A and infinities print as INF or -INF. Finite values always get four
     * decimals, so 1.5 prints as 1.5000 and 2.0/3 prints as 0.6667.
     */
    private static String format(double value)
    {
        if (Double.isNaN(value))
        {
            return "N/A";
        }
        if (Double.isInfinite(value))
        {
            return value > 0.0D ? "INF" : "-INF";
        }
        // Locale.US keeps the decimal separator a dot whatever the server's default locale is.
        return String.format(Locale.US, "%.4f", value);
    }

    /**
     * Every reply is sent as one plain ChatComponentText line to the sender.
     */
    private static void line(ICommandSender sender, String text)
    {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
