/*
 * Tests the Mine tab's published, joined and collected activity lists under Robolectric. Each test
 * first sets up backend state with direct HTTP calls: a fresh user in building 301, published
 * activities, a sign-up or collections. It then opens the screen through the Mine tab with
 * openFromMine. Rows are read by asking the adapter wrapped inside the list's
 * HeaderViewListAdapter for fresh views, not by reading laid-out children. Because of this,
 * adapter positions start at 0 while the list's listener positions are offset by the header count.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.tordatro.calvevan.libs.session.Session;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J66–J70: the Mine tab's lists: published (and deleting one), joined, collections (and removing one). */
public class MineListsTest extends AppTest {

    /** A new user who has joined building 301 (the lists are behind the building gate). */
    private static String newUserInBuilding() throws Exception {
        loginNewUser();
        // The user id is read after loginNewUser, so the building update goes to the account just
        // created; the same id is returned for checks against intent extras.
        call("POST", "/users/" + Session.getInstance().userId, "{\"building\":{\"buildingId\":\"301\"}}");
        return Session.getInstance().userId;
    }

    /** Publishes a personal activity starting tomorrow, with these pictures (Qiniu keys); returns its id. */
    private static String publish(String title, String... pictures) throws Exception {
        // Start is now plus 24 hours (day = 86,400,000 ms) and end is one hour after that, both
        // formatted as "yyyy-MM-dd HH:mm", so the activity is still upcoming when listed.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long day = 24 * 3600 * 1000L;
        // With no pictures passed, the varargs become an empty JSON array;
        // publishedActivitiesAreListed relies on this for its row without a picture.
        String body = new JSONObject().put("title", title).put("location", "B2 活动室").put("content", "一起来")
                .put("startTime", f.format(new Date(System.currentTimeMillis() + day)))
                .put("endTime", f.format(new Date(System.currentTimeMillis() + day + 3600 * 1000L)))
                .put("pictures", new JSONArray(pictures)).toString();
        // The id comes from data.id of the response envelope; an answer without data throws
        // JSONException and fails the calling test.
        return new JSONObject(call("POST", "/personal/activities", body)).getJSONObject("data").getString("id");
    }

