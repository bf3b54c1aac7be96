package mindustry.gen;

import arc.struct.Seq;

/** 替身：代替 Mindustry 的 Groups；player 为在场玩家，宿主启动前为 null。 */
public class Groups{
    public static Seq<Player> player;
}
