/*
 * Chat command that lets a player switch their own combat normalizer audit and its destination
 * authority flag on or off, or read both, with all replies sent to chat. The execute override
 * reads the first argument, routes on, off, authority and status to CDCombatNormalizer, and prints
 * usage for anything else. Authority takes its own second argument. Turning it on only works after
 * both the audit and CDUnifiedHealthBridge are on for that player, so the enabling order is audit,
 * then health bridge, then authority. Status prints a CDCombatNormalizer.Status snapshot alongside
 * the health bridge flag.
 */
package com.velbenix.gameplay.combat;

import com.velbenix.gameplay.sync.CDUnifiedHealthBridge;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDCombatAudit extends CommandBase
{
    @Override
    public String func_71517_b()
    {
        return "cdcombataudit";
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        return "/cdcombataudit <on|off|status|authority <on|off|status>>";
    }

    @Override
    public int func_82362_a()
    {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        // Every handler reads or changes state for one player, so only EntityPlayerMP senders are
        // accepted. Any other sender gets the red error line and nothing changes.
        if (!(sender instanceof EntityPlayerMP))
        {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] /cdcombataudit deve ser executado por um jogador.");
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        // A null or empty argument array defaults to status, so the bare command prints the
        // report. Lowercasing with Locale.US makes ON, On and on match whatever the default locale
        // is, including locales with special casing rules such as Turkish dotted and dotless i.
        String action = args != null && args.length > 0 ? args[0].toLowerCase(Locale.US) : "status";

        if ("on".equals(action))
        {
            CDCombatNormalizer.enable(player);
            line(player, EnumChatFormatting.GREEN + "[VelbeNix] R19.12 Combat Normalizer Audit: ON");
            line(player, EnumChatFormatting.GRAY + "Classificacao/preview ativos. Authority Destination continua OFF ate comando explicito.");
            return;
        }

        if ("off".equals(action))
        {
            CDCombatNormalizer.disable(player);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.12 Combat Normalizer Audit: OFF");
            line(player, EnumChatFormatting.GRAY + "Destination Authority tambem foi desligada.");
            return;
        }

        if ("authority".equals(action))
        {
            processAuthority(player, args);
            return;
        }

        if ("status".equals(action))
        {
            printStatus(player);
            return;
        }

        // Any other first argument, for example reset, reaches this point and only prints the
        // usage line.
        usage(player);
    }

    private static void processAuthority(EntityPlayerMP player, String[] args)
    {
        // With no second argument, `/cdcombataudit authority` behaves exactly like status.
        String subAction = args != null && args.length > 1 ? args[1].toLowerCase(Locale.US) : "status";

        if ("status".equals(subAction))
        {
            printStatus(player);
            return;
        }

        if ("on".equals(subAction))
        {
            // Preconditions are checked in order. The first unmet one is reported and ends the
            // command, so at most one error line is printed.
            if (!CDCombatNormalizer.isEnabled(player))
            {
                line(player, EnumChatFormatting.RED + "[VelbeNix] Ative /cdcombataudit on primeiro.");
                return;
            }
            if (!CDUnifiedHealthBridge.isEnabled(player))
            {
                line(player, EnumChatFormatting.RED + "[VelbeNix] Ative /cdhealthbridge on primeiro.");
                return;
            }
            // setDestinationAuthority can still return false after both prerequisites pass. That
            // refusal is reported in place of the ON message.
            if (!CDCombatNormalizer.setDestinationAuthority(player, true))
            {
                line(player, EnumChatFormatting.RED + "[VelbeNix] Nao foi possivel ativar Destination Authority.");
                return;
            }
            line(player, EnumChatFormatting.RED + "[VelbeNix] R19.12 Destination Authority: ON [WRITE-CAPABLE]");
            line(player, EnumChatFormatting.YELLOW + "Somente dano Destination usa decisao do Combat Normalizer; Health Bridge continua executor unico.");
            return;
        }

        if ("off".equals(subAction))
        {
            // Switching authority off has no prerequisites and its return value is ignored, so the
            // OFF lines are always printed.
            CDCombatNormalizer.setDestinationAuthority(player, false);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.12 Destination Authority: OFF");
            line(player, EnumChatFormatting.GRAY + "Destination voltou ao calculo legado comprovado da Health Bridge R19.5.");
            return;
        }

        // An unknown sub-action such as `authority toggle` falls through to usage.
        usage(player);
    }

    private static void printStatus(EntityPlayerMP player)
    {
        // The normalizer state is read once into a snapshot and every line below prints from it.
        // The health bridge flag is queried separately.
        CDCombatNormalizer.Status status = CDCombatNormalizer.status(player);
        boolean healthBridge = CDUnifiedHealthBridge.isEnabled(player);

        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.12 Controlled Destination Authority Router ===");
        line(player, status.enabled
                ? EnumChatFormatting.GREEN + "Combat audit: ON"
                : EnumChatFormatting.YELLOW + "Combat audit: OFF");
        line(player, healthBridge
                ? EnumChatFormatting.GREEN + "Health Bridge: ON"
                : EnumChatFormatting.YELLOW + "Health Bridge: OFF");
        line(player, status.destinationAuthorityEnabled
                ? EnumChatFormatting.RED + "Destination Authority: ON [WRITE-CAPABLE]"
                : EnumChatFormatting.YELLOW + "Destination Authority: OFF");
        // The counters are concatenated directly into the text, so each prints in the default
        // string form of its field type.
        line(player, EnumChatFormatting.WHITE + "Ataques canonicos: " + status.total
                + " | Destination=" + status.destination
                + " | NarutoC=" + status.narutoC
                + " | JRM=" + status.jrmCore
                + " | Vanilla=" + status.vanilla
                + " | Other=" + status.other);
        line(player, EnumChatFormatting.GRAY + "Suprimidos: duplicates=" + status.duplicates
                + " | auxDestination=" + status.auxiliary);
        line(player, EnumChatFormatting.AQUA + "NC correlacao: native=" + status.ncNativeCorrelated
                + " | hand=" + status.ncHandCorrelated);
        line(player, EnumChatFormatting.LIGHT_PURPLE + "Authority preview: total=" + status.previewTotal
                + " | Destination%=" + status.previewDestination
                + " | NativeJRM=" + status.previewNative
                + " | ObserveOnly=" + status.previewObserveOnly);
        line(player, EnumChatFormatting.GRAY + "Destination compare: match=" + status.previewDestinationMatch
                + " | mismatch=" + status.previewDestinationMismatch
                + " | stale=" + status.previewStale);
        line(player, EnumChatFormatting.YELLOW + "Destination authority: claims=" + status.authorityDestinationClaims
                + " | fallbacks=" + status.authorityDestinationFallbacks);
    }

    /**
     * Usage text goes to the given sender, not to a player cast, so it does not depend on the
     * sender type.
     */
    private static void usage(ICommandSender sender)
    {
        line(sender, EnumChatFormatting.RED + "Uso: /cdcombataudit <on|off|status|authority <on|off|status>>");
    }

    /**
     * This is the only output path for the class, so every reply is a single plain
     * ChatComponentText line.
     */
    private static void line(ICommandSender sender, String text)
    {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
