/*
 * Unlike Mindustry's Net, send always goes from client to server, even on a headless server where
 * Mindustry sends to the clients; the reliable flag is ignored, and delivery completes within the
 * call.
 */
package mindustry.net;

import arc.func.Cons;
import arc.func.Prov;
import arc.util.io.Reads;
import arc.util.io.Writes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身：代替 Mindustry 的 Net。客户端与服务端同在本进程（如客户端开服），
 * 每个包按注册号用自己的 write 写成字节，再由注册的 Prov 新建实例 read 读回，如同过网络。
 */
public class Net{
    private static final List<Prov<? extends Packet>> packets = new ArrayList<>();
    private static final Map<Class<?>, Integer> packetIds = new HashMap<>();
    private final Map<Class<?>, Cons<Packet>> clientListeners = new HashMap<>();
    /** 本机客户端连到服务端所用的连接，由宿主设定。 */
    public NetConnection connection;

    public static <T extends Packet> void registerPacket(Prov<T> cons){
        packetIds.put(cons.get().getClass(), packets.size());
        packets.add(cons);
    }

    @SuppressWarnings("unchecked")
    public <T extends Packet> void handleClient(Class<T> type, Cons<T> listener){
        clientListeners.put(type, (Cons<Packet>)listener);
    }

    /** 客户端 → 服务端：由服务端以来包的连接调用 handleServer。 */
    public void send(Object object, boolean reliable){
        transfer((Packet)object).handleServer(connection);
    }

    /** 客户端收包：有登记的处理器交给它，否则调用包自身的 handleClient。 */
    void receiveClient(Packet packet){
        Cons<Packet> listener = clientListeners.get(packet.getClass());
        if(listener != null) listener.get(packet);
        else packet.handleClient();
    }

    static Packet transfer(Packet packet){
        Integer id = packetIds.get(packet.getClass());
        if(id == null) throw new IllegalArgumentException("包未注册: " + packet.getClass().getName());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writes write = new Writes(new DataOutputStream(bytes));
        write.i(id);
        packet.write(write);
        Reads read = new Reads(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        Packet received = packets.get(read.i()).get();
        received.read(read);
        return received;
    }
}
