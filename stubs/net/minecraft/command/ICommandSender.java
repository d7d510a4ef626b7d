// Stand-in for Minecraft 1.7.10's net.minecraft.command.ICommandSender (plain working replacement).
package net.minecraft.command;

import net.minecraft.util.IChatComponent;

public interface ICommandSender {
    String func_70005_c_();
    void func_145747_a(IChatComponent message);
    /** Host: whether this sender holds the permission level the command needs. */
    boolean canUseCommand(int level, String command);
}
