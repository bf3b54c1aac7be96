package mindustry.net;

import arc.util.io.Reads;
import arc.util.io.Writes;

/** 替身：代替 Mindustry 的 Packet。 */
public abstract class Packet{
    public void write(Writes write){}
    public void read(Reads read){}
    public void handleClient(){}
    public void handleServer(NetConnection con){}
}
