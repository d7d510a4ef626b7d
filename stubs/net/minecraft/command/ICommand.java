// Stand-in for Minecraft 1.7.10's net.minecraft.command.ICommand (plain working replacement).
package net.minecraft.command;

public interface ICommand extends Comparable<ICommand> {
    /** Name. */
    String func_71517_b();
    /** Usage line (a literal or a translation key). */
    String func_71518_a(ICommandSender sender);
    /** Runs the command. */
    void func_71515_b(ICommandSender sender, String[] args);
    /** Whether the sender may use it. */
    boolean func_71519_b(ICommandSender sender);
}
