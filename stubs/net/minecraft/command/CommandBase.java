// Stand-in for Minecraft 1.7.10's net.minecraft.command.CommandBase (plain working replacement).
package net.minecraft.command;

public abstract class CommandBase implements ICommand {
    /** Permission level the sender needs. */
    public int func_82362_a() { return 4; }
    @Override public boolean func_71519_b(ICommandSender sender) { return sender.canUseCommand(func_82362_a(), func_71517_b()); }
    @Override public int compareTo(ICommand other) { return func_71517_b().compareTo(other.func_71517_b()); }
}
