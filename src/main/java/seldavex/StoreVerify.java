package seldavex;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心逻辑验证。零依赖，用最小 main 驱动 SeldaVexPlugin 的真实方法——
 * 直接测试插件本身的商品配置、发放幂等、非法单拒绝与权益记录，而不是复制业务规则。
 *
 * 用法（控制台）：
 *   mvn -B -q compile
 *   java -Dfile.encoding=UTF-8 -Dstdout.encoding=UTF-8 -cp target/classes seldavex.StoreVerify
 * 有失败项时以退出码 1 结束。
 */
public class StoreVerify {
    private static int passed = 0, failed = 0;
    private static final List<String> failures = new ArrayList<String>();

    public static void main(String[] args) {
        System.out.println("=== 官方充值商城 · 核心逻辑验证 ===\n");
        testProductCatalog();
        testUnknownProduct();
        testAmountMismatchRejected();
        testZeroOrNegativeAmountRejected();
        testServiceProductDelivered();
        testOrderIdempotent();
        testVirtualProductBlockedWithoutLicense();
        testVipRenewalStacks();
        testEntitlementsIsolatedPerPlayer();
        testOrderIdGeneration();

        System.out.println("\n=== 验证结果 ===");
        System.out.println("通过: " + passed + "  失败: " + failed);
        if (failed > 0) {
            System.out.println("\n失败明细:");
            for (String f : failures) System.out.println("  ✗ " + f);
            // A non-zero exit code lets a build script detect failures; all checks still run first
            // so every failure is listed.
            System.exit(1);
        }
        System.out.println("全部通过 ✓");
    }

    // ---- 测试 ----

    static void testProductCatalog() {
        check("商品数量为 4", SeldaVexPlugin.products.length == 4,
                "实际 " + SeldaVexPlugin.products.length);
        SeldaVexPlugin.Product vip = SeldaVexPlugin.findProduct("vip_month");
        check("存在会员月卡", vip != null, "为 null");
        // This guard means a missing product records one failure instead of aborting the run with
        // a null dereference.
        if (vip != null) {
            check("会员为服务型", "service".equals(vip.saleType), vip.saleType);
            check("会员月卡定价 28", vip.price == 28, String.valueOf(vip.price));
        }
        SeldaVexPlugin.Product skin = SeldaVexPlugin.findProduct("skin_pack_1");
        check("存在国风皮肤包", skin != null, "为 null");
        if (skin != null) check("皮肤为虚拟物品型", "virtual".equals(skin.saleType), skin.saleType);
    }

    static void testUnknownProduct() {
        check("未知商品返回 null", SeldaVexPlugin.findProduct("not_exist") == null, "非 null");
        check("空串返回 null", SeldaVexPlugin.findProduct("") == null, "非 null");
    }

    static void testAmountMismatchRejected() {
        // The plugin keeps state across tests, so each test uses its own order id and player id;
        // reusing one would trip the duplicate-order check instead of the rule under test.
        boolean ok = SeldaVexPlugin.deliver("order-bad-amount", "uuid-bad-amt", 100, "vip_month");
        check("金额不符时拒绝发放", !ok, "竟发放成功");
    }

    static void testZeroOrNegativeAmountRejected() {
        check("0 元拒绝发放", !SeldaVexPlugin.deliver("order-zero", "uuid-zero", 0, "vip_month"), "竟发放成功");
        check("负数拒绝发放", !SeldaVexPlugin.deliver("order-neg", "uuid-neg", -2800, "vip_month"), "竟发放成功");
    }

    static void testServiceProductDelivered() {
        String uuid = "uuid-service";
        // The test expects 2800 to be accepted for a price of 28, so amounts are in hundredths: 28
        // × 100 = 2800.
        boolean ok = SeldaVexPlugin.deliver("order-good-1", uuid, 2800, "vip_month");
        check("金额正确的服务型订单发放成功", ok, "被拒");
        SeldaVexPlugin.Entitlement e = SeldaVexPlugin.getEntitlements(uuid).get("vip_month");
        check("权益已记录", e != null, "为 null");
        if (e != null) {
            check("购买次数为 1", e.count == 1, String.valueOf(e.count));
            check("会员有未来到期时间", e.expiresAt > System.currentTimeMillis(), "到期时间 " + e.expiresAt);
        }
    }

