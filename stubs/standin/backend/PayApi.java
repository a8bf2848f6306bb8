// Part of the backend stand-in (see BackendServer): products, pay types and payment orders. An order
// stays unpaid until the payment provider's notice, which only a test gives (BackendServer.markPaid);
// a paid VIP order makes the account VIP, a paid identity-check order buys face-check attempts.
package standin.backend;

import standin.backend.BackendServer.Fail;
import standin.backend.BackendServer.Raw;
import standin.backend.BackendServer.Req;
import standin.backend.Store.Account;
import standin.backend.Store.Order;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.route;

final class PayApi {
    static final int FACE_ATTEMPTS = 3;

    static void routes() {
        route("/product/checkstand.do", PayApi::products);
        route("/product/payType.do", PayApi::payTypes);
        route("/identify/checkstand.do", r -> obj("bucket", "remarry-identify", "name", "实名认证",
                "productId", Store.AUTH_PRODUCT, "realPrice", "6.00", "originalPrice", "10.00", "sign", Store.token()));
        route("/payment/create.do", PayApi::create);
        route("/payment/check.do", PayApi::check);
        route("/payment/page.do", PayApi::page);
    }

    private static Object products(Req r) throws Fail {
        Account me = r.me();
        List<Map<String, Object>> products = new ArrayList<>();
        for (Object[] p : Store.PRODUCTS) {
            products.add(obj("productId", p[0], "month", p[1], "realPrice", p[2], "discount", p[3], "initPriceStr", p[4]));
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        tags.add(obj("icon", "", "title", "无限聊天", "content", "不限次数收发消息"));
        tags.add(obj("icon", "", "title", "每日更多推荐", "content", "每天推荐" + RecommendApi.DAILY_VIP + "位"));
        tags.add(obj("icon", "", "title", "查看全部照片", "content", "看清TA的每一张照片"));
        List<Map<String, Object>> banners = new ArrayList<>();
        banners.add(obj("img", BackendServer.baseUrl + "photo/banner_vip.png", "action", 0, "link", ""));
        return obj("products", products, "tags", tags, "banners", banners,
                "intro", "会员服务按月计算，到期后可续费", "isVip", me.vip);
    }

    private static Object payTypes(Req r) throws Fail {
        r.me();
        List<Map<String, Object>> types = new ArrayList<>();
        for (Object[] t : Store.PAY_TYPES) {
            types.add(obj("payType", t[0], "title", t[1], "desc", t[2], "choose", types.isEmpty()));
        }
        return obj("payTypes", types);
    }

    private static Object[] product(int productId) {
        for (Object[] p : Store.PRODUCTS) {
            if ((Integer) p[0] == productId) return p;
        }
        return null;
    }

    private static Object create(Req r) throws Fail {
        Account me = r.me();
        int productId = r.i("productId"), payType = r.i("payTypeId");
        if (productId != Store.AUTH_PRODUCT && product(productId) == null) throw new Fail("-10001", "商品不存在");
        if (payType < 1 || payType > Store.PAY_TYPES.length) throw new Fail("-10002", "不支持的支付方式");
        if (r.i("count") < 1) throw new Fail("-10003", "购买数量不正确");
        Order o = new Order();
        o.orderId = "RM" + System.currentTimeMillis() + Store.digits(4);
        o.uid = me.uid;
        o.productId = productId;
        o.payType = payType;
        Store.orders.put(o.orderId, o);
        me.lastOrderId = o.orderId;
        String price = productId == Store.AUTH_PRODUCT ? "6.00" : (String) product(productId)[2];
        String signData = "out_trade_no=\"" + o.orderId + "\"&total_fee=\"" + price + "\"&subject=\"remarry"
                + productId + "\"&channel=\"" + r.s("paymentChannel") + "\"";
        return obj("orderId", o.orderId, "signData", signData,
                "sign", Integer.toHexString(signData.hashCode()) + Store.token().substring(0, 8),
                "htmlText", BackendServer.baseUrl + "payment/page.do?orderId=" + o.orderId);
    }

    private static Object check(Req r) throws Fail {
        Order o = Store.orders.get(r.s("orderId"));
        if (o == null || o.uid != r.me().uid) throw new Fail("-10004", "订单不存在");
        return obj("success", o.paid);
    }

    /** The web payment page of an order (WebPaymentHandler shows it); paying happens at the provider. */
    private static Object page(Req r) {
        Order o = Store.orders.get(r.s("orderId"));
        String text = o == null ? "订单不存在" : "订单 " + o.orderId + (o.paid ? " 已支付" : " 待支付");
        return new Raw("text/html;charset=UTF-8", ("<html><body><p>" + text + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    static boolean markPaid(String orderId) {
        Order o = Store.orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        Account a = Store.accounts.get(o.uid);
        if (o.productId == Store.AUTH_PRODUCT) {
            a.faceBought = true;
            a.faceCount += FACE_ATTEMPTS;
        } else {
            a.vip = true;
        }
        return true;
    }

    static Map<String, Object> authStatus(Account a) {
        return obj("isFaceDetectBought", a.faceBought, "remindFaceDetectCount", a.faceCount, "status", a.idStatus);
    }
}
