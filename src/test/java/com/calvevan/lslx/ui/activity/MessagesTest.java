/*
 * Checks the two screens reached from MainActivity's Messages tab: system notifications, and
 * replies and likes to my comments. Each test opens its screen empty, fills the inbox through
 * repliesAndALike, then expects a first page of 10 rows and 12 after loadMore. The phone and
 * replier fields are set during a test and read by repliesAndALike and by the row assertions. Rows
 * are rendered by calling the wrapped adapter's getView directly, without depending on which list
 * children are laid out.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.session.Session;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J75, J76: system notifications and the comments and likes addressed to me, from the Messages tab. */
public class MessagesTest extends AppTest {

    private String phone;
    private String replier;

    /** Opens the Messages tab, taps the entry and opens the screen it starts. */
    private static <T extends Activity> T openFromMessages(int entry, Class<T> type) {
        // The item extra selects the Messages tab, which the next line confirms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MESSAGE)).setup().get();
        assertTrue(main.findViewById(R.id.rbt_message).isSelected());
        // Clears earlier starts, so nextStarted returns the screen the entry opens.
        shadowOf(main).clearNextStartedActivities();
        assertEquals(View.VISIBLE, main.findViewById(entry).getVisibility());
        click(main.findViewById(entry));
        Intent intent = nextStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built with the captured intent, so its extras, such as review_type, are
        // those the tab sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static RefreshAndLoadMoreListView list(Activity activity) {
        return (RefreshAndLoadMoreListView) activity.findViewById(R.id.list_view);
    }

    private static BaseAdapter rows(Activity activity) {
        // The list's adapter is a HeaderViewListAdapter. Unwrapping it gives positions that do not
        // count the header rows.
        return (BaseAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static String rowText(Activity activity, int position, int id) {
        // Passing null as the convertView forces a freshly inflated row on each call.
        View row = rows(activity).getView(position, null, list(activity));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A new user comments on activity 1002; another new user replies to it eleven times and then
     * likes it, which the backend reports to the first user (12 notifications, 12 reply/like rows).
     * Ends logged in as the first user.
     */
    private void repliesAndALike() throws Exception {
        // The comment is posted as the currently logged-in user, whose phone the test holds, and
        // its id is read from the response's data object.
        String commentId = new JSONObject(call("POST", "/comments/add",
                "{\"activityId\":\"1002\",\"commentContent\":\"几点集合？\",\"replyCommentId\":\"\"}"))
                .getJSONObject("data").getString("commentId");
        // The replier's display name is "用户" plus the phone from index 7. For an 11-digit phone
        // that is the last four digits, so 13800000001 gives 0001.
        replier = "用户" + loginNewUser().substring(7);
        // Eleven numbered replies, then one like below, make the twelve entries the paging checks
        // need.
        for (int i = 1; i <= 11; i++) {
            call("POST", "/comments/add", "{\"commentContent\":\"回复" + i + "\",\"replyCommentId\":\"" + commentId + "\"}");
        }
        call("POST", "/comments/" + commentId + "/like/2", "{}");
        // Logs back in as the comment's author, so the screens show that user's inbox.
        login(phone, SEED_PASSWORD);
    }

    @Test
    public void systemNotificationsArePaged() throws Exception {
        phone = loginNewUser();
        SystemMessageActivity empty = openFromMessages(R.id.system_layout, SystemMessageActivity.class);
        waitFor(() -> shows(empty.getWindow().getDecorView(), "暂无消息"));

        repliesAndALike();
        SystemMessageActivity messages = openFromMessages(R.id.system_layout, SystemMessageActivity.class);
        // The first page holds 10 rows, newest first: row 0 is the like and row 1 is reply 11.
        waitFor(() -> rows(messages).getCount() == 10);
        assertTrue(rowText(messages, 0, R.id.content).startsWith(replier + " 赞了你在「"));
        assertTrue(rowText(messages, 1, R.id.content).startsWith(replier + " 回复了你在「"));
        assertTrue(rowText(messages, 1, R.id.content).endsWith("」的评论：回复11"));
        // The date column's first six characters, "MM月dd日", must equal today's month and day.
        assertEquals(new SimpleDateFormat("MM月dd日").format(new Date()), rowText(messages, 0, R.id.date).substring(0, 6));

        list(messages).loadMore();
        waitFor(() -> rows(messages).getCount() == 12);
        // After the second page, row 11 holds the oldest entry, reply 1.
        assertTrue(rowText(messages, 11, R.id.content).endsWith("」的评论：回复1"));

        // the message service does not answer (the proxy that reaches it is gone)
        backendGone();
        System.setProperty("http.proxyPort", System.getProperty("lslx.base.url").replaceAll(".*:(\\d+)/$", "$1"));
        // Evicting pooled connections stops new requests from reusing sockets opened before the
        // backend went away.
        httpClient().connectionPool().evictAll();
        SystemMessageActivity offline = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        waitFor(() -> shows(offline.getWindow().getDecorView(), "加载失败，点击重试"));
    }

    @Test
    public void repliesAndLikesToMyCommentsArePaged() throws Exception {
        phone = loginNewUser();
        ReviewListActivity empty = openFromMessages(R.id.review_layout, ReviewListActivity.class);
        waitFor(() -> shows(empty.getWindow().getDecorView(), "暂无评论"));

        repliesAndALike();
        ReviewListActivity reviews = openFromMessages(R.id.review_layout, ReviewListActivity.class);
        // The Messages tab opens the review list with review_type 2.
        assertEquals(2, reviews.getIntent().getIntExtra("review_type", 0));
        waitFor(() -> rows(reviews).getCount() == 10);
        assertEquals("点赞", rowText(reviews, 0, R.id.text));
        assertEquals(replier, rowText(reviews, 0, R.id.user_name));
        assertEquals("几点集合？", rowText(reviews, 0, R.id.add_review_content));
        assertEquals("评论", rowText(reviews, 1, R.id.text));
        assertEquals("回复11", rowText(reviews, 1, R.id.review_content));
        // The quote names the author by the same "用户" plus phone suffix rule used for the replier.
        assertEquals("引用@用户" + phone.substring(7) + "发表的", rowText(reviews, 1, R.id.add_review_user));

        list(reviews).loadMore();
        waitFor(() -> rows(reviews).getCount() == 12);
        // Row 1 is unchanged after loadMore, so the next page is appended without reordering or
        // repeating the first.
        assertEquals("回复11", rowText(reviews, 1, R.id.review_content));
        assertEquals("回复1", rowText(reviews, 11, R.id.review_content));

        // a reply drawn in the like row's recycled view shows its like, count, reply button, text and quote
        View reused = rows(reviews).getView(1, rows(reviews).getView(0, null, list(reviews)), list(reviews));
        for (int id : new int[]{R.id.btn_like, R.id.liked_count, R.id.btn_add_review, R.id.review_content, R.id.add_review_user}) {
            assertEquals(View.VISIBLE, reused.findViewById(id).getVisibility());
        }
    }
}
