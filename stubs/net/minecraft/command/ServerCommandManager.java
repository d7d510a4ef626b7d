// Stand-in for Minecraft 1.7.10's net.minecraft.command.ServerCommandManager (plain working replacement:
// runs "/name args" for a sender; failures are sent to the sender in red, as the game does).
package net.minecraft.command;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class ServerCommandManager {
    private final Map<String, ICommand> commands = new TreeMap<String, ICommand>();

    public void registerCommand(ICommand command) { commands.put(command.func_71517_b(), command); }
    public Map<String, ICommand> getCommands() { return commands; }

    /** Returns 1 when the command ran without error, else 0. */
    public int executeCommand(ICommandSender sender, String line) {
        // Unlike the game's handler, a command is found only by its exact name, with no aliases,
        // and selectors such as @p are not expanded, so the result is never above 1.
        String[] words = line.trim().replaceFirst("^/", "").split(" +");
        ICommand command = commands.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command == null) throw new CommandException("commands.generic.notFound");
            if (!command.func_71519_b(sender)) throw new CommandException("commands.generic.permission");
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            red(sender, new ChatComponentTranslation("commands.generic.usage", new ChatComponentTranslation(e.getMessage(), e.getArgs())));
        } catch (CommandException e) {
            red(sender, new ChatComponentTranslation(e.getMessage(), e.getArgs()));
        } catch (RuntimeException e) {
            red(sender, new ChatComponentTranslation("commands.generic.exception"));
            e.printStackTrace();
        }
        return 0;
    }

    private static void red(ICommandSender sender, IChatComponent message) {
        sender.func_145747_a(new ChatComponentText(EnumChatFormatting.RED + message.func_150260_c()));
    }
}
