/*
 * Holds the fixed product list, the in-memory ownership records and the order handling for a
 * headless server. init hands off to SeldaVexClient on non-headless builds; on a server it
 * registers the shop packets and a chat-only /shop listing. handlePurchase checks a request, then
 * only logs and announces a new order id. deliver is the step that records ownership, guarded by a
 * set of order ids already handled. Records and handled ids live only in static collections, so
 * they start empty on every launch.
 */
package seldavex;

import arc.struct.ObjectMap;
import arc.util.Log;
import arc.util.Time;

import java.util.HashSet;
import java.util.Set;

import mindustry.Vars;
import mindustry.gen.Groups;
import mindustry.gen.Player;
import mindustry.mod.Plugin;
import mindustry.net.Net;
import mindustry.net.NetConnection;

/**
 * 主机端商城逻辑。
 * 负责：商品目录、购买命令入口、权益存储、订单发放。
 */
public class SeldaVexPlugin extends Plugin{

    /** 虚拟商品开放标志，目前仅用于加载日志。 */
    public static final boolean VIRTUAL_SALE_ENABLED = false;

    /**
     * 商品目录。
     * saleType="service" 代表服务商品（会员）—— 对外出售。
     * saleType="virtual"  代表虚拟商品（皮肤等） —— 暂不对外出售。
     */
    public static final Product[] products = {
        new Product("vip_month",  "会员月卡", 28,  "官方服高级权限 + 皮肤库", "service"),
        new Product("vip_year",   "会员年卡", 268, "年付优惠 20%", "service"),
        new Product("skin_pack_1","国风皮肤包", 12, "青花/水墨主题外观", "virtual"),
        new Product("skin_pack_2","机甲皮肤包", 18, "科幻机甲涂装", "virtual")
    };

    /**
     * key=uuid，value=权益（含拥有数与会员过期时间），仅存于内存。
     */
    private static final ObjectMap<String, ObjectMap<String, Entitlement>> entitlements = new ObjectMap<>();
    /** 防重放：已处理过的订单号（仅内存）。 */
    private static final Set<String> processedOrders = new HashSet<>();
    private static int orderCounter = 0;

    @Override
    public void init(){
        // 客户端：包、/shop 与每局刷新都交给 SeldaVexClient，不重复注册
        if(!Vars.headless){ SeldaVexClient.init(); return; }
        Net.registerPacket(ShopPackets.CatalogRequest::new);
        Net.registerPacket(ShopPackets.CatalogResponse::new);
        Net.registerPacket(ShopPackets.EntitlementsRequest::new);
        Net.registerPacket(ShopPackets.EntitlementsResponse::new);
        Net.registerPacket(ShopPackets.PurchaseRequest::new);

        // 服务器侧的 /shop 只用聊天消息列出商品
        Vars.netServer.clientCommands.register("shop", "[page]", "官方充值商城", (String[] args, Player player) -> {
            player.sendMessage("[gold]=== 官方充值商城 ===");
            for(Product p : products){
                boolean closed = p.saleType.equals("virtual");
                player.sendMessage("  " + p.name + "  ¥" + p.price + (closed ? " [gray](暂未开放)" : ""));
            }
        });

        Log.info("[store] 官方充值商城已加载，商品 " + products.length + " 项，虚拟商品开放=" + VIRTUAL_SALE_ENABLED);
    }

    // ========== 发放 ==========

