/*
 * Player chat command that turns CDUnifiedResourceBridge on or off or shows its state, comparing
 * chakra and stamina values from both sides. Parsing matches the health bridge command: no
 * argument means status, the first word is trimmed and lowercased, and on/enable or off/disable
 * select the action. A successful enable is followed by the full status block, a failed one shows
 * the Result message instead. The status block prints one line per resource with both
 * current/maximum pairs and their percentages, or stops after the state line when the Status
 * carries an error.
 */
package com.velbenix.gameplay.sync;

import java.util.Locale;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class CommandCDResourceBridge extends CommandBase {
    @Override
    public String func_71517_b() {
        return "cdresourcebridge";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/cdresourcebridge <status|on|off>";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (!(sender instanceof EntityPlayerMP)) {
            line(sender, EnumChatFormatting.RED + "[VelbeNix] O comando deve ser executado por um jogador.");
            return;
        }

        EntityPlayerMP player = (EntityPlayerMP) sender;
        String action = args != null && args.length > 0
                ? args[0].trim().toLowerCase(Locale.US)
                : "status";

        if ("on".equals(action) || "enable".equals(action)) {
            CDUnifiedResourceBridge.Result result = CDUnifiedResourceBridge.enable(player);
            if (result.ok) {
                line(player, EnumChatFormatting.GREEN + "[VelbeNix] R19.3 bridge ATIVA.");
                line(player, EnumChatFormatting.GRAY + "JRMCore agora e a autoridade de Chakra/Stamina normais.");
                line(player, EnumChatFormatting.GRAY + "SenChakra continua separado no Destination.");
                printStatus(player);
            } else {
                line(player, EnumChatFormatting.RED + "[VelbeNix] Falha ao ativar bridge: " + result.message);
            }
            return;
        }

        if ("off".equals(action) || "disable".equals(action)) {
            // disable is called without a result check, so both OFF lines are printed whatever
            // happened in the bridge.
            CDUnifiedResourceBridge.disable(player);
            line(player, EnumChatFormatting.YELLOW + "[VelbeNix] R19.3 bridge DESLIGADA.");
            line(player, EnumChatFormatting.GRAY + "Os dois mods voltam a alterar seus recursos independentemente.");
            return;
        }

        if ("status".equals(action)) {
            printStatus(player);
            return;
        }

        line(player, EnumChatFormatting.RED + "Uso: /cdresourcebridge <status|on|off>");
    }

    private static void printStatus(EntityPlayerMP player) {
        CDUnifiedResourceBridge.Status status = CDUnifiedResourceBridge.status(player);
        line(player, EnumChatFormatting.GOLD + "=== VelbeNix R19.3 Resource Bridge ===");
        line(player, status.enabled ? EnumChatFormatting.GREEN + "Estado: ON" : EnumChatFormatting.YELLOW + "Estado: OFF");
        if (status.error != null) {
            line(player, EnumChatFormatting.RED + "Erro: " + status.error);
            return;
        }
        line(player, resourceLine("Chakra", status.jrmChakra, status.jrmMaxChakra, status.destChakra, status.destMaxChakra));
        line(player, resourceLine("Stamina", status.jrmStamina, status.jrmMaxStamina, status.destStamina, status.destMaxStamina));
    }

    /**
     * Builds one chat line from both sides' numbers, e.g. Chakra with 50/200 and 30/60 gives JRM
     * 50/200 (25.0%) | DEST 30/60 (50.0%).
     */
    private static String resourceLine(String name, int jrmCurrent, int jrmMaximum, int destCurrent, int destMaximum) {
        return EnumChatFormatting.WHITE + name + ": "
                + "JRM " + jrmCurrent + "/" + jrmMaximum + " (" + pct(jrmCurrent, jrmMaximum) + "%) | "
                + "DEST " + destCurrent + "/" + destMaximum + " (" + pct(destCurrent, destMaximum) + "%)";
    }

    /**
     * Percentage with one decimal in US locale so the separator is always a dot; a zero or
     * negative maximum yields 0.0 instead of dividing by zero, and a current above the maximum
     * goes past 100, e.g. 250/200 prints 125.0.
     */
    private static String pct(int current, int maximum) {
        double value = maximum <= 0 ? 0.0D : current * 100.0D / maximum;
        return String.format(Locale.US, "%.1f", value);
    }

    private static void line(ICommandSender sender, String text) {
        sender.func_145747_a(new ChatComponentText(text));
    }
}
