// Stand-in for Minecraft 1.7.10's net.minecraft.command.WrongUsageException (plain working replacement).
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String usage, Object... args) { super(usage, args); }
}
