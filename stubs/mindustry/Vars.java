package mindustry;

import mindustry.core.NetServer;
import mindustry.core.UI;
import mindustry.net.Net;

/** 替身：代替 Mindustry 的 Vars，由替身宿主 StandInHost 赋值。 */
public class Vars{
    public static boolean headless;
    public static Net net;
    public static NetServer netServer;
    public static UI ui;
}