    /** Opens the Mine tab, waits for the profile, taps the entry and opens the screen it starts. */
    private static <T extends Activity> T openFromMine(int entry, Class<T> type) {
        // The "item" extra set to TAB_MINE makes MainActivity start on the Mine tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MINE)).setup().get();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        // The entry is tapped only once the user name text contains "ID:", that is, after the
        // profile has been drawn.
        waitFor(() -> name.getText().toString().contains("ID:"));
        // Clearing earlier started intents makes nextStarted return the intent this click starts,
        // not one started while MainActivity was set up.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(entry));
        Intent intent = nextStarted(main);
        // Checking the component before building it makes a wrong entry fail here, with both class
        // names in the message.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The target is built from the very intent that was started, so extras such as
        // MyIssueActivity's "id" reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static BaseAdapter rows(Activity activity) {
        // The cast assumes the list wraps its adapter for header or footer rows; unwrapping gives
        // data positions starting at 0.
        return (BaseAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    /** The text of a view in the row the adapter draws at position. */
    private static String rowText(Activity activity, int position, int id) {
        // A null convertView makes the adapter build and bind a new row, independent of what is
        // currently laid out.
        View row = rows(activity).getView(position, null, list(activity));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedActivitiesAreListed() throws Exception {
        String id = newUserInBuilding();
        MyIssueActivity empty = openFromMine(R.id.my_issue, MyIssueActivity.class);
        assertEquals(id, empty.getIntent().getStringExtra("id"));
        // Before anything is published, the screen must show its empty-list text.
        waitFor(() -> shows(empty.getWindow().getDecorView(), "暂无发布的活动"));

        publish("周末飞盘", "seed/act-2001-1.png");
        publish("午间冥想");
        // A new instance is opened so the list is fetched after both publishes.
        MyIssueActivity issues = openFromMine(R.id.my_issue, MyIssueActivity.class);
        waitFor(() -> rows(issues).getCount() == 2);
        // The test expects the later-published activity at position 0.
        assertEquals("午间冥想", rowText(issues, 0, R.id.title));
        assertEquals("周末飞盘", rowText(issues, 1, R.id.title));
        assertEquals("已有0人参加，点击查看", rowText(issues, 0, R.id.btn_join));

        // the row without pictures drawn in the recycled view of the one with a picture shows none
        View pictured = rows(issues).getView(1, null, list(issues));
        ImageView picture = (ImageView) pictured.findViewById(R.id.act_pic);
        // Waiting for the picture to be set matters: without it, the null check after recycling
        // would pass even if nothing were cleared.
        waitFor(() -> picture.getDrawable() != null);
        // The pictured row is passed as convertView for position 0, which has no pictures, so the
        // adapter must clear the old drawable.
        rows(issues).getView(0, pictured, list(issues));
        assertNull(picture.getDrawable());
    }

    @Test
    public void longPressDeletesAPublishedActivity() throws Exception {
        newUserInBuilding();
        String keep = publish("周末飞盘");
        String gone = publish("午间冥想");
        MyIssueActivity issues = openFromMine(R.id.my_issue, MyIssueActivity.class);
        waitFor(() -> rows(issues).getCount() == 2);

        ListView list = list(issues);
        // Listener positions count the header rows, so the first data row is at
        // getHeaderViewsCount().
        int position = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
        // Idling the main looper commits the dialog fragment transaction before the lookup by tag
        // "dialog".
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) issues.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals("是否要删除", ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        click(dialog.getView().findViewById(R.id.btn_confirm));
        waitForToast("删除成功");
        assertEquals(1, rows(issues).getCount());
        assertEquals("周末飞盘", rowText(issues, 0, R.id.title));
        // The backend must agree with the list: the user's activities hold only the kept one, and
        // a detail request for the deleted one no longer reports success.
        JSONArray left = new JSONObject(call("GET", "/personal/activities/by/" + Session.getInstance().userId, null))
                .getJSONObject("data").getJSONArray("plActivityBaseResEntityList");
        assertEquals(1, left.length());
        assertEquals(keep, left.getJSONObject(0).getString("id"));
        assertFalse(call("GET", "/personal/activities/" + gone, null).contains("\"success\":true"));
    }

    @Test
    public void joinedActivitiesAreListed() throws Exception {
        // The first user publishes; a second fresh user then joins, so the joined activity belongs
        // to someone else.
        newUserInBuilding();
        String act = publish("周五桌游");
        String phone = newPhone();
        newUserInBuilding();
        MyJoinedActivity empty = openFromMine(R.id.my_activity, MyJoinedActivity.class);
        waitFor(() -> shows(empty.getWindow().getDecorView(), "暂无参与活动"));

        // The sign-up is posted as the second user, with the phone from newPhone as the contact
        // number.
        call("POST", "/orders/add/for/personal/activity", new JSONObject().put("activityId", act)
                .put("contactName", "小周").put("contactMobile", phone).toString());
        MyJoinedActivity joined = openFromMine(R.id.my_activity, MyJoinedActivity.class);
        waitFor(() -> rows(joined).getCount() == 1);
        assertEquals("周五桌游", rowText(joined, 0, R.id.act_title));
    }

    @Test
    public void listsSayWhenTheyCannotLoad() throws Exception {
        String id = newUserInBuilding();
        backendGone();
        // The screens are built directly rather than through the Mine tab, because the tab's
        // profile load would also fail; MyIssueActivity still needs its "id" extra.
        Activity[] screens = {Robolectric.buildActivity(MyIssueActivity.class, new Intent().putExtra("id", id)).setup().get(),
                Robolectric.buildActivity(MyJoinedActivity.class).setup().get(),
                Robolectric.buildActivity(CollectionActActivity.class).setup().get()};
        for (Activity screen : screens) {
            waitFor(() -> shows(screen.getWindow().getDecorView(), "加载失败，点击重试"));
        }
    }

    @Test
    public void collectionsAreListedAndOneIsRemoved() throws Exception {
        newUserInBuilding();
        CollectionActActivity empty = openFromMine(R.id.my_collection, CollectionActActivity.class);
        waitFor(() -> shows(empty.getWindow().getDecorView(), "暂无收藏"));

        // Two collections with different activityType values, so both kinds appear in one list.
        call("POST", "/activities/1001/collections", "{\"activityType\":\"2\"}");
        call("POST", "/activities/2003/collections", "{\"activityType\":\"1\"}");
        CollectionActActivity collections = openFromMine(R.id.my_collection, CollectionActActivity.class);
        waitFor(() -> rows(collections).getCount() == 2);
        assertEquals("楼下咖啡品鉴", rowText(collections, 0, R.id.act_title));

        View row = rows(collections).getView(0, null, list(collections));
        // Row 0 is un-collected; since the backend then keeps only 1001, row 0 was activity 2003.
        click(row.findViewById(R.id.btn_collection));
        waitFor(() -> rows(collections).getCount() == 1);
        JSONArray left = new JSONObject(call("GET", "/activities/collections/by/user?page=1&size=10", null)).getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals("1001", left.getJSONObject(0).getString("id"));
    }
}