    static void testOrderIdempotent() {
        String uuid = "uuid-idem";
        String orderId = "order-idempotent-1";
        // 首次发放
        check("首次发放成功", SeldaVexPlugin.deliver(orderId, uuid, 2800, "vip_month"), "被拒");
        // 再发一次同一订单号 —— 必须被拒绝，且不累加次数
        check("重复订单被拒", !SeldaVexPlugin.deliver(orderId, uuid, 2800, "vip_month"), "竟成功");
        SeldaVexPlugin.Entitlement e = SeldaVexPlugin.getEntitlements(uuid).get("vip_month");
        // The detail text checks for null itself, because it is built even when the condition is
        // false.
        check("重复回调未累加次数", e != null && e.count == 1, e == null ? "权益为 null" : "count=" + e.count);
    }

    static void testVirtualProductBlockedWithoutLicense() {
        check("合规开关必须为 false（版号未到位）", !SeldaVexPlugin.VIRTUAL_SALE_ENABLED, "开关被打开");
        String uuid = "uuid-virtual";
        boolean ok = SeldaVexPlugin.deliver("order-virtual-1", uuid, 1200, "skin_pack_1");
        check("虚拟商品在版号到位前拒绝发放", !ok, "竟发放成功");
        // A rejected delivery must not leave a partial entitlement behind.
        check("被拒订单不留权益记录", SeldaVexPlugin.getEntitlements(uuid).get("skin_pack_1") == null, "竟有记录");
    }

    static void testVipRenewalStacks() {
        String uuid = "uuid-renew";
        SeldaVexPlugin.deliver("order-r1", uuid, 2800, "vip_month");
        // The first expiry is read before renewing so the later check can show the second delivery
        // extended it.
        long first = SeldaVexPlugin.getEntitlements(uuid).get("vip_month").expiresAt;
        SeldaVexPlugin.deliver("order-r2", uuid, 2800, "vip_month");
        SeldaVexPlugin.Entitlement e = SeldaVexPlugin.getEntitlements(uuid).get("vip_month");
        check("续费累加次数", e != null && e.count == 2, e == null ? "权益为 null" : "count=" + e.count);
        check("续费后到期时间延后", e != null && e.expiresAt > first, e == null ? "权益为 null" : "未延后");
    }

    static void testEntitlementsIsolatedPerPlayer() {
        String a = "uuid-A";
        String b = "uuid-B";
        SeldaVexPlugin.deliver("order-a", a, 2800, "vip_month");
        check("A 有权益", SeldaVexPlugin.getEntitlements(a).get("vip_month") != null, "为 null");
        // Player B never receives a delivery, so any entitlement here would have leaked from A.
        check("B 不受影响", SeldaVexPlugin.getEntitlements(b).get("vip_month") == null, "竟有权益");
    }

    static void testOrderIdGeneration() {
        String uuid = "uuid-order-gen";
        String id1 = SeldaVexPlugin.nextOrderId(uuid);
        String id2 = SeldaVexPlugin.nextOrderId(uuid);
        check("订单号唯一", !id1.equals(id2), "两次相同: " + id1);
        // substring(0, 8) needs an id of at least 8 characters; "uuid-order-gen" gives the prefix
        // "uuid-ord".
        check("订单号含玩家标识", id1.startsWith(uuid.substring(0, 8)), id1);
    }

    // ---- 辅助 ----

    static void check(String name, boolean condition, String detail) {
        if (condition) {
            passed++;
            System.out.println("  ✓ " + name);
        } else {
            failed++;
            failures.add(name + "（实际: " + detail + "）");
            System.out.println("  ✗ " + name + "  — 实际: " + detail);
        }
    }
}
