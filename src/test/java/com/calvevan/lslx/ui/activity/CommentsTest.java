/*
 * Tests commenting, replying and liking on the official and personal activity detail pages and in
 * the full comment list. The screens are driven through their buttons and comment popup, and
 * results are checked both on screen and through the backend's hot-comment endpoint. The helpers
 * find the latest popup, type and send in it, reach a detail page's hot comment rows, open
 * ReviewListActivity with the extras its see-more button sends, and read the Comment items of a
 * list. Tests log in fresh users and publish their own personal activities where needed. Some end
 * by removing the backend, or substituting a fake one, to check error and empty states.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.Comment;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J32–J35: commenting, replying, liking, and the list of all comments. */
public class CommentsTest extends PageTestBase {

    /**
     * The comment popup is read as the most recent popup window the application has shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types into the comment popup and taps send. */
    private static void send(String text) {
        // popup() is looked up on every send, so it acts on the popup opened by the latest tap.
        View content = popup().getContentView();
        ((EditText) content.findViewById(R.id.edit_review)).setText(text);
        click(content.findViewById(R.id.btn_send));
    }

    /** The hot comment rows of a detail page. */
    private static LinearLayout rows(android.app.Activity page) {
        return (LinearLayout) page.findViewById(R.id.review_list);
    }

    /**
     * Finds a list row by the text in its review_content view.
     */
    private static View row(ListView list, String content) {
        return row(list, R.id.review_content, content);
    }

