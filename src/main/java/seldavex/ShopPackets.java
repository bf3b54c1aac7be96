/*
 * Defines the five shop messages and how each is written to and read from the network. Client
 * requests carry either no data or just a product id. The server answers catalog and ownership
 * requests with parallel arrays, which the client turns back into SeldaVexClient's collections.
 * Server handlers take the player's identity from the connection, never from packet fields.
 * ShopCatalog drops virtual products before the catalog is sent.
 */
package seldavex;

import arc.struct.ObjectMap;
import arc.util.io.Reads;
import arc.util.io.Writes;

import java.util.ArrayList;
import java.util.List;

import mindustry.net.NetConnection;
import mindustry.net.Packet;

/** 商城用到的 packets。所有数据承载在基本类型上，序列化/反序列化自控。 */
public class ShopPackets{

    // ========== 目录请求/响应 ==========

    /** 客户端 → 服务端：请求商品目录。 */
    public static class CatalogRequest extends Packet{
        /**
         * The packet has no fields, so it keeps Packet's default read and write; its arrival alone
         * triggers the reply.
         */
        @Override public void handleServer(NetConnection con){
            // 直接回包：不需要读取 packet 里的字段，请求本身就是信号
            con.send(new CatalogResponse(ShopCatalog.of(SeldaVexPlugin.products)), true);
        }
    }

    /** 服务端 → 客户端：商品目录（带价格和展示名），以并列数组下发。 */
    public static class CatalogResponse extends Packet{
        public String[] ids = {};
        public String[] names = {};
        public String[] descs = {};
        public int[] prices = {};

        public CatalogResponse(){}
        public CatalogResponse(ShopCatalog catalog){
            this.ids = catalog.ids;
            this.names = catalog.names;
            this.descs = catalog.descs;
            this.prices = catalog.prices;
        }

        /**
         * The four arrays must have the same length, because only ids.length is written and the
         * other arrays are indexed by it. Each entry goes out as three strings then an int, and
         * read must take them back in exactly that order.
         */
        @Override public void write(Writes write){
            write.i(ids.length);
            for(int i = 0; i < ids.length; i++){
                write.str(ids[i]); write.str(names[i]); write.str(descs[i]); write.i(prices[i]);
            }
        }
        @Override public void read(Reads read){
            int len = read.i();
            // The arrays are rebuilt to the sent length, so an empty catalog arrives as
            // zero-length arrays rather than null.
            ids = new String[len]; names = new String[len]; descs = new String[len]; prices = new int[len];
            for(int i = 0; i < len; i++){
                ids[i] = read.str(); names[i] = read.str(); descs[i] = read.str(); prices[i] = read.i();
            }
        }

        @Override public void handleClient(){
            // Clearing first makes this a full replacement, so products missing from the response
            // disappear from the client.
            SeldaVexClient.catalog.clear();
            for(int i = 0; i < ids.length; i++){
                SeldaVexClient.ProductView v = new SeldaVexClient.ProductView();
                v.id = ids[i]; v.name = names[i]; v.desc = descs[i]; v.price = prices[i];
                SeldaVexClient.catalog.add(v);
            }
            SeldaVexClient.refreshCatalogView();
        }
    }

    // ========== 权益请求/响应 ==========

    /** 客户端 → 服务端：查自己当前权益。 */
    public static class EntitlementsRequest extends Packet{
        @Override public void handleServer(NetConnection con){
            // uuid 只信任连接自带的值，不信任客户端声称的值，防伪造。
            con.send(new EntitlementsResponse(SeldaVexPlugin.getEntitlements(con.uuid)), true);
        }
    }

    /** 服务端 → 客户端：权益镜像数组。 */
    public static class EntitlementsResponse extends Packet{
        public String[] ids = {};
        public int[] counts = {};

        public EntitlementsResponse(){}
        public EntitlementsResponse(ObjectMap<String, SeldaVexPlugin.Entitlement> map){
            // Only the counts are copied; expiry times are not sent to the client.
            ids = map.keys().toSeq().toArray(String.class);
            counts = new int[ids.length];
            for(int i = 0; i < ids.length; i++) counts[i] = map.get(ids[i]).count;
        }

        @Override public void write(Writes write){
            write.i(ids.length);
            for(int i = 0; i < ids.length; i++){ write.str(ids[i]); write.i(counts[i]); }
        }
        @Override public void read(Reads read){
            int len = read.i();
            ids = new String[len]; counts = new int[len];
            for(int i = 0; i < len; i++){ ids[i] = read.str(); counts[i] = read.i(); }
        }

        @Override public void handleClient(){
            // The map is cleared and refilled, so any id missing from this response no longer
            // counts as owned.
            SeldaVexClient.myEntitlements.clear();
            for(int i = 0; i < ids.length; i++) SeldaVexClient.myEntitlements.put(ids[i], counts[i]);
            SeldaVexClient.refreshCatalogView();
        }
    }

    // ========== 购买请求 ==========

    /** 客户端 → 服务端：请求购买某商品，服务端据此创建订单号。 */
    public static class PurchaseRequest extends Packet{
        public String productId;

        public PurchaseRequest(){}
        public PurchaseRequest(String productId){ this.productId = productId; }

        @Override public void write(Writes write){ write.str(productId); }
        @Override public void read(Reads read){ productId = read.str(); }

        @Override public void handleServer(NetConnection con){
            // The uuid comes from the connection, so a sender can only create orders for itself.
            SeldaVexPlugin.handlePurchase(con, con.uuid, productId);
        }
    }

    // ========== 目录结构体 ==========

    public static class ShopCatalog{
        public String[] ids = {};
        public String[] names = {};
        public String[] descs = {};
        public int[] prices = {};

        /**
         * Products are filtered in array order, so the catalog keeps the product list's order
         * without the virtual entries. With the current list, only vip_month and vip_year are
         * sent.
         */
        public static ShopCatalog of(SeldaVexPlugin.Product[] products){
            // 虚拟商品不出现在目录里
            List<SeldaVexPlugin.Product> open = new ArrayList<>();
            for(SeldaVexPlugin.Product p : products){
                if(p.saleType.equals("virtual")) continue;
                open.add(p);
            }
            ShopCatalog c = new ShopCatalog();
            // All four arrays are sized from the filtered list, which keeps them the same length
            // as CatalogResponse.write requires.
            c.ids = new String[open.size()];
            c.names = new String[open.size()];
            c.descs = new String[open.size()];
            c.prices = new int[open.size()];
            for(int i = 0; i < open.size(); i++){
                SeldaVexPlugin.Product p = open.get(i);
                c.ids[i] = p.id; c.names[i] = p.name; c.descs[i] = p.desc; c.prices[i] = p.price;
            }
            return c;
        }
    }
}
