/*
 * Keeps a client-side copy of the shop catalog and of the player's owned item counts, and shows
 * them in a dialog. init registers the shop packets and the two response handlers, then ties
 * refresh to the /shop command and to each PlayEvent. When a response arrives, its handler
 * replaces the matching static collection and calls refreshCatalogView, which rebuilds the dialog
 * only while it is open. /shop opens the dialog right after sending the requests, so the first
 * view can show the loading line until the replies arrive.
 */
package seldavex;

import arc.Events;
import arc.scene.ui.layout.Table;
import arc.struct.ObjectMap;
import arc.struct.Seq;

import mindustry.Vars;
import mindustry.game.EventType;
import mindustry.net.Net;
import mindustry.ui.dialogs.BaseDialog;

/**
 * 客户端商城入口。
 * 负责：拉目录与权益、注册 /shop 命令入口、每局开始后刷新数据、渲染商城弹窗。
 */
public class SeldaVexClient{
    public static final Seq<ProductView> catalog = new Seq<>();
    public static final ObjectMap<String, Integer> myEntitlements = new ObjectMap<>();
    private static BaseDialog storeDialog;

    /** 客户端初始化时调用一次：注册包、注册响应处理、注册命令与每局刷新。 */
    public static void init(){
        // Packet ids follow registration order, so these five must be registered in the same order
        // as on the server.
        Net.registerPacket(ShopPackets.CatalogRequest::new);
        Net.registerPacket(ShopPackets.CatalogResponse::new);
        Net.registerPacket(ShopPackets.EntitlementsRequest::new);
        Net.registerPacket(ShopPackets.EntitlementsResponse::new);
        Net.registerPacket(ShopPackets.PurchaseRequest::new);

        Vars.net.handleClient(ShopPackets.CatalogResponse.class, p -> p.handleClient());
        Vars.net.handleClient(ShopPackets.EntitlementsResponse.class, p -> p.handleClient());

        // /shop：拉取最新数据并打开商城弹窗
        Vars.netServer.clientCommands.register("shop", "[page]", "官方充值商城", (args, player) -> {
            refresh();
            showStore();
        });

        // 每局进入时都拉一次数据
        Events.on(EventType.PlayEvent.class, e -> refresh());
    }

    /** 拉目录与权益。 */
    public static void refresh(){
        Vars.net.send(new ShopPackets.CatalogRequest(), true);
        Vars.net.send(new ShopPackets.EntitlementsRequest(), true);
    }

    public static void refreshCatalogView(){
        // 目录刷新后重开弹窗（如果之前开着）
        if(storeDialog != null && storeDialog.isShown()){
            storeDialog.hide();
            showStore();
        }
    }

    /**
     * 商城弹窗入口。用普通 BaseDialog + Table 排版。
     */
    public static void showStore(){
        BaseDialog dialog = new BaseDialog("充值商城");
        // Stored so that refreshCatalogView can tell whether this dialog is still shown and
        // replace it.
        storeDialog = dialog;

        Table t = new Table();
        if(catalog.isEmpty()){
            t.add("[lightgray]正在拉取商品列表…").left().row();
        }else{
            for(ProductView item : catalog){
                Integer owned = myEntitlements.get(item.id);
                t.add("[accent]" + item.name).left().growX().row();
                t.add("[lightgray]" + item.desc).left().growX().row();
                t.add("[gold]¥" + item.price).left().row();
                // Owned status comes only from the count in myEntitlements. A missing id or a
                // count of 0 shows the buy button.
                if(owned != null && owned > 0){
                    t.add("[green]已拥有").left().row();
                }else{
                    t.button("购买", () -> {
                        Vars.net.send(new ShopPackets.PurchaseRequest(item.id), true);
                        // This notice appears as soon as the request is sent and does not wait for
                        // any server reply.
                        Vars.ui.showInfo("订单已提交");
                    }).left().row();
                }
                t.row();
            }
        }

        t.button("刷新", () -> refresh()).row();
        t.button("关闭", () -> dialog.hide()).row();
        dialog.add(t).grow();
        dialog.show();
    }

    /** 推给客户端的商品显示体。 */
    public static class ProductView{
        public String id, name, desc;
        public int price;
    }
}
