package stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The JSON shapes of the models, shared by the routes. Keys are those the app's models read
 * (../shared/ref/API.md §2.12); where two spellings are in use both are sent.
 */
final class Views {

    private Views() {
    }

    static String fmt(long t, String pattern) {
        return t <= 0 ? "" : new SimpleDateFormat(pattern).format(new Date(t));
    }

    /** A stored key or URL as a URL the app can load; keys are served by /files/. */
    static String url(Req r, String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty()) {
            return "";
        }
        if (keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) {
            return keyOrUrl;
        }
        return r.base() + "/files/" + keyOrUrl;
    }

    static List<String> urls(Req r, List<String> keys) {
        List<String> out = new ArrayList<>();
        for (String k : keys) {
            out.add(url(r, k));
        }
        return out;
    }

    /** Numbers as JSON numbers without trailing zeros (99, 58.5). */
    static BigDecimal num(BigDecimal d) {
        BigDecimal s = d.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0) : s;
    }

    static String text(BigDecimal d) {
        return num(d).toPlainString();
    }

    // ---------------------------------------------------------------- users and buildings

    /** JoinedUser: the profile of a user (U8, creators, participants, members). */
    static Map<String, Object> user(Req r, Store store, Store.User u) {
        String avatar = url(r, u.avatar);
        Map<String, Object> m = Json.map(
                "userId", u.id, "id", u.id, "wanhuId", u.id,
                "nickName", u.nickName, "nickname", u.nickName,
                "avater", avatar, "userAvater", avatar, "avatar", avatar, "qiniuKey", u.avatar,
                "gender", u.gender,
                "companyName", u.companyName, "company", u.companyName,
                "cityCountyId", u.cityCountyId, "placeOfResidence", u.placeOfResidence);
        Store.Building b = store.buildings.get(u.buildingId);
        m.put("hasJoinedBuilding", b != null);
        if (b != null) {
            Map<String, Object> ref = Json.map("buildingId", b.id, "buildingName", b.name, "id", b.id, "name", b.name);
            m.put("building", ref);
            m.put("userBuilding", ref);
            m.put("buildingName", b.name);
        }
        return m;
    }

    /** JoinedUserRow: a row of a people list, with the sign-in state ("" when it doesn't apply). */
    static Map<String, Object> userRow(Req r, Store store, Store.User u, String signStatus) {
        Map<String, Object> m = user(r, store, u);
        m.put("signStatus", signStatus);
        return m;
    }

    /** Building. */
    static Map<String, Object> building(Store store, Store.Building b) {
        int members = 0;
        for (Store.User u : store.users.values()) {
            if (b.id.equals(u.buildingId)) {
                members++;
            }
        }
        return Json.map("buildingId", b.id, "id", b.id,
                "buildingName", b.name, "name", b.name,
                "buildingAddress", b.address, "address", b.address, "poi", b.address,
                "latitude", b.lat, "longitude", b.lng, "count", members);
    }

    /** BuildingJoinItem: the home feed row "user joined a building" (type "3"; id = the building's). */
    static Map<String, Object> joinRow(Req r, Store.User u, Store.Building b) {
        String avatar = url(r, u.avatar);
        return Json.map("type", "3", "id", b.id, "buildingId", b.id,
                "title", b.name, "buildingName", b.name, "poi", b.address,
                "time", fmt(u.buildingJoinedAt, "yyyy-MM-dd HH:mm"),
                "avatar", avatar, "avater", avatar, "userAvater", avatar,
                "nickName", u.nickName, "userId", u.id);
    }

    // ---------------------------------------------------------------- activities

    /** The date text of a list row: the official days, or the personal start. */
    static String dateText(Store.Activity a) {
        if (!a.official()) {
            return fmt(a.start, "MM月dd日 HH:mm");
        }
        if (a.dates.isEmpty()) {
            return "";
        }
        String first = fmt(a.dates.get(0), "MM月dd日");
        String last = fmt(a.dates.get(a.dates.size() - 1), "MM月dd日");
        return first.equals(last) ? first : first + "-" + last;
    }

    /** The time text of a personal activity, e.g. "12月18日 12:00-13:30". */
    static String timeText(Store.Activity a) {
        String start = fmt(a.start, "MM月dd日 HH:mm");
        return Store.sameDay(a.start, a.end) ? start + "-" + fmt(a.end, "HH:mm") : start + "-" + fmt(a.end, "MM月dd日 HH:mm");
    }

    /** ActivityItem / ActItem: a row of every activity list. */
    static Map<String, Object> activityItem(Req r, Store store, Store.Activity a, Store.User viewer) {
        String image = a.images.isEmpty() ? "" : url(r, a.images.get(0));
        Store.User creator = store.users.get(a.creatorId);
        String avatar = creator == null ? "" : url(r, creator.avatar);
        BigDecimal min = num(store.minPrice(a));
        return Json.map("id", a.id, "activityId", a.id,
                "activityType", a.type, "type", a.type,
                "title", a.title, "activityTitle", a.title,
                "location", a.location, "shortLocation", a.shortLocation.isEmpty() ? a.location : a.shortLocation,
                "poi", a.location,
                "date", dateText(a),
                "imageUrl", image, "image", image,
                "userAvater", avatar, "userAvatar", avatar, "nickName", creator == null ? "" : creator.nickName,
                "userId", a.creatorId,
                "createdAt", fmt(a.createdAt, "yyyy-MM-dd HH:mm"),
                "recommendReason", a.official() ? a.recommendReason : a.content,
                "minPrice", min, "maxPrice", num(store.maxPrice(a)), "price", min,
                "hasJoined", store.hasJoined(a, viewer),
                "status", store.status(a));
    }

    static List<Object> activityItems(Req r, Store store, List<Store.Activity> list, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.Activity a : list) {
            out.add(activityItem(r, store, a, viewer));
        }
        return out;
    }

    /** MyActivity: a row of "my published activities". */
    static Map<String, Object> myActivity(Req r, Store store, Store.Activity a) {
        return Json.map("id", a.id, "activityId", a.id, "title", a.title, "subtitle", a.content,
                "poi", a.location, "location", a.location, "date", timeText(a),
                "joinedCount", a.participants.size(), "pictures", urls(r, a.images),
                "status", store.status(a));
    }

    // ---------------------------------------------------------------- comments

    /** Comment, as seen by viewer. */
    static Map<String, Object> comment(Req r, Store store, Store.Comment c, Store.User viewer) {
        Store.User u = store.users.get(c.userId);
        Store.Activity a = store.activities.get(c.activityId);
        Store.Building b = u == null ? null : store.buildings.get(u.buildingId);
        String avatar = u == null ? "" : url(r, u.avatar);
        String type = a == null ? "" : a.type;
        Map<String, Object> m = Json.map("commentId", c.id, "id", c.id,
                "activityId", c.activityId, "activityType", type, "type", type,
                "userId", c.userId, "avater", avatar, "userAvater", avatar,
                "nickName", u == null ? "" : u.nickName,
                "userBuildingName", b == null ? "" : b.name,
                "date", fmt(c.createdAt, "yyyy-MM-dd HH:mm"),
                "commentContent", c.content, "content", c.content,
                "hasLiked", viewer != null && c.likes.containsKey(viewer.id),
                "likeCount", c.likes.size());
        Store.Comment parent = store.comments.get(c.replyTo);
        if (parent != null) {
            m.put("replyResEntity", quoted(store, parent));
        }
        return m;
    }

    /** Comment: the quoted comment of a reply. */
    static Map<String, Object> quoted(Store store, Store.Comment c) {
        Store.User u = store.users.get(c.userId);
        return Json.map("commentId", c.id, "nickName", u == null ? "" : u.nickName,
                "content", c.content, "commentContent", c.content,
                "actId", c.activityId, "activityId", c.activityId);
    }

    // ---------------------------------------------------------------- orders

    /** Sku of an order: skuId, skuName, skuPrice, number, and title/quantity for the detail rows. */
    static Map<String, Object> orderItem(Store.OrderItem i) {
        return Json.map("skuId", i.skuId, "skuName", i.name, "skuPrice", text(i.price), "number", i.number,
                "title", i.name, "quantity", i.number);
    }

    /** Order: the union of the list, detail and result shapes; id == orderNo == orderNum. */
    static Map<String, Object> order(Req r, Store store, Store.Order o) {
        Store.Activity a = store.activities.get(o.activityId);
        String image = a == null || a.images.isEmpty() ? "" : url(r, a.images.get(0));
        String title = a == null ? "" : a.title;
        List<Object> items = new ArrayList<>();
        for (Store.OrderItem i : o.items) {
            items.add(orderItem(i));
        }
        boolean free = o.total.signum() == 0;
        boolean official = a != null && a.official();
        String date = official ? fmt(Store.onDay(o.date, a.startClock), "yyyy-MM-dd HH:mm") : (a == null ? "" : timeText(a));
        String status = store.orderStatus(o);
        boolean noRefund = free || !official || !"4".equals(status);
        return Json.map("id", o.no, "orderNo", o.no, "orderNum", o.no,
                "activityId", o.activityId, "actId", o.activityId, "activityType", a == null ? "" : a.type,
                "title", title, "actTitle", title, "activityTitle", title,
                "picUrl", image, "actImage", image, "imageUrl", image, "activityImageUrl", image,
                "recommendReason", a == null ? "" : (official ? a.recommendReason : a.content),
                "date", date, "dateTime", String.valueOf(o.date),
                "userName", o.contactName, "name", o.contactName, "contactName", o.contactName,
                "phone", o.contactMobile, "contactMobile", o.contactMobile, "companyName", o.companyName,
                "address", a == null ? "" : a.location,
                "tickets", items, "skuBaseInfoResEntityList", items,
                "totalPrice", num(o.total), "price", text(o.total),
                "totalCount", o.count(), "itemCount", o.count(), "goodsCount", o.count(),
                "payType", o.payType, "payChannel", o.payType,
                "status", status,
                "createTime", fmt(o.createdAt, "yyyy-MM-dd HH:mm:ss"),
                "payTime", fmt(o.paidAt, "yyyy-MM-dd HH:mm:ss"),
                "isFreeOrder", free,
                "isRefundUnavailable", noRefund, "refundUnavailable", noRefund);
    }
}
