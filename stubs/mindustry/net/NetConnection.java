/*
 * send delivers to the one local client, whatever the uuid.
 */
package mindustry.net;

import mindustry.Vars;

/** 替身：代替 Mindustry 的 NetConnection：服务端到一名玩家客户端的连接。 */
public class NetConnection{
    public final String uuid;

    public NetConnection(String uuid){ this.uuid = uuid; }

    /** 服务端 → 客户端。 */
    public void send(Object object, boolean reliable){
        Vars.net.receiveClient(Net.transfer((Packet)object));
    }
}
