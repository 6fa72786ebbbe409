package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server's whole state, in memory: seeded from seed.json at start, then changed only by the
 * routes. Seeded dates are day offsets from the day the server starts.
 */
final class Store {

    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    static final long DAY = 24 * HOUR;
    /** An unpaid order older than this reads as expired ("7"). */
    static final long ORDER_EXPIRY = 30 * MINUTE;
    /** An SMS code is good for this long. */
    static final long SMS_EXPIRY = 10 * MINUTE;

    static final class User {
        String id;
        String mobile = "";
        String password = "";
        String nickName = "";
        String gender = "";
        String companyName = "";
        /** A Qiniu key or a URL. */
        String avatar = "";
        String cityCountyId = "";
        String placeOfResidence = "";
        String buildingId = "";
        long buildingJoinedAt;
        String openid = "";
        long createdAt;
    }

    static final class Building {
        String id;
        String name;
        String address;
        String lat;
        String lng;
        String creatorId = "";
        long createdAt;
    }

    /** A point of interest for the AMap search stand-in. */
    static final class Place {
        String id;
        String name;
        String type;
        String address;
        String lat;
        String lng;
        String adname;
    }

    static final class Sku {
        String id;
        String name;
        BigDecimal price;
    }

    static final class Participant {
        String userId;
        /** "1" joined, "3" signed in (awaiting the creator), "4" confirmed; "2" is computed. */
        String signStatus = "1";
        long joinedAt;
        String contactName = "";
        String contactMobile = "";
    }

    static final class Activity {
        String id;
        /** "1" personal, "2" official. */
        String type;
        String title;
        String location = "";
        String shortLocation = "";
        String recommendReason = "";
        String content = "";
        String category = "";
        List<String> tags = new ArrayList<>();
        /** Keys or URLs; official banner images or personal pictures. */
        List<String> images = new ArrayList<>();
        long createdAt;
        // official
        List<Long> dates = new ArrayList<>();
        String startClock = "";
        String endClock = "";
        int status = 6;
        List<Sku> skus = new ArrayList<>();
        List<Map<String, Object>> properties = new ArrayList<>();
        List<Map<String, Object>> details = new ArrayList<>();
        // personal
        String creatorId = "";
        long start;
        long end;
        int limit;
        String per = "0";
        boolean offline;
        Map<String, Participant> participants = new LinkedHashMap<>();

        boolean official() {
            return "2".equals(type);
        }
    }

    static final class Comment {
        String id;
        String activityId;
        String userId;
        String content;
        String replyTo = "";
        long createdAt;
        /** userId → time of the like. */
        Map<String, Long> likes = new LinkedHashMap<>();
    }

    static final class OrderItem {
        String skuId;
        String name;
        BigDecimal price;
        int number;
    }

    static final class Order {
        String no;
        String userId;
        String activityId;
        long date;
        List<OrderItem> items = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        /** Stored status; read it through {@link Store#orderStatus}. */
        String status = "1";
        String payType = "";
        String contactName = "";
        String contactMobile = "";
        String companyName = "";
        long createdAt;
        long paidAt;

        int count() {
            int n = 0;
            for (OrderItem i : items) {
                n += i.number;
            }
            return n;
        }
    }

    static final class Notification {
        String id;
        String userId;
        String content;
        long date;
    }

    static final class Feedback {
        String userId;
        String text;
        String contact;
        long at;
    }

    static final class Upload {
        byte[] bytes;
        String hash;
        String mime;
        long at;
    }

    static final class SmsCode {
        String code;
        long expires;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Building> buildings = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();
    final Map<String, Activity> activities = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** userId → activityId → time collected. */
    final Map<String, Map<String, Long>> collections = new HashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** "purpose:mobile" → code. */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    final List<Map<String, Object>> categories = new ArrayList<>();
    final List<Map<String, Object>> hotTags = new ArrayList<>();
    /** id, name, activities (List of ids). */
    final List<Map<String, Object>> topics = new ArrayList<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    /** Keys of the seed's images, served as generated pictures. */
    final List<String> seedImages = new ArrayList<>();
    final Map<String, Object> version = new LinkedHashMap<>();

