/*
 * Registers routes on a Router for the home feed, search, discover pages, official and personal
 * activity pages, publishing, joined lists and collections, and answers each with ordered maps
 * from Json.map built over the shared in-memory Store. Most activity lists start from listed(),
 * which keeps the activities store.listed accepts and sorts them newest first by createdAt. Each
 * list is then cut into one page by Store.page, and where a response has hasNextPage,
 * Store.hasNext reads the same full list. Handlers that change data (publish, deletePersonal,
 * offline, collect, uncollect) change Store state directly. Some handlers call r.user() and others
 * r.userOrNull(), and many responses repeat one value under two keys, such as title and
 * activityTitle.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Home feed, discover page, search, activity pages (official and personal), publishing, people
 * who joined, and collections.
 */
final class FeedRoutes {

    private final Store store;

    private FeedRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        FeedRoutes f = new FeedRoutes(store);
        router.add("GET", "home/index", f::home);
        router.add("GET", "home/search", f::homeSearch);
        router.add("GET", "activities/search", f::activitySearch);
        router.add("GET", "find/all", f::findAll);
        router.add("GET", "find/recommend/activities/exclude/{topicId}", f::recommend);
        router.add("GET", "find/{kind}/{id}/activities", f::findList);
        router.add("GET", "official/activities/{id}", f::official);
        router.add("GET", "official/activities/{id}/for/apply", f::forApply);
        router.add("GET", "official/activities/{id}/ticket", f::tickets);
        router.add("POST", "personal/activities", f::publish);
        router.add("GET", "personal/activities/{id}", f::personal);
        router.add("DELETE", "personal/activities/{id}", f::deletePersonal);
        router.add("POST", "personal/activities/{id}/offline", f::offline);
        router.add("GET", "personal/activities/by/{userId}", f::published);
        router.add("GET", "activities/{userId}/joined", f::joined);
        router.add("GET", "activities/{id}/all/users", f::allUsers);
        router.add("GET", "activities/collections/by/user", f::collectionList);
        router.add("POST", "activities/{id}/collections", f::collect);
        router.add("*", "activities/{id}/collections/{type}", f::uncollect);
    }

    /** Listed activities (offline ones left out), newest first. */
    private List<Store.Activity> listed() {
        List<Store.Activity> out = new ArrayList<>();
        for (Store.Activity a : store.activities.values()) {
            if (store.listed(a)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((Store.Activity a) -> a.createdAt).reversed());
        return out;
    }

    private static boolean matches(Store.Activity a, String keyword) {
        String k = keyword.trim().toLowerCase();
        return a.title.toLowerCase().contains(k) || a.location.toLowerCase().contains(k)
                || a.shortLocation.toLowerCase().contains(k);
    }

    /** H1: activities and "joined a building" rows, newest first. */
    private Object home(Req r) {
        Store.User viewer = r.userOrNull();
        List<Object[]> rows = new ArrayList<>();
        for (Store.Activity a : listed()) {
            rows.add(new Object[]{a.createdAt, a});
        }
        for (Store.User u : store.users.values()) {
            if (store.buildings.containsKey(u.buildingId)) {
                rows.add(new Object[]{u.buildingJoinedAt, u});
            }
        }
        rows.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<Object[]> page = Store.page(rows, r.page(), r.size());
        List<Object> items = new ArrayList<>();
        for (Object[] row : page) {
            if (row[1] instanceof Store.Activity) {
                items.add(Views.activityItem(r, store, (Store.Activity) row[1], viewer));
            } else {
                Store.User u = (Store.User) row[1];
                items.add(Views.joinRow(r, u, store.buildings.get(u.buildingId)));
            }
        }
        return Json.map("activityBaseInfoResEntityList", items, "hasNextPage", Store.hasNext(rows, r.page(), r.size()));
    }

    private List<Store.Activity> search(String keyword) {
        List<Store.Activity> out = new ArrayList<>();
        if (keyword.trim().isEmpty()) {
            return out;
        }
        for (Store.Activity a : listed()) {
            if (matches(a, keyword)) {
                out.add(a);
            }
        }
        return out;
    }

    /** H2: name → array of rows. */
    private Object homeSearch(Req r) {
        Store.User viewer = r.userOrNull();
        List<Store.Activity> found = search(r.param("name"));
        return Views.activityItems(r, store, Store.page(found, r.page(), r.size()), viewer);
    }

    /** AC6: activityTitle → {hasNextPage, activityBaseInfoResEntityList}. */
    private Object activitySearch(Req r) {
        Store.User viewer = r.userOrNull();
        List<Store.Activity> found = search(r.param("activityTitle"));
        return Json.map("hasNextPage", Store.hasNext(found, r.page(), r.size()),
                "activityBaseInfoResEntityList", Views.activityItems(r, store, Store.page(found, r.page(), r.size()), viewer));
    }

    /** The listed activities of a topic, in the topic's order. */
    @SuppressWarnings("unchecked")
    private List<Store.Activity> topicActivities(Map<String, Object> topic) {
        List<Store.Activity> out = new ArrayList<>();
        for (String id : (List<String>) topic.get("activities")) {
            Store.Activity a = store.activities.get(id);
            if (a != null && store.listed(a)) {
                out.add(a);
            }
        }
        return out;
    }

    private Map<String, Object> topic(String id) {
        for (Map<String, Object> t : store.topics) {
            if (t.get("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * H3: banners, categories, hot tags, themes/topics, and the first topic's activities. A theme
     * row's pictures open their theme's list (find/topic/{id}/activities), so each carries the
     * theme's id as "id" and its activity's as "activityId".
     */
    private Object findAll(Req r) {
        Store.User viewer = r.userOrNull();
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : store.banners) {
            String image = Views.url(r, (String) b.get("image"));
            banners.add(Json.map("title", b.get("title"), "imageUrl", image, "image", image,
                    "url", b.get("url"), "actId", b.get("actId"), "activityId", b.get("actId")));
        }
        List<Object> classifies = new ArrayList<>();
        for (Map<String, Object> c : store.categories) {
            String image = Views.url(r, (String) c.get("image"));
            classifies.add(Json.map("id", c.get("id"), "title", c.get("title"), "name", c.get("title"),
                    "image", image, "imageUrl", image));
        }
        List<Object> topics = new ArrayList<>();
        for (Map<String, Object> t : store.topics) {
            List<Object> acts = new ArrayList<>();
            for (Store.Activity a : topicActivities(t)) {
                String image = a.images.isEmpty() ? "" : Views.url(r, a.images.get(0));
                acts.add(Json.map("id", t.get("id"), "activityId", a.id, "activityType", a.type, "title", a.title,
                        "imageUrl", image, "image", image));
            }
            topics.add(Json.map("id", t.get("id"), "name", t.get("name"), "title", t.get("name"), "topicActivities", acts));
        }
        List<Store.Activity> first = store.topics.isEmpty() ? new ArrayList<>() : topicActivities(store.topics.get(0));
        return Json.map("banners", banners, "classifies", classifies, "hotTags", new ArrayList<Object>(store.hotTags),
                "themes", topics, "topics", topics,
                "activityBaseInfoResEntityList", Views.activityItems(r, store, first, viewer));
    }

    /** H4: official activities outside the given topic, paged. */
    private Object recommend(Req r) {
        Store.User viewer = r.userOrNull();
        Map<String, Object> t = topic(r.var("topicId"));
        List<Store.Activity> exclude = t == null ? new ArrayList<>() : topicActivities(t);
        List<Store.Activity> out = new ArrayList<>();
        for (Store.Activity a : listed()) {
            if (a.official() && !exclude.contains(a)) {
                out.add(a);
            }
        }
        return Views.activityItems(r, store, Store.page(out, r.page(), r.size()), viewer);
    }

    /** H5: find/{category|tag|topic}/{id}/activities. */
    private Object findList(Req r) {
        Store.User viewer = r.userOrNull();
        String kind = r.vars.get("kind");
        String id = r.var("id");
        List<Store.Activity> out = new ArrayList<>();
        if ("topic".equals(kind)) {
            Map<String, Object> t = topic(id);
            if (t == null) {
                throw ApiError.notFound("专题不存在");
            }
            out = topicActivities(t);
        } else if ("category".equals(kind) || "tag".equals(kind)) {
            for (Store.Activity a : listed()) {
                if ("category".equals(kind) ? a.category.equals(id) : a.tags.contains(id)) {
                    out.add(a);
                }
            }
        } else {
            throw ApiError.notFound("接口不存在");
        }
        return Views.activityItems(r, store, Store.page(out, r.page(), r.size()), viewer);
    }

    private Store.Activity officialActivity(String id) {
        Store.Activity a = store.activity(id);
        if (!a.official()) {
            throw ApiError.notFound("活动不存在");
        }
        return a;
    }

    private Store.Activity personalActivity(String id) {
        Store.Activity a = store.activity(id);
        if (a.official()) {
            throw ApiError.notFound("活动不存在");
        }
        return a;
    }

    /** The first three of the joined users, as JoinedUser. */
    private List<Object> firstUsers(Req r, List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids.subList(0, Math.min(3, ids.size()))) {
            Store.User u = store.users.get(id);
            if (u != null) {
                out.add(Views.user(r, store, u));
            }
        }
        return out;
    }

    /** O1: ActivityDetail. */
    private Object official(Req r) {
        Store.User viewer = r.userOrNull();
        Store.Activity a = officialActivity(r.var("id"));
        List<String> joined = store.joinedUserIds(a);
        List<Object> details = new ArrayList<>();
        for (Map<String, Object> d : a.details) {
            String image = Views.url(r, (String) d.get("image"));
            details.add(Json.map("type", d.get("type"), "text", d.get("text"), "imageUrl", image));
        }
        long first = a.dates.isEmpty() ? 0 : Store.onDay(a.dates.get(0), a.startClock);
        long last = a.dates.isEmpty() ? 0 : Store.onDay(a.dates.get(a.dates.size() - 1), a.endClock);
        boolean enrolled = viewer != null && joined.contains(viewer.id);
        boolean collected = store.collected(viewer, a);
        boolean more = joined.size() > 3;
        return Json.map("id", a.id, "activityId", a.id, "activityType", a.type,
                "title", a.title, "activityTitle", a.title,
                "startTime", Views.fmt(first, "yyyy.MM.dd HH:mm"), "endTime", Views.fmt(last, "yyyy.MM.dd HH:mm"),
                "location", a.location, "shortLocation", a.shortLocation,
                "minPrice", Views.num(store.minPrice(a)), "maxPrice", Views.num(store.maxPrice(a)),
                "status", store.status(a),
                "isEnrolled", enrolled, "enrolled", enrolled,
                "isCollected", collected, "collected", collected,
                "imageUrls", Views.urls(r, a.images),
                "recommendReason", a.recommendReason,
                "joinedUsers", firstUsers(r, joined),
                "isMoreJoinUsers", more, "moreJoinUsers", more,
                "joinCount", joined.size(),
                "properties", a.properties,
                "details", details);
    }

    /** O2: the booking header. */
    private Object forApply(Req r) {
        r.user();
        Store.Activity a = officialActivity(r.var("id"));
        String image = a.images.isEmpty() ? "" : Views.url(r, a.images.get(0));
        return Json.map("activityId", a.id, "activityTitle", a.title, "avaterImage", Json.map("imageUrl", image),
                "joinCount", store.joinedUserIds(a).size(), "status", store.status(a));
    }

    /** O3: the days still to come (epoch-ms strings) and the SKUs. */
    private Object tickets(Req r) {
        r.user();
        Store.Activity a = officialActivity(r.var("id"));
        List<String> dates = new ArrayList<>();
        for (long d : a.dates) {
            if (d > Store.now()) {
                dates.add(String.valueOf(d));
            }
        }
        List<Object> skus = new ArrayList<>();
        for (Store.Sku s : a.skus) {
            skus.add(Json.map("skuId", s.id, "skuName", s.name, "skuPrice", Views.text(s.price), "number", 0));
        }
        return Json.map("activityId", a.id, "dateList", dates, "skus", skus);
    }

    /**
     * Publishes a personal activity for the caller. Fields (several spellings taken): title,
     * location/poi, content, numOfPeople/limit (0 = unlimited), per/price, startTime, endTime
     * (epoch ms or "yyyy-MM-dd HH:mm"), pictures (Qiniu keys or URLs).
     */
    private Object publish(Req r) {
        Store.User u = r.user();
        JsonObject b = r.json();
        String title = Json.first(b, "title", "activityTitle");
        if (title.isEmpty()) {
            throw ApiError.bad("请填写活动标题");
        }
        String location = Json.first(b, "location", "poi", "address", "place");
        if (location.isEmpty()) {
            throw ApiError.bad("请填写活动地点");
        }
        String startText = Json.first(b, "startTime", "start", "beginTime");
        String endText = Json.first(b, "endTime", "end");
        if (startText.isEmpty()) {
            throw ApiError.bad("请选择开始时间");
        }
        if (endText.isEmpty()) {
            throw ApiError.bad("请选择结束时间");
        }
        long start = parseTime(startText);
        long end = parseTime(endText);
        if (end <= start) {
            throw ApiError.bad("结束时间需晚于开始时间");
        }
        String per = Json.first(b, "per", "price", "fee");
        if (!per.isEmpty() && !per.matches("\\d+(\\.\\d+)?")) {
            throw ApiError.bad("费用格式不正确");
        }
        String limitText = Json.first(b, "numOfPeople", "limit", "peopleLimit");
        if (!limitText.isEmpty() && !limitText.matches("\\d+")) {
            throw ApiError.bad("人数格式不正确");
        }
        Store.Activity a = new Store.Activity();
        a.id = store.newActivityId();
        a.type = "1";
        a.creatorId = u.id;
        a.title = title;
        a.location = location;
        a.shortLocation = location;
        a.content = Json.first(b, "content", "description", "desc");
        a.limit = limitText.isEmpty() ? 0 : Integer.parseInt(limitText);
        a.per = per.isEmpty() ? "0" : per;
        a.start = start;
        a.end = end;
        a.createdAt = Store.now();
        a.images.addAll(Json.strings(b, "pictures"));
        if (a.images.isEmpty()) {
            a.images.addAll(Json.strings(b, "images"));
        }
        store.activities.put(a.id, a);
        return Json.map("id", a.id, "activityId", a.id, "status", store.status(a));
    }

    /** Epoch ms (or s), or "yyyy-MM-dd HH:mm[:ss]" with "-", "/" or "." between the date's parts. */
    static long parseTime(String s) {
        String t = s.trim();
        if (t.matches("\\d+")) {
            long v = Long.parseLong(t);
            return v < 100_000_000_000L ? v * 1000 : v;
        }
        String norm = t.replace('/', '-').replace('.', '-').replace('T', ' ');
        for (String p : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(norm).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            String withYear = t.contains("年") ? t : Calendar.getInstance().get(Calendar.YEAR) + "年" + t;
            return f.parse(withYear).getTime();
        } catch (ParseException e) {
            throw ApiError.bad("时间格式不正确：" + s);
        }
    }

    /** P1: a personal activity with its creator, participants and the caller's own state. */
    private Object personal(Req r) {
        Store.User viewer = r.userOrNull();
        Store.Activity a = personalActivity(r.var("id"));
        Store.User creator = store.users.get(a.creatorId);
        Store.Building cb = creator == null ? null : store.buildings.get(creator.buildingId);
        List<String> joined = store.joinedUserIds(a);
        boolean more = joined.size() > 3;
        Store.Participant mine = viewer == null ? null : a.participants.get(viewer.id);
        int status = store.status(a);
        Map<String, Object> info = Json.map("activityId", a.id, "id", a.id, "activityType", a.type,
                "title", a.title, "time", Views.timeText(a),
                "startTime", Views.fmt(a.start, "yyyy-MM-dd HH:mm"), "endTime", Views.fmt(a.end, "yyyy-MM-dd HH:mm"),
                "location", a.location, "poi", a.location, "content", a.content,
                "status", status, "hasMoreUsers", more, "moreUsers", more,
                "pictures", Views.urls(r, a.images),
                "numOfPeople", a.limit, "per", a.per);
        return Json.map("plActivityBaseResEntity", info,
                "userBaseInfoResEntity", creator == null ? Json.map() : Views.user(r, store, creator),
                "buildingName", cb == null ? "" : cb.name,
                "isCollection", store.collected(viewer, a),
                "isCreater", viewer != null && viewer.id.equals(a.creatorId),
                "status", mine == null ? 0 : Integer.parseInt(store.signStatus(a, mine)),
                "numOfJoin", joined.size(), "numOfPeople", a.limit, "per", a.per,
                "joinUserList", firstUsers(r, joined));
    }

    private Store.Activity ownPersonal(Req r) {
        Store.User u = r.user();
        Store.Activity a = personalActivity(r.var("id"));
        if (!u.id.equals(a.creatorId)) {
            throw ApiError.forbidden("只有发起人可以操作该活动");
        }
        return a;
    }

    /** P3: the creator deletes the activity (its comments and collections go with it). */
    private Object deletePersonal(Req r) {
        Store.Activity a = ownPersonal(r);
        store.activities.remove(a.id);
        store.comments.values().removeIf(c -> c.activityId.equals(a.id));
        for (Map<String, Long> c : store.collections.values()) {
            c.remove(a.id);
        }
        return Json.map();
    }

    /** P4: the creator takes the activity offline. */
    private Object offline(Req r) {
        Store.Activity a = ownPersonal(r);
        if (a.offline) {
            throw ApiError.bad("活动已下线");
        }
        a.offline = true;
        for (String uid : a.participants.keySet()) {
            store.notify(uid, "你报名的活动「" + a.title + "」已被发起人下线");
        }
        return Json.map("status", store.status(a));
    }

    /** P2: the activities a user published ("null" = the caller), newest first. */
    private Object published(Req r) {
        String uid = r.var("userId");
        if (uid.isEmpty()) {
            uid = r.user().id;
        } else {
            r.userOrNull();
        }
        List<Store.Activity> mine = new ArrayList<>();
        for (Store.Activity a : store.activities.values()) {
            if (uid.equals(a.creatorId)) {
                mine.add(a);
            }
        }
        mine.sort(Comparator.comparingLong((Store.Activity a) -> a.createdAt).reversed());
        List<Object> rows = new ArrayList<>();
        for (Store.Activity a : Store.page(mine, r.page(), r.size())) {
            rows.add(Views.myActivity(r, store, a));
        }
        return Json.map("hasNextPage", Store.hasNext(mine, r.page(), r.size()), "plActivityBaseResEntityList", rows);
    }

    /** AC1: the activities a user joined ("null" = the caller), last joined first. */
    private Object joined(Req r) {
        String uid = r.var("userId");
        Store.User viewer = uid.isEmpty() ? r.user() : r.userOrNull();
        if (uid.isEmpty()) {
            uid = viewer.id;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Store.Activity a : store.activities.values()) {
            if (a.official()) {
                long paid = 0;
                for (Store.Order o : store.orders.values()) {
                    if (o.userId.equals(uid) && o.activityId.equals(a.id) && "4".equals(store.orderStatus(o))) {
                        paid = Math.max(paid, o.paidAt);
                    }
                }
                if (paid > 0) {
                    rows.add(new Object[]{paid, a});
                }
            } else if (a.participants.containsKey(uid)) {
                rows.add(new Object[]{a.participants.get(uid).joinedAt, a});
            }
        }
        rows.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<Store.Activity> list = new ArrayList<>();
        for (Object[] row : Store.page(rows, r.page(), r.size())) {
            list.add((Store.Activity) row[1]);
        }
        return Views.activityItems(r, store, list, viewer);
    }

    /** AC2: everyone who joined, with their sign-in state (personal activities). */
    private Object allUsers(Req r) {
        r.userOrNull();
        Store.Activity a = store.activity(r.var("id"));
        List<String> ids = store.joinedUserIds(a);
        List<Object> rows = new ArrayList<>();
        for (String id : Store.page(ids, r.page(), r.size())) {
            Store.User u = store.users.get(id);
            if (u != null) {
                Store.Participant p = a.participants.get(id);
                rows.add(Views.userRow(r, store, u, p == null ? "" : store.signStatus(a, p)));
            }
        }
        return Json.map("userBaseInfoResEntityList", rows, "hasNextPage", Store.hasNext(ids, r.page(), r.size()),
                "count", ids.size());
    }

    /** AC3: the caller's collections, last collected first (as an array). */
    private Object collectionList(Req r) {
        Store.User u = r.user();
        Map<String, Long> mine = store.collections.get(u.id);
        List<Store.Activity> list = new ArrayList<>();
        if (mine != null) {
            List<Map.Entry<String, Long>> entries = new ArrayList<>(mine.entrySet());
            entries.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            for (Map.Entry<String, Long> e : entries) {
                Store.Activity a = store.activities.get(e.getKey());
                if (a != null) {
                    list.add(a);
                }
            }
        }
        return Views.activityItems(r, store, Store.page(list, r.page(), r.size()), u);
    }

    /** AC4: collect (the path's id; the body's activityType isn't needed). */
    private Object collect(Req r) {
        Store.User u = r.user();
        Store.Activity a = store.activity(r.var("id"));
        Map<String, Long> mine = store.collections.computeIfAbsent(u.id, k -> new java.util.LinkedHashMap<>());
        if (!mine.containsKey(a.id)) {
            mine.put(a.id, Store.now());
        }
        return Json.map("isCollected", true, "count", mine.size());
    }

    /** AC5: un-collect, whatever the verb. */
    private Object uncollect(Req r) {
        Store.User u = r.user();
        String id = r.var("id");
        Map<String, Long> mine = store.collections.get(u.id);
        if (mine == null || mine.remove(id) == null) {
            throw ApiError.bad("还没有收藏该活动");
        }
        return Json.map("isCollected", false, "count", mine.size());
    }
}