    /**
     * 支付校验通过后的发放入口（供其他类调用）。
     * 返回 true 表示成功发放，false 表示已处理过 / 校验失败。
     */
    public static boolean deliver(String orderId, String uuid, int paidAmount, String productId){
        // The checks run in a fixed order, and each failure returns before anything is written.
        // The order id is added to processedOrders only on success, so an id that failed a check
        // can still be delivered later.
        if(processedOrders.contains(orderId)){
            Log.warn("[store] 订单重复，已忽略: " + orderId);
            return false;
        }
        Product product = findProduct(productId);
        if(product == null){
            Log.warn("[store] 未知商品: " + productId);
            return false;
        }
        // 金额校验（实收金额必须等于商品价 * 100）
        if(paidAmount != product.price * 100){
            Log.warn("[store] 金额不符 order=" + orderId + " 期望 " + (product.price*100) + " 实收 " + paidAmount);
            return false;
        }
        // 虚拟商品暂不发放
        if(product.saleType.equals("virtual")){
            Log.warn("[store] 虚拟商品暂未开放（等待版号）: " + productId);
            return false;
        }

        // 写权益：拥有数累加；会员另外累加到期时间。
        ObjectMap<String, Entitlement> map = entitlements.get(uuid, ObjectMap::new);
        Entitlement cur = map.get(productId);
        long expiresAt = 0;
        // Membership extends from the later of now and the current expiry, so renewing early adds
        // time instead of dropping what remains. The cast to long comes before the multiply
        // because 30 days (2,592,000,000 ms) and 365 days (31,536,000,000 ms) are both past the
        // int range.
        if(product.id.startsWith("vip_")){
            int days = product.id.equals("vip_year") ? 365 : 30;
            long base = (cur != null && cur.expiresAt > Time.millis()) ? cur.expiresAt : Time.millis();
            expiresAt = base + (long)days * 24 * 3600 * 1000;
        }else{
            // 非会员商品沿用原到期时间
            expiresAt = (cur != null) ? cur.expiresAt : 0;
        }
        // Each success adds one to the count, so a second vip_month delivery gives a count of 2.
        map.put(productId, new Entitlement((cur != null ? cur.count : 0) + 1, expiresAt));
        processedOrders.add(orderId);
        Log.info("[store] 发放成功 order=" + orderId + " uuid=" + uuid + " item=" + productId);
        // 在线玩家收一条通知
        Player player = Groups.player == null ? null : Groups.player.find(p -> p.uuid().equals(uuid));
        if(player != null) player.sendMessage("[green]购买成功: " + product.name);
        return true;
    }

    // ========== 购买请求 ==========

    /**
     * 创建订单号并提示玩家；支付通道尚未接入，不做扣款或发放。
     */
    public static void handlePurchase(NetConnection con, String uuid, String productId){
        // player may be null. Each message below is then skipped, but the order is still created
        // and logged.
        Player player = Groups.player == null ? null : Groups.player.find(p -> p.uuid().equals(uuid));
        Product product = findProduct(productId);
        if(product == null){
            if(player != null) player.sendMessage("[red]商品不存在");
            return;
        }
        if(product.saleType.equals("virtual")){
            if(player != null) player.sendMessage("[red]该商品暂未开放");
            return;
        }
        // vip 未到期重复买的提示
        ObjectMap<String, Entitlement> ent = getEntitlements(uuid);
        Entitlement cur = ent.get(productId);
        // Only an unexpired member product blocks a repeat purchase. Expired memberships and
        // non-member items go on to order creation.
        if(cur != null && productId.startsWith("vip_") && cur.expiresAt > Time.millis()){
            if(player != null) player.sendMessage("[yellow]你已拥有有效期的 " + product.name + "，请到期后再购买");
            return;
        }
        String orderId = nextOrderId(uuid);
        // This is the same price * 100 figure that deliver later demands as paidAmount.
        int amount = product.price * 100;
        Log.info("[store] 创建订单 " + orderId + " uuid=" + uuid + " item=" + productId + " amount=" + amount);
        // 向玩家提示订单信息
        if(player != null){
            player.sendMessage("[yellow]订单 " + orderId + " 已创建（金额 ¥" + product.price + "）");
            player.sendMessage("[gray]支付通道未接入，此为联调模式");
        }
    }

    // ========== 工具 ==========

    public static Product findProduct(String id){
        for(Product p : products) if(p.id.equals(id)) return p;
        return null;
    }

    public static ObjectMap<String, Entitlement> getEntitlements(String uuid){
        // An unknown uuid gets an empty map from ObjectMap::new instead of null, so callers can
        // read from it directly.
        return entitlements.get(uuid, ObjectMap::new);
    }

    /** 订单号：uuid 前 8 位 + 毫秒 + 计数。 */
    public static String nextOrderId(String uuid){
        // The counter goes up before use, so the first id ends in -1. For a uuid "abc", shorter
        // than 8 characters, the whole string is the prefix, giving abc-<millis>-1.
        orderCounter++;
        return uuid.substring(0, Math.min(8, uuid.length())) + "-" + Time.millis() + "-" + orderCounter;
    }

    // ========== 商品结构 ==========

    public static class Product{
        /**
         * saleType is only ever compared with "virtual"; any other value is treated as sellable.
         */
        public final String id, name, desc, saleType;
        public final int price;
        public Product(String id, String name, int price, String desc, String saleType){
            this.id = id; this.name = name; this.price = price; this.desc = desc; this.saleType = saleType;
        }
    }

    /** 权益镜像：count=拥有数，expiresAt=会员到期时毫秒（0无）。 */
    public static class Entitlement{
        public final int count;
        /**
         * Zero means no expiry. deliver sets a non-zero value only for ids that begin with vip_.
         */
        public final long expiresAt;
        public Entitlement(int count, long expiresAt){ this.count = count; this.expiresAt = expiresAt; }
    }
}