    final SecureRandom random = new SecureRandom();
    /** Local midnight of the day the server started. */
    final long day0;
    private long nextUser = 10001;
    private long nextBuilding = 301;
    private long nextActivity = 2001;
    private long nextComment = 5001;
    private long nextOrder = 1;
    private long nextNotification = 1;

    Store(JsonObject seed) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        day0 = c.getTimeInMillis();
        load(seed);
    }

    private static final java.util.concurrent.atomic.AtomicLong LAST_NOW = new java.util.concurrent.atomic.AtomicLong();

    /** The clock in ms, later than its last answer, so that what is made within one ms keeps its order. */
    static long now() {
        return LAST_NOW.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    /** The time of "hh:mm" on the day days after the start day. */
    long at(int days, String clock) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day0);
        c.add(Calendar.DATE, days);
        String[] hm = (clock == null || clock.isEmpty() ? "00:00" : clock).split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
        c.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
        return c.getTimeInMillis();
    }

    /** Same local day. */
    static boolean sameDay(long a, long b) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(a);
        Calendar cb = Calendar.getInstance();
        cb.setTimeInMillis(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** The time clock ("hh:mm") on the day of t. */
    static long onDay(long t, String clock) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        String[] hm = clock.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
        c.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---------------------------------------------------------------- seed

    private void load(JsonObject seed) {
        JsonObject v = Json.obj(seed, "version");
        if (v != null) {
            version.put("name", Json.str(v, "name"));
            version.put("code", Json.toInt(Json.str(v, "code"), 1));
            version.put("minCode", Json.toInt(Json.str(v, "minCode"), 1));
            version.put("file", Json.str(v, "file"));
        }
        for (JsonObject o : list(seed, "buildings")) {
            Building b = new Building();
            b.id = Json.str(o, "id");
            b.name = Json.str(o, "name");
            b.address = Json.str(o, "address");
            b.lat = Json.str(o, "lat");
            b.lng = Json.str(o, "lng");
            b.createdAt = at(-30, "09:00");
            buildings.put(b.id, b);
            nextBuilding = Math.max(nextBuilding, Long.parseLong(b.id) + 1);
        }
        for (JsonObject o : list(seed, "users")) {
            User u = new User();
            u.id = Json.str(o, "id");
            u.mobile = Json.str(o, "mobile");
            u.password = Json.str(o, "password");
            u.nickName = Json.str(o, "nickName");
            u.gender = Json.str(o, "gender");
            u.companyName = Json.str(o, "companyName");
            u.avatar = image(Json.str(o, "avatar"));
            u.buildingId = Json.str(o, "buildingId");
            u.buildingJoinedAt = at(Json.toInt(Json.str(o, "joinedDays"), 0), "10:00");
            u.createdAt = u.buildingJoinedAt - HOUR;
            users.put(u.id, u);
            nextUser = Math.max(nextUser, Long.parseLong(u.id) + 1);
        }
        for (JsonObject o : list(seed, "places")) {
            Place p = new Place();
            p.id = Json.str(o, "id");
            p.name = Json.str(o, "name");
            p.type = Json.str(o, "type");
            p.address = Json.str(o, "address");
            p.lat = Json.str(o, "lat");
            p.lng = Json.str(o, "lng");
            p.adname = Json.str(o, "adname");
            places.add(p);
        }
        for (JsonObject o : list(seed, "categories")) {
            categories.add(Json.map("id", Json.str(o, "id"), "title", Json.str(o, "title"), "image", image(Json.str(o, "image"))));
        }
        for (JsonObject o : list(seed, "hotTags")) {
            hotTags.add(Json.map("id", Json.str(o, "id"), "name", Json.str(o, "name")));
        }
        for (JsonObject o : list(seed, "topics")) {
            topics.add(Json.map("id", Json.str(o, "id"), "name", Json.str(o, "name"), "activities", Json.strings(o, "activities")));
        }
        for (JsonObject o : list(seed, "banners")) {
            banners.add(Json.map("title", Json.str(o, "title"), "image", image(Json.str(o, "image")),
                    "url", Json.str(o, "url"), "actId", Json.str(o, "actId")));
        }
        for (JsonObject o : list(seed, "officialActivities")) {
            Activity a = new Activity();
            a.id = Json.str(o, "id");
            a.type = "2";
            a.title = Json.str(o, "title");
            a.status = Json.toInt(Json.str(o, "status"), 6);
            a.createdAt = at(Json.toInt(Json.str(o, "createdDays"), 0), "10:00");
            a.location = Json.str(o, "location");
            a.shortLocation = Json.str(o, "shortLocation");
            a.recommendReason = Json.str(o, "recommendReason");
            a.category = Json.str(o, "category");
            a.tags = Json.strings(o, "tags");
            a.startClock = Json.str(o, "startTime");
            a.endClock = Json.str(o, "endTime");
            for (String d : Json.strings(o, "dates")) {
                a.dates.add(at(Json.toInt(d, 0), a.startClock));
            }
            for (String img : Json.strings(o, "images")) {
                a.images.add(image(img));
            }
            for (JsonObject s : list(o, "skus")) {
                Sku sku = new Sku();
                sku.id = Json.str(s, "skuId");
                sku.name = Json.str(s, "skuName");
                sku.price = new BigDecimal(Json.str(s, "skuPrice"));
                a.skus.add(sku);
            }
            for (JsonObject p : list(o, "properties")) {
                a.properties.add(Json.map("type", Json.toInt(Json.str(p, "type"), 1), "name", Json.str(p, "name"), "value", Json.str(p, "value")));
            }
            for (JsonObject d : list(o, "details")) {
                a.details.add(Json.map("type", Json.toInt(Json.str(d, "type"), 2), "text", Json.str(d, "text"), "image", image(Json.str(d, "image"))));
            }
            activities.put(a.id, a);
        }
        for (JsonObject o : list(seed, "personalActivities")) {
            Activity a = new Activity();
            a.id = Json.str(o, "id");
            a.type = "1";
            a.creatorId = Json.str(o, "creator");
            a.title = Json.str(o, "title");
            a.location = Json.str(o, "location");
            a.shortLocation = a.location;
            a.content = Json.str(o, "content");
            a.limit = Json.toInt(Json.str(o, "limit"), 0);
            a.per = Json.str(o, "per");
            a.offline = "true".equals(Json.str(o, "offline"));
            a.createdAt = at(Json.toInt(Json.str(o, "createdDays"), 0), "11:00");
            a.start = at(Json.toInt(Json.str(o, "startDay"), 0), Json.str(o, "startTime"));
            a.end = at(Json.toInt(Json.str(o, "endDay"), 0), Json.str(o, "endTime"));
            for (String img : Json.strings(o, "pictures")) {
                a.images.add(image(img));
            }
            for (JsonObject p : list(o, "participants")) {
                Participant part = new Participant();
                part.userId = Json.str(p, "userId");
                String s = Json.str(p, "signStatus");
                part.signStatus = "2".equals(s) ? "1" : s;
                part.joinedAt = a.createdAt + HOUR;
                User pu = users.get(part.userId);
                part.contactName = pu == null ? "" : pu.nickName;
                part.contactMobile = pu == null ? "" : pu.mobile;
                a.participants.put(part.userId, part);
            }
            activities.put(a.id, a);
            nextActivity = Math.max(nextActivity, Long.parseLong(a.id) + 1);
        }
        for (JsonObject o : list(seed, "comments")) {
            Comment c = new Comment();
            c.id = Json.str(o, "id");
            c.activityId = Json.str(o, "activityId");
            c.userId = Json.str(o, "userId");
            c.content = Json.str(o, "content");
            c.replyTo = Json.str(o, "replyTo");
            c.createdAt = at(Json.toInt(Json.str(o, "days"), 0), "08:00") + comments.size() * MINUTE;
            for (String liker : Json.strings(o, "likes")) {
                c.likes.put(liker, c.createdAt + HOUR);
            }
            comments.put(c.id, c);
            nextComment = Math.max(nextComment, Long.parseLong(c.id) + 1);
        }
        for (JsonObject o : list(seed, "orders")) {
            Activity a = activities.get(Json.str(o, "activityId"));
            Order order = new Order();
            order.userId = Json.str(o, "userId");
            order.activityId = a.id;
            order.date = a.dates.get(Json.toInt(Json.str(o, "dateIndex"), 0));
            for (JsonObject i : list(o, "items")) {
                addItem(order, a, Json.str(i, "skuId"), Json.toInt(Json.str(i, "number"), 1));
            }
            order.status = Json.str(o, "status");
            order.payType = Json.str(o, "payType");
            order.contactName = Json.str(o, "contactName");
            order.contactMobile = Json.str(o, "contactMobile");
            order.companyName = Json.str(o, "companyName");
            order.createdAt = at(Json.toInt(Json.str(o, "createdDays"), 0), "20:00");
            order.paidAt = "4".equals(order.status) || "6".equals(order.status) ? order.createdAt + 5 * MINUTE : 0;
            order.no = newOrderNo(order.createdAt);
            orders.put(order.no, order);
        }
        for (JsonObject o : list(seed, "notifications")) {
            notify(Json.str(o, "userId"), Json.str(o, "content"), at(Json.toInt(Json.str(o, "days"), 0), "09:00"));
        }
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : (JsonArray) o.get(key)) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** Records a seed image key so /files/ can draw it. */
    private String image(String key) {
        if (!key.isEmpty() && !key.startsWith("http")) {
            seedImages.add(key);
        }
        return key;
    }

    // ---------------------------------------------------------------- ids and tokens

    String newUserId() {
        return String.valueOf(nextUser++);
    }

    String newBuildingId() {
        return String.valueOf(nextBuilding++);
    }

    String newActivityId() {
        return String.valueOf(nextActivity++);
    }

    String newCommentId() {
        return String.valueOf(nextComment++);
    }

    /** yyyyMMdd of the creation day followed by a running number, e.g. "2026121600007". */
    String newOrderNo(long createdAt) {
        return String.format("%1$tY%1$tm%1$td%2$05d", createdAt, nextOrder++);
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- SMS

    /** Issues a 6-digit code for purpose and mobile, prints it on the console and keeps it. */
    String issueSms(String purpose, String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        SmsCode c = new SmsCode();
        c.code = code;
        c.expires = now() + SMS_EXPIRY;
        smsCodes.put(purpose + ":" + mobile, c);
        System.out.println("[stub-server] SMS to " + mobile + " (" + purpose + "): " + code);
        return code;
    }

    /** Checks and uses up a code; refuses with a message. */
    void checkSms(String purpose, String mobile, String code) {
        SmsCode c = smsCodes.get(purpose + ":" + mobile);
        if (code == null || code.trim().isEmpty()) {
            throw ApiError.bad("请填写验证码");
        }
        if (c == null || !c.code.equals(code.trim())) {
            throw ApiError.bad("验证码错误");
        }
        if (c.expires < now()) {
            smsCodes.remove(purpose + ":" + mobile);
            throw ApiError.bad("验证码已过期，请重新获取");
        }
        smsCodes.remove(purpose + ":" + mobile);
    }

    // ---------------------------------------------------------------- activities

    Activity activity(String id) {
        Activity a = activities.get(id);
        if (a == null) {
            throw ApiError.notFound("活动不存在");
        }
        return a;
    }

    /**
     * Official: 3 sign-up not open, 6 open, 7 offline, 8 ended (its last day is over).
     * Personal: 5 open for sign-up, 6 in progress, 7 ended, 8 offline.
     */
    int status(Activity a) {
        long now = now();
        if (a.official()) {
            if (a.status == 7) {
                return 7;
            }
            if (a.dates.isEmpty() || onDay(a.dates.get(a.dates.size() - 1), a.endClock) < now) {
                return 8;
            }
            return a.status;
        }
        if (a.offline) {
            return 8;
        }
        if (now >= a.end) {
            return 7;
        }
        if (now >= a.start) {
            return 6;
        }
        return 5;
    }

    /** Activities shown in lists: not offline. */
    boolean listed(Activity a) {
        int s = status(a);
        return a.official() ? s != 7 : s != 8;
    }

    /** Users enrolled in an activity, in order of joining: participants, or payers of official orders. */
    List<String> joinedUserIds(Activity a) {
        List<String> ids = new ArrayList<>();
        if (!a.official()) {
            ids.addAll(a.participants.keySet());
            return ids;
        }
        List<Order> paid = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.activityId.equals(a.id) && "4".equals(orderStatus(o))) {
                paid.add(o);
            }
        }
        paid.sort((x, y) -> Long.compare(x.paidAt, y.paidAt));
        for (Order o : paid) {
            if (!ids.contains(o.userId)) {
                ids.add(o.userId);
            }
        }
        return ids;
    }

    boolean hasJoined(Activity a, User u) {
        return u != null && joinedUserIds(a).contains(u.id);
    }

    /**
     * The participant's sign-in state: "1" joined, "2" may sign in now (in progress), "3" awaiting
     * confirmation, "4" confirmed; "0" when the activity ended or went offline before signing in.
     */
    String signStatus(Activity a, Participant p) {
        if ("1".equals(p.signStatus)) {
            int s = status(a);
            return s == 6 ? "2" : s == 7 || s == 8 ? "0" : "1";
        }
        return p.signStatus;
    }

    boolean collected(User u, Activity a) {
        return u != null && collections.containsKey(u.id) && collections.get(u.id).containsKey(a.id);
    }

    BigDecimal minPrice(Activity a) {
        if (!a.official()) {
            return price(a.per);
        }
        BigDecimal min = null;
        for (Sku s : a.skus) {
            min = min == null || s.price.compareTo(min) < 0 ? s.price : min;
        }
        return min == null ? BigDecimal.ZERO : min;
    }

    BigDecimal maxPrice(Activity a) {
        if (!a.official()) {
            return price(a.per);
        }
        BigDecimal max = BigDecimal.ZERO;
        for (Sku s : a.skus) {
            max = s.price.compareTo(max) > 0 ? s.price : max;
        }
        return max;
    }

    static BigDecimal price(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    // ---------------------------------------------------------------- orders

    /** Adds count tickets of the activity's SKU to the order, pricing them from the stored SKU. */
    void addItem(Order order, Activity a, String skuId, int number) {
        for (Sku s : a.skus) {
            if (s.id.equals(skuId)) {
                OrderItem i = new OrderItem();
                i.skuId = s.id;
                i.name = s.name;
                i.price = s.price;
                i.number = number;
                order.items.add(i);
                order.total = order.total.add(s.price.multiply(BigDecimal.valueOf(number)));
                return;
            }
        }
        throw ApiError.bad("票种不存在");
    }

    /** The stored status, with an unpaid order past its time read as expired ("7"). */
    String orderStatus(Order o) {
        if ("1".equals(o.status) && now() - o.createdAt > ORDER_EXPIRY) {
            return "7";
        }
        return o.status;
    }

    // ---------------------------------------------------------------- notifications

    void notify(String userId, String content, long at) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        Notification n = new Notification();
        n.id = String.valueOf(nextNotification++);
        n.userId = userId;
        n.content = content;
        n.date = at;
        notifications.add(n);
    }

    void notify(String userId, String content) {
        notify(userId, content, now());
    }

    // ---------------------------------------------------------------- paging

    /** The page-th page (1-based) of size items. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** True only while items remain after the page-th page. */
    static boolean hasNext(List<?> all, int page, int size) {
        return (long) page * size < all.size();
    }
}