    /**
     * Uses the same extras as the see-more intent checked in allCommentsOfAnActivity: the activity
     * id, type "2" for official or "1" for personal, and review_type 1.
     */
    private static ReviewListActivity reviews(String actId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class)
                .putExtra("extra_act_id", actId).putExtra("type", type).putExtra("review_type", 1);
        return Robolectric.buildActivity(ReviewListActivity.class, intent).setup().get();
    }

    private static ListView list(ReviewListActivity page) {
        return (ListView) page.findViewById(R.id.list_view);
    }

    /** The texts of the comments a list holds, in order. */
    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        // Non-Comment adapter items are skipped, so the result holds only comment texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Comment) {
                out.add(((Comment) list.getAdapter().getItem(i)).getContent());
            }
        }
        return out;
    }

    /** The hot comments of an activity as the current user sees them. */
    private static JsonObject hot(String actId, String type) throws Exception {
        // Reads the data part of the hot-comments answer; callers take commentSum or
        // commentResEntityList from it.
        return data(call("GET", "/comments/hot/by/" + actId + "/" + type, null)).getAsJsonObject();
    }

    @Test
    public void commentOnBothPages() throws Exception {
        loginNewUser();
        String activity = publish("羽毛球双打", inTwoDays(), inTwoDays() + HOUR, 4, "0");
        String phone = loginNewUser();
        // The count is read first, so the title check doesn't depend on how many comments activity
        // 1003 already holds.
        int before = hot("1003", "2").get("commentSum").getAsInt();

        ActDetailActivity page = official("1003");
        click(page.findViewById(R.id.btn_review));
        assertTrue(popup().isShowing());
        // Sending empty text sends nothing: the popup stays open and no toast appears.
        send("");
        assertTrue(popup().isShowing());
        assertNull(toast());
        send("需要自带纸笔吗？");
        waitForToast("评论成功");
        assertFalse(popup().isShowing());
        // The title has the form 评价（n）; with 5 comments before, the test waits for 评价（6）.
        waitFor(() -> text(page, R.id.review_title).equals("评价（" + (before + 1) + "）"));
        // The new comment becomes the first hot row.
        assertEquals("需要自带纸笔吗？", text(rows(page).getChildAt(0), R.id.review_content));
        // The name shown is 用户 plus the phone from index 7 on; for an 11-digit phone, that is its
        // last four digits.
        assertEquals("用户" + phone.substring(7), text(rows(page).getChildAt(0), R.id.user_name));

        ShadowToast.reset();
        ActPersonDetailActivity person = personal(activity);
        // A personal activity with no comments hides the whole review block.
        assertEquals(View.GONE, person.findViewById(R.id.review_container).getVisibility());
        click(person.findViewById(R.id.btn_review));
        send("算我一个");
        waitForToast("评论成功");
        waitFor(() -> text(person, R.id.review_title).equals("评价（1）"));
        assertEquals("算我一个", text(rows(person).getChildAt(0), R.id.review_content));
        // The backend records a comment on a personal activity with activityType "1".
        assertEquals("1", hot(activity, "1").getAsJsonArray("commentResEntityList").get(0).getAsJsonObject().get("activityType").getAsString());

        // no backend: on pages that never loaded, a comment that can't be sent says so
        backendGone();
        // Both detail screens are built fresh with no backend, so neither has loaded; the test
        // only requires that some toast appears.
        for (Class<? extends android.app.Activity> screen : Arrays.asList(ActDetailActivity.class, ActPersonDetailActivity.class)) {
            ShadowToast.reset();
            android.app.Activity offline = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("extra_act_id", activity)).setup().get();
            click(offline.findViewById(R.id.btn_review));
            send("还有名额吗？");
            waitFor(() -> toast() != null);
        }
    }

    @Test
    public void replyFromThePagesAndTheList() throws Exception {
        // The asker's display name is kept to check the quote line of the replies.
        String asker = "用户" + loginNewUser().substring(7);
        comment("1008", "2", "讲座有回放吗？", "");
        String activity = publish("周五桌游", inTwoDays(), inTwoDays() + HOUR, 0, "0");
        comment(activity, "1", "欢迎新手", "");
        // A second user does the replying, to the asker's comments.
        loginNewUser();

        ActDetailActivity page = official("1008");
        waitFor(() -> rows(page).getChildCount() > 0);
        // btn_add_review in a hot row opens the popup as a reply to that row's comment.
        click(rows(page).getChildAt(0).findViewById(R.id.btn_add_review));
        send("有的，会后发群里");
        waitForToast("评论成功");
        // The reply becomes the first row; on the official page its quote area shows the asker's
        // name and original text.
        waitFor(() -> "有的，会后发群里".equals(text(rows(page).getChildAt(0), R.id.review_content)));
        assertEquals(asker, text(rows(page).getChildAt(0), R.id.add_review_user));
        assertEquals("讲座有回放吗？", text(rows(page).getChildAt(0), R.id.add_review_content));

        ShadowToast.reset();
        ActPersonDetailActivity person = personal(activity);
        waitFor(() -> rows(person).getChildCount() > 0);
        click(rows(person).getChildAt(0).findViewById(R.id.btn_add_review));
        send("我也是新手");
        waitForToast("评论成功");
        waitFor(() -> "我也是新手".equals(text(rows(person).getChildAt(0), R.id.review_content)));
        // On the personal page the quote line reads 引用@ followed by the name and 发表的.
        assertEquals("引用@" + asker + "发表的", text(rows(person).getChildAt(0), R.id.add_review_user));

        // the list: a reply to the first of two rows goes to that row's comment
        ShadowToast.reset();
        ReviewListActivity all = reviews("1008", "2");
        click(row(list(all), "有的，会后发群里").findViewById(R.id.btn_add_review));
        send("谢谢");
        waitForToast("评论成功");
        // Waits for the popup to close before reading the backend.
        waitFor(() -> !popup().isShowing());
        // Entry 0 is the newest comment; it must be the reply, with replyResEntity holding the
        // comment it answered.
        JsonObject newest = hot("1008", "2").getAsJsonArray("commentResEntityList").get(0).getAsJsonObject();
        assertEquals("谢谢", newest.get("commentContent").getAsString());
        assertEquals("有的，会后发群里", newest.getAsJsonObject("replyResEntity").get("content").getAsString());
        // The reply is then looked up in the open list by its text.
        row(list(all), "谢谢");
    }

    @Test
    public void likeAndUnlike() throws Exception {
        // The author's phone is kept to log back in at the end.
        String author = loginNewUser();
        comment("1007", "2", "做的曲奇能带走吗？", "");
        String activity = publish("晨跑", inTwoDays(), inTwoDays() + HOUR, 0, "0");
        comment(activity, "1", "几点集合？", "");
        // A second user does all the liking, so the author never likes anything.
        loginNewUser();

        ActDetailActivity page = official("1007");
        waitFor(() -> rows(page).getChildCount() > 0);
        View like = rows(page).getChildAt(0).findViewById(R.id.btn_like);
        assertEquals("0", text(rows(page).getChildAt(0), R.id.liked_count));
        click(like);
        waitFor(() -> "1".equals(text(rows(page).getChildAt(0), R.id.liked_count)));
        // A like switches the icon to the highlighted drawable as well as raising the count.
        assertEquals(R.drawable.activity_details_bottom_comment_praise_hl, icon(like));
        // A freshly built page still shows the like as highlighted, so the state comes back from
        // the backend, not just from the old view.
        ActDetailActivity again = official("1007");
        waitFor(() -> rows(again).getChildCount() > 0);
        View liked = rows(again).getChildAt(0).findViewById(R.id.btn_like);
        assertEquals(R.drawable.activity_details_bottom_comment_praise_hl, icon(liked));
        click(liked);
        waitFor(() -> "0".equals(text(rows(again).getChildAt(0), R.id.liked_count)));
        assertEquals(R.drawable.activity_details_bottom_comment_praise, icon(liked));

        ActPersonDetailActivity person = personal(activity);
        waitFor(() -> rows(person).getChildCount() > 0);
        click(rows(person).getChildAt(0).findViewById(R.id.btn_like));
        waitFor(() -> "1".equals(text(rows(person).getChildAt(0), R.id.liked_count)));

        // The list shows the count of 1 from the like on the personal page; toggling twice goes 1
        // → 0 → 1.
        ReviewListActivity all = reviews(activity, "1");
        View row = row(list(all), "几点集合？");
        assertEquals("1", text(row, R.id.liked_count));
        click(row.findViewById(R.id.btn_like));
        waitFor(() -> "0".equals(text(row, R.id.liked_count)));
        click(row.findViewById(R.id.btn_like));
        waitFor(() -> "1".equals(text(row, R.id.liked_count)));

        // the author sees the count but not the other user's like
        loginAs(author);
        ActPersonDetailActivity authorView = personal(activity);
        waitFor(() -> rows(authorView).getChildCount() > 0);
        assertEquals("1", text(rows(authorView).getChildAt(0), R.id.liked_count));
        // The author sees the count of 1 but the plain icon, since the like belongs to the other
        // user.
        assertEquals(R.drawable.activity_details_bottom_comment_praise, icon(rows(authorView).getChildAt(0).findViewById(R.id.btn_like)));
    }

    @Test
    public void allCommentsOfAnActivity() throws Exception {
        // Runs with whatever login the previous state left; activity 1001 is expected to hold
        // exactly three comments.
        ActDetailActivity page = official("1001");
        waitFor(() -> page.findViewById(R.id.btn_see_more).getVisibility() == View.VISIBLE);
        click(page.findViewById(R.id.btn_see_more));
        Intent intent = nextStarted(page);
        assertEquals(ReviewListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("extra_act_id"));
        assertEquals("2", intent.getStringExtra("type"));
        assertEquals(1, intent.getIntExtra("review_type", 0));

        ReviewListActivity all = Robolectric.buildActivity(ReviewListActivity.class, intent).setup().get();
        waitFor(() -> contents(list(all)).size() == 3);
        assertEquals("评论回复", text(all.getSupportActionBar().getCustomView(), R.id.bar_title));
        // The three comments, in the order the list shows them.
        assertEquals(Arrays.asList("报名须知里写的是6岁以上。", "请问儿童几岁可以参加？", "去年参加过，路线很有意思！"), contents(list(all)));
        // All three fit in one page, so the footer says there are no more.
        assertEquals("没有更多了", text(((RefreshAndLoadMoreListView) list(all)).getLoadMoreFootView(), R.id.foot_tipsTextView));

        // twelve comments: two pages
        loginNewUser();
        String activity = publish("午后茶话会", inTwoDays(), inTwoDays() + HOUR, 0, "0");
        // Twelve comments on a fresh activity: the first page shows 10, and a tap on the footer
        // loads the remaining 2.
        for (int i = 1; i <= 12; i++) {
            comment(activity, "1", "第" + i + "条", "");
        }
        ActPersonDetailActivity person = personal(activity);
        waitFor(() -> person.findViewById(R.id.btn_see_more).getVisibility() == View.VISIBLE);
        click(person.findViewById(R.id.btn_see_more));
        Intent personIntent = nextStarted(person);
        assertEquals("1", personIntent.getStringExtra("type"));
        ReviewListActivity pages = Robolectric.buildActivity(ReviewListActivity.class, personIntent).setup().get();
        waitFor(() -> contents(list(pages)).size() == 10);
        View more = ((RefreshAndLoadMoreListView) list(pages)).getLoadMoreFootView();
        click(more);
        waitFor(() -> contents(list(pages)).size() == 12);
        // The newest comment comes first: 第12条 is at index 0 and 第1条 at index 11.
        assertEquals("第12条", contents(list(pages)).get(0));
        assertEquals("第1条", contents(list(pages)).get(11));
        assertEquals("没有更多了", text(more, R.id.foot_tipsTextView));

        // Activity 1005 has no comments, so the empty view shows 暂无评论.
        ReviewListActivity none = reviews("1005", "2");
        waitFor(() -> "暂无评论".equals(text(none, R.id.tv_empty)));
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty).getVisibility());

        // a failed load says so; a tap on it loads again
        backendGone();
        ReviewListActivity failed = reviews("1001", "2");
        waitFor(() -> shows(failed.getWindow().getDecorView(), "加载失败，点击重试"));
        // Points the app back at the test server; a tap on the error view then retries and loads
        // the three comments.
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        click(failed.findViewById(R.id.tv_loading_error));
        waitFor(() -> contents(list(failed)).size() == 3);

        // an answer without the list: no comments
        com.sun.net.httpserver.HttpServer fake = ActDetailTest.answerAll("{\"code\":0,\"success\":true,\"message\":\"ok\",\"data\":{\"hasNextPage\":false}}");
        ReviewListActivity noList = reviews("1001", "2");
        waitFor(() -> "暂无评论".equals(text(noList, R.id.tv_empty)));
        fake.stop(0);
    }
}
