package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Comments of activities, replies, likes per user, and the comments and likes addressed to the
 * caller.
 */
final class CommentRoutes {

    /** Rows of the "hot" list on the activity pages. */
    static final int HOT = 2;

    private final Store store;

    private CommentRoutes(Store store) {
        this.store = store;
    }

    static void register(Router router, Store store) {
        CommentRoutes c = new CommentRoutes(store);
        router.add("GET", "comments/hot/by/{activityId}/{activityType}", c::hot);
        router.add("GET", "comments/all/by/{activityId}/{activityType}", c::all);
        router.add("GET", "comments", c::mine);
        router.add("POST", "comments/add", c::add);
        router.add("POST", "comments/{commentId}/like/{activityType}", c::like);
        router.add("*", "comments/{commentId}/cancle/like/{activityType}", c::unlike);
        router.add("*", "comments/{commentId}/cancel/like/{activityType}", c::unlike);
    }

    /** The activity's comments, newest first. */
    private List<Store.Comment> of(String activityId) {
        List<Store.Comment> out = new ArrayList<>();
        for (Store.Comment c : store.comments.values()) {
            if (c.activityId.equals(activityId)) {
                out.add(c);
            }
        }
        out.sort((x, y) -> Long.compare(y.createdAt, x.createdAt));
        return out;
    }

    private List<Object> rows(Req r, List<Store.Comment> list, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.Comment c : list) {
            out.add(Views.comment(r, store, c, viewer));
        }
        return out;
    }

    /** C1: the count and the most liked comments (newest first among equals). */
    private Object hot(Req r) {
        Store.User viewer = r.userOrNull();
        List<Store.Comment> all = of(r.var("activityId"));
        List<Store.Comment> hot = new ArrayList<>(all);
        hot.sort((x, y) -> y.likes.size() - x.likes.size());
        return Json.map("commentSum", all.size(),
                "commentResEntityList", rows(r, hot.subList(0, Math.min(HOT, hot.size())), viewer));
    }

    /** C2: all comments, paged. */
    private Object all(Req r) {
        Store.User viewer = r.userOrNull();
        List<Store.Comment> all = of(r.var("activityId"));
        return Json.map("hasNextPage", Store.hasNext(all, r.page(), r.size()), "commentSum", all.size(),
                "commentResEntityList", rows(r, Store.page(all, r.page(), r.size()), viewer));
    }

    /** C3: replies to the caller's comments and likes of them (type "3"), newest first. */
    private Object mine(Req r) {
        Store.User u = r.user();
        List<Object[]> rows = new ArrayList<>();
        for (Store.Comment c : store.comments.values()) {
            Store.Comment parent = store.comments.get(c.replyTo);
            if (parent != null && parent.userId.equals(u.id) && !c.userId.equals(u.id)) {
                rows.add(new Object[]{c.createdAt, Views.comment(r, store, c, u)});
            }
            if (c.userId.equals(u.id)) {
                for (Map.Entry<String, Long> like : c.likes.entrySet()) {
                    Store.User liker = store.users.get(like.getKey());
                    if (liker != null && !liker.id.equals(u.id)) {
                        rows.add(new Object[]{like.getValue(), likeRow(r, c, liker, like.getValue())});
                    }
                }
            }
        }
        rows.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<Object> page = new ArrayList<>();
        for (Object[] row : Store.page(rows, r.page(), r.size())) {
            page.add(row[1]);
        }
        return Json.map("hasNextPage", Store.hasNext(rows, r.page(), r.size()), "resEntityList", page);
    }

    /** A like notice: who liked, when, and the liked comment's text. */
    private Map<String, Object> likeRow(Req r, Store.Comment c, Store.User liker, long at) {
        Store.Building b = store.buildings.get(liker.buildingId);
        String avatar = Views.url(r, liker.avatar);
        return Json.map("commentId", c.id, "id", c.id, "type", "3", "activityId", c.activityId,
                "userId", liker.id, "avater", avatar, "userAvater", avatar, "nickName", liker.nickName,
                "userBuildingName", b == null ? "" : b.name,
                "date", Views.fmt(at, "yyyy-MM-dd HH:mm"),
                "commentContent", c.content, "content", c.content,
                "hasLiked", false, "likeCount", c.likes.size());
    }

    /**
     * C4: activityId (may be missing for a reply: the replied comment's activity is used),
     * commentContent, replyCommentId ("" for a top-level comment).
     */
    private Object add(Req r) {
        Store.User u = r.user();
        JsonObject b = r.json();
        String content = Json.str(b, "commentContent").trim();
        if (content.isEmpty()) {
            throw ApiError.bad("评论内容不能为空");
        }
        String replyId = Json.str(b, "replyCommentId").trim();
        Store.Comment parent = null;
        if (!replyId.isEmpty() && !"null".equals(replyId)) {
            parent = store.comments.get(replyId);
            if (parent == null) {
                throw ApiError.notFound("回复的评论不存在");
            }
        }
        String activityId = Json.str(b, "activityId").trim();
        if (activityId.isEmpty() || "null".equals(activityId)) {
            if (parent == null) {
                throw ApiError.bad("缺少活动");
            }
            activityId = parent.activityId;
        }
        Store.Activity a = store.activity(activityId);
        Store.Comment c = new Store.Comment();
        c.id = store.newCommentId();
        c.activityId = a.id;
        c.userId = u.id;
        c.content = content;
        c.replyTo = parent == null ? "" : parent.id;
        c.createdAt = Store.now();
        store.comments.put(c.id, c);
        if (parent != null && !parent.userId.equals(u.id)) {
            store.notify(parent.userId, u.nickName + " 回复了你在「" + a.title + "」的评论：" + content);
        }
        return Views.comment(r, store, c, u);
    }

    private Store.Comment comment(Req r) {
        Store.Comment c = store.comments.get(r.var("commentId"));
        if (c == null) {
            throw ApiError.notFound("评论不存在");
        }
        return c;
    }

    /** C5: the caller likes a comment (once). */
    private Object like(Req r) {
        Store.User u = r.user();
        Store.Comment c = comment(r);
        if (c.likes.containsKey(u.id)) {
            throw ApiError.bad("已经赞过了");
        }
        c.likes.put(u.id, Store.now());
        if (!c.userId.equals(u.id)) {
            Store.Activity a = store.activities.get(c.activityId);
            store.notify(c.userId, u.nickName + " 赞了你在「" + (a == null ? "" : a.title) + "」的评论");
        }
        return Json.map("hasLiked", true, "likeCount", c.likes.size());
    }

    /** C6: the caller takes the like back. */
    private Object unlike(Req r) {
        Store.User u = r.user();
        Store.Comment c = comment(r);
        if (c.likes.remove(u.id) == null) {
            throw ApiError.bad("还没有赞过");
        }
        return Json.map("hasLiked", false, "likeCount", c.likes.size());
    }
}
