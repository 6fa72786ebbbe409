/*
 * Imitates the app backend's booking routes over the shared store. Orders are kept by their
 * number, and each route that reads an order by its path id answers only for an order of the
 * caller.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Booking: official orders from SKUs and counts (totals from the stored prices), sign-ups for
 * personal activities, confirming, the caller's order list, detail and deletion, and the Alipay
 * order string. Nothing here marks an order paid through Alipay: no payment can happen on this
 * machine. A free order is paid at once when confirmed.
 */
final class OrderRoutes {

    private final Store store;

    private OrderRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        OrderRoutes o = new OrderRoutes(store);
        router.add("GET", "orders/personal/activity/base/info/by/{activityId}", o::personalInfo);
        router.add("POST", "orders/add/for/official/activity", o::addOfficial);
        router.add("POST", "orders/add/for/personal/activity", o::addPersonal);
        router.add("GET", "orders/{id}/base/info", o::view);
        router.add("POST", "orders/{id}/confirm/pay", o::confirm);
        router.add("GET", "orders/{id}/pay/success/for/official", o::view);
        router.add("GET", "orders/{id}/pay/success/for/personal", o::view);
        router.add("GET", "orders", o::list);
        router.add("GET", "orders/{id}/detail", o::view);
        router.add("DELETE", "orders/{id}", o::delete);
        router.add("GET", "alipay/{id}/pay/info", o::alipayInfo);
    }

    /** The caller's order of the path's id. */
    private Store.Order own(Req r, Store.User u) {
        Store.Order o = store.orders.get(r.var("id"));
        if (o == null || !o.userId.equals(u.id)) {
            throw ApiError.notFound("订单不存在");
        }
        return o;
    }

    /** OR1: title, image, the count joined and the activity's date (one entry). */
    private Object personalInfo(Req r) {
        r.user();
        Store.Activity a = store.activity(r.var("activityId"));
        if (a.official()) {
            throw ApiError.notFound("活动不存在");
        }
        List<String> dates = new ArrayList<>();
        dates.add(String.valueOf(a.start));
        return Json.map("activityId", a.id, "activityTitle", a.title,
                "activityImageUrl", a.images.isEmpty() ? "" : Views.url(r, a.images.get(0)),
                "numOfJoin", a.participants.size(), "numOfPeople", a.limit, "per", a.per,
                "dateList", dates);
    }

    /** OR2: {"activityId","date":"<epoch ms>","orderSkuReqEntityList":[{"skuId","number"}]} → an unpaid order. */
    private Object addOfficial(Req r) {
        Store.User u = r.user();
        JsonObject b = r.json();
        Store.Activity a = store.activity(Json.str(b, "activityId"));
        if (!a.official()) {
            throw ApiError.notFound("活动不存在");
        }
        switch (store.status(a)) {
            case 3:
                throw ApiError.bad("活动还未开始报名");
            case 7:
                throw ApiError.bad("活动已下线");
            case 8:
                throw ApiError.bad("活动已结束");
            default:
                break;
        }
        String dateText = Json.str(b, "date").trim();
        if (dateText.isEmpty() || "null".equals(dateText)) {
            throw ApiError.bad("请先选择日期");
        }
        long picked = FeedRoutes.parseTime(dateText);
        Long day = null;
        for (long d : a.dates) {
            if (Store.sameDay(d, picked) && d > Store.now()) {
                day = d;
            }
        }
        if (day == null) {
            throw ApiError.bad("请选择活动的有效日期");
        }
        Store.Order o = new Store.Order();
        o.userId = u.id;
        o.activityId = a.id;
        o.date = day;
        if (b.has("orderSkuReqEntityList") && b.get("orderSkuReqEntityList").isJsonArray()) {
            for (JsonElement e : (JsonArray) b.get("orderSkuReqEntityList")) {
                if (e.isJsonObject()) {
                    int n = Json.toInt(Json.str(e.getAsJsonObject(), "number"), 0);
                    if (n > 0) {
                        store.addItem(o, a, Json.str(e.getAsJsonObject(), "skuId"), n);
                    }
                }
            }
        }
        if (o.items.isEmpty()) {
            throw ApiError.bad("请先选择票种");
        }
        o.contactName = u.nickName;
        o.contactMobile = u.mobile;
        o.companyName = u.companyName;
        o.createdAt = Store.now();
        o.no = store.newOrderNo(o.createdAt);
        store.orders.put(o.no, o);
        store.notify(u.id, "你的订单" + o.no + "（「" + a.title + "」共" + o.count() + "件，合计¥" + Views.text(o.total)
                + "）已提交，" + (o.total.signum() == 0 ? "确认后即报名成功" : "请在30分钟内完成支付"));
        return Views.order(r, store, o);
    }

    /** OR3: {"activityId","date","contactMobile","contactName"} → the caller joins (paid on site). */
    private Object addPersonal(Req r) {
        Store.User u = r.user();
        JsonObject b = r.json();
        Store.Activity a = store.activity(Json.str(b, "activityId"));
        if (a.official()) {
            throw ApiError.notFound("活动不存在");
        }
        String name = Json.str(b, "contactName").trim();
        String mobile = Json.str(b, "contactMobile").trim();
        if (name.isEmpty()) {
            throw ApiError.bad("请填写姓名");
        }
        if (!UserRoutes.isMobile(mobile)) {
            throw ApiError.bad("手机格式不正确");
        }
        if (u.id.equals(a.creatorId)) {
            throw ApiError.bad("不能报名自己发布的活动");
        }
        switch (store.status(a)) {
            case 6:
                throw ApiError.bad("活动已开始，不能报名了");
            case 7:
                throw ApiError.bad("活动已结束");
            case 8:
                throw ApiError.bad("活动已下线");
            default:
                break;
        }
        if (a.participants.containsKey(u.id)) {
            throw ApiError.bad("你已报名该活动");
        }
        if (a.limit > 0 && a.participants.size() >= a.limit) {
            throw ApiError.bad("报名人数已满");
        }
        Store.Participant p = new Store.Participant();
        p.userId = u.id;
        p.joinedAt = Store.now();
        p.contactName = name;
        p.contactMobile = mobile;
        a.participants.put(u.id, p);
        Store.Order o = new Store.Order();
        o.userId = u.id;
        o.activityId = a.id;
        o.date = a.start;
        o.status = "4";
        o.contactName = name;
        o.contactMobile = mobile;
        o.companyName = u.companyName;
        o.createdAt = p.joinedAt;
        o.paidAt = p.joinedAt;
        o.no = store.newOrderNo(o.createdAt);
        store.orders.put(o.no, o);
        store.notify(u.id, "你已成功报名「" + a.title + "」，活动时间" + Views.timeText(a));
        store.notify(a.creatorId, u.nickName + " 报名了你发布的活动「" + a.title + "」");
        return Views.order(r, store, o);
    }

    /** OR4, OR6, OR7, OR9: the order. */
    private Object view(Req r) {
        return Views.order(r, store, own(r, r.user()));
    }

    /** OR5: contactName, contactMobile, companyName, payType; a free order is paid at once. */
    private Object confirm(Req r) {
        Store.User u = r.user();
        Store.Order o = own(r, u);
        refuseUnpayable(store.orderStatus(o));
        JsonObject b = r.json();
        String name = Json.str(b, "contactName").trim();
        String mobile = Json.str(b, "contactMobile").trim();
        if (name.isEmpty()) {
            throw ApiError.bad("请填写联系人姓名");
        }
        if (!UserRoutes.isMobile(mobile)) {
            throw ApiError.bad("手机格式不正确");
        }
        String payType = Json.str(b, "payType").trim();
        o.contactName = name;
        o.contactMobile = mobile;
        o.companyName = Json.str(b, "companyName").trim();
        o.payType = "2".equals(payType) ? "2" : "1";
        Store.Activity a = store.activities.get(o.activityId);
        if (o.total.signum() == 0) {
            o.status = "4";
            o.paidAt = Store.now();
            store.notify(u.id, "你已成功报名「" + (a == null ? "" : a.title) + "」，订单号" + o.no);
        }
        return Views.order(r, store, o);
    }

    private static void refuseUnpayable(String status) {
        switch (status) {
            case "1":
            case "2":
            case "5":
                return;
            case "4":
                throw ApiError.bad("订单已支付");
            case "7":
                throw ApiError.bad("订单已过期");
            case "6":
                throw ApiError.bad("订单已退款");
            default:
                throw ApiError.bad("订单已取消");
        }
    }

    /** OR8: the caller's official orders, newest first (as an array). */
    private Object list(Req r) {
        Store.User u = r.user();
        List<Store.Order> mine = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            Store.Activity a = store.activities.get(o.activityId);
            if (o.userId.equals(u.id) && a != null && a.official()) {
                mine.add(o);
            }
        }
        mine.sort((x, y) -> Long.compare(y.createdAt, x.createdAt));
        List<Object> rows = new ArrayList<>();
        for (Store.Order o : Store.page(mine, r.page(), r.size())) {
            rows.add(Views.order(r, store, o));
        }
        return rows;
    }

    /** OR10: the caller's order is removed. */
    private Object delete(Req r) {
        Store.Order o = own(r, r.user());
        store.orders.remove(o.no);
        return Json.map();
    }

    /**
     * AL1: {"body": the Alipay app-pay order string built from the order}. The signature is a
     * digest, not an Alipay key's: Alipay can't be reached from here.
     */
    private Object alipayInfo(Req r) throws Exception {
        Store.Order o = own(r, r.user());
        refuseUnpayable(store.orderStatus(o));
        if (o.total.signum() == 0) {
            throw ApiError.bad("免费订单无需支付");
        }
        Store.Activity a = store.activities.get(o.activityId);
        StringBuilder body = new StringBuilder();
        for (Store.OrderItem i : o.items) {
            body.append(body.length() == 0 ? "" : ",").append(i.name).append("x").append(i.number);
        }
        Map<String, Object> biz = Json.map("timeout_express", "30m", "product_code", "QUICK_MSECURITY_PAY",
                "total_amount", o.total.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "subject", a == null ? "订单" + o.no : a.title, "body", body.toString(), "out_trade_no", o.no);
        Map<String, String> params = new TreeMap<>();
        // A fixed app_id rather than a registered Alipay application's, so Alipay itself would not
        // accept this order string.
        params.put("app_id", "2016000000000000");
        params.put("biz_content", Json.GSON.toJson(biz));
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", Views.fmt(Store.now(), "yyyy-MM-dd HH:mm:ss"));
        params.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String sep = plain.length() == 0 ? "" : "&";
            plain.append(sep).append(e.getKey()).append('=').append(e.getValue());
            encoded.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        encoded.append("&sign=").append(URLEncoder.encode(Base64.getEncoder().encodeToString(digest), "UTF-8"));
        return Json.map("body", encoded.toString(), "orderNum", o.no, "totalPrice", Views.num(o.total));
    }
}
