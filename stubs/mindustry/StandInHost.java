/*
 * The host calls only init() on the plugin, whereas Mindustry also calls registerServerCommands
 * and registerClientCommands, so chat commands reach handle() only if init adds them to
 * Vars.netServer.clientCommands. Each start replaces the Vars fields and the player group, but
 * packet registrations in Net are static and remain.
 */
package mindustry;

import arc.Events;
import arc.struct.Seq;
import mindustry.core.NetServer;
import mindustry.core.UI;
import mindustry.game.EventType;
import mindustry.gen.Groups;
import mindustry.gen.Player;
import mindustry.mod.Plugin;
import mindustry.net.Net;
import mindustry.ui.dialogs.BaseDialog;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身宿主：代替 Mindustry 的服务器 / 游戏客户端加载本插件，仅供本地运行与测试。
 * 读 plugin.json，创建 main 类并调用 init()；一名玩家加入；客户端另开一局（PlayEvent）。
 * 之后逐行读输入：以 / 开头为该玩家的聊天命令；客户端上输入数字即点击屏幕上弹窗的对应按钮。
 * 用法：java -cp target/classes mindustry.StandInHost server|client
 */
public class StandInHost{

    /** 按 headless（服务器）或客户端启动并加载插件，返回加入的玩家。 */
    public static Player start(boolean headless) throws Exception{
        Vars.headless = headless;
        Vars.net = new Net();
        Vars.netServer = new NetServer();
        Vars.ui = headless ? null : new UI();
        Groups.player = new Seq<>();
        BaseDialog.shown = null;

        try(InputStream in = StandInHost.class.getResourceAsStream("/plugin.json")){
            Matcher main = Pattern.compile("\"main\"\\s*:\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if(!main.find()) throw new IllegalStateException("plugin.json 缺少 main");
            ((Plugin)Class.forName(main.group(1)).getDeclaredConstructor().newInstance()).init();
        }

        Player player = new Player(UUID.randomUUID().toString());
        Groups.player.add(player);
        Vars.net.connection = player.con;
        System.out.println("[宿主] 玩家已加入 uuid=" + player.uuid());
        if(!headless) Events.fire(new EventType.PlayEvent());
        return player;
    }

    /** 处理一行输入。 */
    public static void handle(Player player, String line){
        if(line.startsWith("/")){
            if(!Vars.netServer.clientCommands.handleMessage(line.substring(1), player)) System.out.println("[宿主] 未知命令: " + line);
        }else if(!Vars.headless && BaseDialog.shown != null && line.matches("\\d+")){
            BaseDialog.shown.click(Integer.parseInt(line));
        }else if(!line.isEmpty()){
            System.out.println("[宿主] 输入 /命令" + (Vars.headless ? "" : "，或弹窗按钮的编号"));
        }
    }

    public static void main(String[] args) throws Exception{
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Player player = start(!(args.length > 0 && args[0].equals("client")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String line; (line = in.readLine()) != null; ) handle(player, line.trim());
    }
}
