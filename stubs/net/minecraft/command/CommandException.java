// Stand-in for Minecraft 1.7.10's net.minecraft.command.CommandException (plain working replacement).
package net.minecraft.command;

public class CommandException extends RuntimeException {
    private final Object[] args;
    public CommandException(String key, Object... args) { super(key); this.args = args; }
    public Object[] getArgs() { return args; }
}
