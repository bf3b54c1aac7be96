/*
 * sendMessage prints instead of sending to the client.
 */
package mindustry.gen;

import mindustry.net.NetConnection;

/** 替身：代替 Mindustry 的 Player；收到的聊天消息打印到控制台。 */
public class Player{
    public final NetConnection con;

    public Player(String uuid){ con = new NetConnection(uuid); }

    public String uuid(){ return con.uuid; }

    public void sendMessage(String text){ System.out.println("[聊天] " + text); }
}
