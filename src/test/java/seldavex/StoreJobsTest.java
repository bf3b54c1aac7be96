package seldavex;

import arc.Events;
import mindustry.StandInHost;
import mindustry.Vars;
import mindustry.game.EventType;
import mindustry.gen.Player;
import mindustry.ui.dialogs.BaseDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** 各项功能经替身宿主启动插件后验证，控制台输出即玩家与日志所见。 */
class StoreJobsTest{
    /**
     * The L suffix makes the product long, so 365 * DAY (31,536,000,000) does not overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;

    @BeforeEach void capture(){
        console = System.out;
        // Autoflush and UTF-8 let take() decode the Chinese text with the same charset as soon as
        // it is printed.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /**
     * Put back after every test so the buffer stops swallowing output.
     */
    @AfterEach void restore(){ System.setOut(console); }

    /** 取出目前的输出并清空。 */
    private String take(){
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    /**
     * Builds a regex from the uuid's first 8 characters followed by two digit runs, e.g.
     * "1a2b3c4d-\d+-\d+"; those characters are hex from a random UUID, so they match literally.
     */
    private static String orderOf(Player player){ return player.uuid().substring(0, 8) + "-\\d+-\\d+"; }

    @Test void serverLoadsPlugin() throws Exception{
        StandInHost.start(true);
        assertTrue(take().contains("[store] 官方充值商城已加载，商品 4 项，虚拟商品开放=false"));
    }

    @Test void serverShopListsAllProducts() throws Exception{
        Player player = StandInHost.start(true);
        // Discards the startup output so only the /shop reply is checked.
        take();
        StandInHost.handle(player, "/shop");
        // Every chat line is printed with a "[聊天] " prefix, which is why lines after the first
        // carry it inside the expected text.
        assertTrue(take().contains("  会员月卡  ¥28\n[聊天]   会员年卡  ¥268\n"
            + "[聊天]   国风皮肤包  ¥12 [gray](暂未开放)\n[聊天]   机甲皮肤包  ¥18 [gray](暂未开放)\n"));
    }

    @Test void catalogCarriesServiceGoodsOnly() throws Exception{
        StandInHost.start(true);
        SeldaVexClient.catalog.clear();
        Vars.net.send(new ShopPackets.CatalogRequest(), true);
        List<String> got = new ArrayList<>();
        for(SeldaVexClient.ProductView v : SeldaVexClient.catalog) got.add(v.id + " " + v.name + " ¥" + v.price + " " + v.desc);
        // The two skin packs are not expected here.
        assertEquals(List.of("vip_month 会员月卡 ¥28 官方服高级权限 + 皮肤库", "vip_year 会员年卡 ¥268 年付优惠 20%"), got);
    }

    @Test void entitlementsFollowTheConnectionUuid() throws Exception{
        Player player = StandInHost.start(true);
        // Each amount is 100 times the listed price (2800 for ¥28, 26800 for ¥268).
        SeldaVexPlugin.deliver(player.uuid() + "-1", player.uuid(), 2800, "vip_month");
        // Delivered to a different uuid, so it must not appear for this connection.
        SeldaVexPlugin.deliver(player.uuid() + "-2", "other-" + player.uuid(), 26800, "vip_year");
        Vars.net.send(new ShopPackets.EntitlementsRequest(), true);
        assertEquals(1, SeldaVexClient.myEntitlements.get("vip_month"));
        assertNull(SeldaVexClient.myEntitlements.get("vip_year"));
    }

    @Test void purchaseCreatesOrder() throws Exception{
        Player player = StandInHost.start(true);
        take();
        Vars.net.send(new ShopPackets.PurchaseRequest("vip_year"), true);
        String text = take();
        assertTrue(text.matches("(?s).*\\[store\\] 创建订单 " + orderOf(player) + " .*"), text);
        // The pattern also requires the output to end with the line saying the payment channel is
        // not connected.
        assertTrue(text.matches("(?s).*订单 " + orderOf(player) + " 已创建（金额 ¥268）\n.*支付通道未接入，此为联调模式\n"), text);
    }

    @Test void purchaseRefusalsCreateNoOrder() throws Exception{
        Player player = StandInHost.start(true);
        // Owning a vip_month in advance makes the third request the already-owned case.
        SeldaVexPlugin.deliver(player.uuid() + "-vip", player.uuid(), 2800, "vip_month");
        take();
        // One request per refusal: unknown id, product not yet open, and a still-valid
        // entitlement.
        for(String id : new String[]{"not_exist", "skin_pack_1", "vip_month"}) Vars.net.send(new ShopPackets.PurchaseRequest(id), true);
        String text = take();
        assertTrue(text.contains("商品不存在") && text.contains("该商品暂未开放") && text.contains("你已拥有有效期的 会员月卡"), text);
        assertFalse(text.contains("创建订单"), text);
    }

    @Test void deliverRules() throws Exception{
        Player player = StandInHost.start(true);
        String uuid = player.uuid();
        // Taken before the delivery so that expiry is bounded on both sides: at least before + 365
        // days, at most now + 365 days.
        long before = System.currentTimeMillis();
        assertTrue(SeldaVexPlugin.deliver(uuid + "-y", uuid, 26800, "vip_year"));
        long year = SeldaVexPlugin.getEntitlements(uuid).get("vip_year").expiresAt;
        assertTrue(year >= before + 365 * DAY && year <= System.currentTimeMillis() + 365 * DAY);
        assertTrue(take().contains("购买成功: 会员年卡"));

        assertTrue(SeldaVexPlugin.deliver(uuid + "-m1", uuid, 2800, "vip_month"));
        long first = SeldaVexPlugin.getEntitlements(uuid).get("vip_month").expiresAt;
        // Reusing order id -m1 returns false and leaves the entitlement unchanged.
        assertFalse(SeldaVexPlugin.deliver(uuid + "-m1", uuid, 2800, "vip_month"));
        assertTrue(SeldaVexPlugin.deliver(uuid + "-m2", uuid, 2800, "vip_month"));
        SeldaVexPlugin.Entitlement month = SeldaVexPlugin.getEntitlements(uuid).get("vip_month");
        assertEquals(2, month.count);
        // The second month stacks on the previous expiry rather than on now, so if first is T + 30
        // days the result is T + 60 days.
        assertEquals(first + 30 * DAY, month.expiresAt);

        // A product id that does not exist is refused.
        assertFalse(SeldaVexPlugin.deliver(uuid + "-x", uuid, 2800, "not_exist"));
    }

    @Test void clientStartFetchesAtEachGame() throws Exception{
        Player player = StandInHost.start(false);
        // A client start fires PlayEvent, which has already fetched both products.
        assertEquals(2, SeldaVexClient.catalog.toArray(Object.class).length);
        SeldaVexPlugin.deliver(player.uuid() + "-1", player.uuid(), 2800, "vip_month");
        SeldaVexClient.catalog.clear();
        // A second PlayEvent on an emptied catalog refills it and also picks up the entitlement
        // delivered in between.
        Events.fire(new EventType.PlayEvent());
        assertEquals(2, SeldaVexClient.catalog.toArray(Object.class).length);
        assertEquals(1, SeldaVexClient.myEntitlements.get("vip_month"));
    }

    @Test void storeDialog() throws Exception{
        Player player = StandInHost.start(false);
        take();
        StandInHost.handle(player, "/shop");
        // Buttons are numbered in print order: one buy button per product, then refresh and close.
        assertTrue(take().endsWith("==== 充值商城 ====\n[accent]会员月卡\n[lightgray]官方服高级权限 + 皮肤库\n[gold]¥28\n[1] 购买\n"
            + "[accent]会员年卡\n[lightgray]年付优惠 20%\n[gold]¥268\n[2] 购买\n[3] 刷新\n[4] 关闭\n"));

        // Button 2 is the buy button for the year card.
        StandInHost.handle(player, "2");
        String bought = take();
        assertTrue(bought.matches("(?s).*订单 " + orderOf(player) + " 已创建（金额 ¥268）\n.*\\[提示\\] 订单已提交\n"), bought);

        SeldaVexPlugin.deliver(player.uuid() + "-1", player.uuid(), 2800, "vip_month");
        StandInHost.handle(player, "3");
        // The owned month card shows as owned with no buy button, so the numbers shift: buy is 1,
        // refresh is 2, close is 3.
        assertTrue(take().endsWith("[gold]¥28\n[green]已拥有\n[accent]会员年卡\n[lightgray]年付优惠 20%\n[gold]¥268\n[1] 购买\n[2] 刷新\n[3] 关闭\n"));
        StandInHost.handle(player, "3");
        // Button 3 is now close, which clears the shown dialog.
        assertNull(BaseDialog.shown);

        SeldaVexClient.catalog.clear();
        SeldaVexClient.showStore();
        // With an empty catalog the store shows only the loading line, refresh and close.
        assertTrue(take().contains("[lightgray]正在拉取商品列表…\n[1] 刷新\n[2] 关闭"));
    }
}
