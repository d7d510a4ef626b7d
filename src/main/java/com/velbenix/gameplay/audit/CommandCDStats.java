/*
 * Handles a player chat command that reads one snapshot of the caller's resources from
 * CDUnifiedStatsReader. It prints a JRM section and a Destination section, each with values only
 * when its availability flag is set and otherwise with that side's error text. When both sides are
 * available, a per-resource percentage comparison follows. Helpers render the snapshot's doubles
 * as compact numbers and one-decimal percentages in US locale. One summary line with all the
 * resource pairs goes to standard output no matter which sides are available.
 */
package com.velbenix.gameplay.audit;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDStats extends CommandBase {
    @Override public String func_71517_b() { return "cdstats"; }
    @Override public String func_71518_a(ICommandSender sender) { return "/cdstats"; }
    @Override public int func_82362_a() { return 0; }

    /**
     * Only a player can run this, because the reader takes an EntityPlayerMP. Any other sender
     * gets a refusal and nothing is read.
     */
    @Override public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            sender.func_145747_a(new ChatComponentText("[VelbeNix] /cdstats deve ser executado por um jogador."));
            return;
        }
        EntityPlayerMP player = (EntityPlayerMP) sender;
        // The snapshot is read once, so every chat line and the log line report values from the
        // same read.
        CDUnifiedStatsReader.Snapshot data = CDUnifiedStatsReader.read(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.1 Gameplay Audit [READ-ONLY] ===");
        line(player, EnumChatFormatting.YELLOW + "Player: " + EnumChatFormatting.WHITE + data.playerName);
        line(player, EnumChatFormatting.RED + "-- Naruto C / JRMCore [SERVER] --");
        if (data.jrmAvailable) {
            line(player, resource("Body/HP", data.jrmHealth, data.jrmMaxHealth));
            line(player, resource("Chakra/Energy", data.jrmChakra, data.jrmMaxChakra));
            line(player, resource("Stamina", data.jrmStamina, data.jrmMaxStamina));
            line(player, EnumChatFormatting.GRAY + "race=" + data.jrmRace + " class=" + data.jrmClassId + " powerType=" + data.jrmPowerType + " release=" + data.jrmRelease);
        } else {
            line(player, EnumChatFormatting.RED + "JRM ERROR: " + data.jrmError);
        }
        line(player, EnumChatFormatting.AQUA + "-- Naruto Destination [SERVER] --");
        if (data.destinationAvailable) {
            line(player, resource("Combat HP", data.destinationCombatHealth, data.destinationCombatMaxHealth));
            line(player, EnumChatFormatting.GRAY + "Health stat/cap: " + data.destinationHealthStat + " / " + data.destinationHealthCap);
            line(player, resource("Chakra", data.destinationChakra, data.destinationMaxChakra));
            line(player, resource("Stamina", data.destinationStamina, data.destinationMaxStamina));
            line(player, resource("SenChakra", data.destinationSenChakra, data.destinationMaxSenChakra));
            line(player, EnumChatFormatting.GRAY + "Level=" + data.destinationLevel + " Rank=" + data.destinationRank + " JP=" + data.destinationJP + " SP=" + data.destinationSP);
            line(player, EnumChatFormatting.GRAY + "Affiliation=" + data.destinationAffiliation);
        } else {
            line(player, EnumChatFormatting.RED + "Destination ERROR: " + data.destinationError);
        }
        // The comparison needs current and maximum values from both sides, so it runs only when
        // both flags are set.
        if (data.jrmAvailable && data.destinationAvailable) {
            line(player, EnumChatFormatting.LIGHT_PURPLE + "-- Percent comparison --");
            comparison(player, "HP", data.jrmHealth, data.jrmMaxHealth, data.destinationCombatHealth, data.destinationCombatMaxHealth);
            comparison(player, "Chakra", data.jrmChakra, data.jrmMaxChakra, data.destinationChakra, data.destinationMaxChakra);
            comparison(player, "Stamina", data.jrmStamina, data.jrmMaxStamina, data.destinationStamina, data.destinationMaxStamina);
        }

        // This log line is written even when a side is unavailable; its pairs then print whatever
        // that side's fields hold in the snapshot.
        System.out.println("[VelbeNix] R19.1 CDSTATS player=" + data.playerName
            + " jrmBody=" + pair(data.jrmHealth, data.jrmMaxHealth)
            + " jrmChakra=" + pair(data.jrmChakra, data.jrmMaxChakra)
            + " jrmStamina=" + pair(data.jrmStamina, data.jrmMaxStamina)
            + " destCombatHP=" + pair(data.destinationCombatHealth, data.destinationCombatMaxHealth)
            + " destChakra=" + pair(data.destinationChakra, data.destinationMaxChakra)
            + " destStamina=" + pair(data.destinationStamina, data.destinationMaxStamina)
            + " sen=" + pair(data.destinationSenChakra, data.destinationMaxSenChakra)
            + " jp=" + data.destinationJP + " sp=" + data.destinationSP
            + " level=" + data.destinationLevel);
    }

    /**
     * Drift is the JRM percentage minus the Destination percentage, in percentage points. For
     * example, percents of 80.0 and 75.0 give "+5.0 pp", and a positive drift means the JRM side
     * is fuller.
     */
    private static void comparison(EntityPlayerMP player, String name, double jrmCurrent, double jrmMaximum, double destinationCurrent, double destinationMaximum) {
        double jrmPercent = CDUnifiedStatsReader.percent(jrmCurrent, jrmMaximum);
        double destinationPercent = CDUnifiedStatsReader.percent(destinationCurrent, destinationMaximum);
        double drift = jrmPercent - destinationPercent;
        line(player, EnumChatFormatting.WHITE + name + ": JRM " + oneDecimal(jrmPercent) + "% | DEST " + oneDecimal(destinationPercent) + "% | drift " + signed(drift) + " pp");
    }

    /**
     * Shows raw current and maximum values alongside the percentage that
     * CDUnifiedStatsReader.percent derives from them.
     */
    private static String resource(String name, double current, double maximum) {
        return EnumChatFormatting.WHITE + name + ": " + compact(current) + " / " + compact(maximum)
            + " (" + oneDecimal(CDUnifiedStatsReader.percent(current, maximum)) + "%)";
    }

    /**
     * A value within 0.0001 of a whole number prints as an integer, so 250.00003 shows as 250
     * while 250.4 stays 250.4. Rounding to long keeps values beyond int range exact.
     */
    private static String compact(double value) {
        if (Math.abs(value - Math.rint(value)) < 0.0001) return Long.toString(Math.round(value));
        return oneDecimal(value);
    }

    /**
     * Used only for the log line, where a slash without spaces keeps each pair a single token.
     */
    private static String pair(double current, double maximum) {
        return compact(current) + "/" + compact(maximum);
    }

    /**
     * Locale.US forces a dot as the decimal separator whatever the server's default locale, so
     * chat and log numbers always read the same.
     */
    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * The plus flag forces a sign, so a drift of 5 prints "+5.0" and a drift of 0 prints "+0.0".
     */
    private static String signed(double value) {
        return String.format(Locale.US, "%+.1f", value);
    }

    /**
     * Wraps plain text, with any formatting codes it already contains, into a chat component and
     * sends it to the sender.
     */
    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
