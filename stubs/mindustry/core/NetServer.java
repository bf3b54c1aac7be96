package mindustry.core;

import arc.util.CommandHandler;

/** 替身：代替 Mindustry 的 NetServer，仅含玩家聊天命令表。 */
public class NetServer{
    public final CommandHandler clientCommands = new CommandHandler();
}
