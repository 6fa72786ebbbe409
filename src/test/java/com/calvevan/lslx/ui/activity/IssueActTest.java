/*
 * Tests publishing a personal activity. It covers the gates in front of the form (login, then
 * building membership); filling the form, including the date and time wheels and a picture; and
 * finding the result in the home feed, the user's published list, its detail page and its backend
 * record. A second test walks through the form's checks in order, plus the picker-closing and
 * picture-limit behaviour. The helpers type text; tap and then idle the main looper; drag a
 * WheelView with synthetic touch events by a number of 36dp rows; and run a whole pick. listHas
 * looks for a title among the ActItem or MyActivity items of a list.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevan.dateselecter.wheelview.WheelView;
import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.MyActivity;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.photselector.model.PhotoModel;
import com.tordatro.calvevan.photselector.ui.PhotoSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J27: publishing a personal activity from the main screen's publish button. */
public class IssueActTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view; ButterKnife's listeners take the next tap only after the main looper ran. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel up by this many rows, as a finger would. */
    private static void drag(Activity a, int id, int rows) {
        WheelView wheel = (WheelView) a.findViewById(id);
        // A row is 36dp, converted to pixels by density; at density 1.5 it is 54px.
        float row = 36 * a.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        // The move ends one pixel beyond rows × row above y = 500; at density 1, dragging 2 rows
        // moves to 427.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500 - rows * row - 1, 0));
        // Lifting at the same point ends the drag 10ms after the move.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 500 - rows * row - 1, 0));
    }

    /** Opens the picker from start_time or end_time, drags the day and hour wheels, confirms. */
    private static void pick(Activity a, int button, int days, int hours) {
        tap(a, button);
        // The picker container is visible while the picker is open and gone once it is confirmed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.date_container).getVisibility());
        drag(a, R.id.day_wheelview, days);
        drag(a, R.id.time_wheelview, hours);
        tap(a, R.id.confirm);
        assertEquals(View.GONE, a.findViewById(R.id.date_container).getVisibility());
    }

    private static boolean listHas(ListView list, String title) {
        Adapter adapter = list.getAdapter();
        // A list without an adapter counts as no match.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // && binds tighter than ||, so each instanceof test is paired with its own title
            // check.
            if (item instanceof ActItem && title.equals(((ActItem) item).getTitle())
                    || item instanceof MyActivity && title.equals(((MyActivity) item).getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void publishedActivityShowsInFeedMyPublishedAndItsPage() throws Exception {
        // Signed out, the publish button asks for a login; without a building, for joining one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears earlier intents, so nextStarted returns the one from the publish tap.
        shadowOf(main).clearNextStartedActivities();
        tap(main, R.id.btn_issue);
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        loginNewUser();
        String uid = Session.getInstance().userId;
        // The login closes with OK: on through the building check.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] gate = new Intent[1];
        waitFor(() -> (gate[0] = nextStarted(main)) != null);
        assertEquals(JoinTheBuildingActivity.class.getName(), gate[0].getComponent().getClassName());
        // Still without a building, the publish button opens the join screen again.
        tap(main, R.id.btn_issue);
        assertEquals(JoinTheBuildingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Joined (at the backend); the Mine tab loads the profile, which opens the gate.
        call("POST", "/users/" + uid, "{\"userId\":\"" + uid + "\",\"building\":{\"buildingId\":\"305\"}}");
        tap(main, R.id.rbt_mine);
        // Session's buildingName is filled in once the Mine tab has loaded the profile; after
        // that, publish opens the form.
        waitFor(() -> Session.getInstance().buildingName != null);
        tap(main, R.id.btn_issue);
        Intent open = nextStarted(main);
        assertEquals(IssueActActivity.class.getName(), open.getComponent().getClassName());

        IssueActActivity form = Robolectric.buildActivity(IssueActActivity.class, open).setup().get();
        // The uid in the title makes listHas match only this run's activity.
        String title = "楼顶露营夜" + uid;
        type(form, R.id.edit_title, title);
        type(form, R.id.edit_poi, "A座天台");
        type(form, R.id.edit_content, "带上帐篷，一起看星星");
        type(form, R.id.limit, "12");
        type(form, R.id.edit_price, "20");
        // Start: 2 day rows and 19 hour rows give two days ahead at 19:00. End: 0 day rows and 3
        // hour rows give 22:00 that same day.
        pick(form, R.id.start_time, 2, 19);
        pick(form, R.id.end_time, 0, 3);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // %tF gives the date as year-month-day, the form the time fields start with.
        String date = String.format("%tF", day);
        assertEquals(date + " 19:00", text(form, R.id.start_time));
        assertEquals(date + " 22:00", text(form, R.id.end_time));

        tap(form, R.id.btn_add);
        Intent selector = nextStarted(form);
        assertEquals(PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The selector is told the picture limit through key_max.
        assertEquals(IssueActActivity.MAX_PICTURES, selector.getIntExtra("key_max", 0));
        File picture = new File(form.getCacheDir(), "camp.png");
        // Writes a real 40×30 PNG to the cache dir; its byte length is compared with the uploaded
        // picture at the end.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Simulates the selector returning that one photo.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent()
                .putExtra("selected_photos", new ArrayList<>(Arrays.asList(new PhotoModel(picture.getPath())))));
        assertEquals(1, ((AdapterView<?>) form.findViewById(R.id.img_grid)).getAdapter().getCount());

        tap(form, R.id.btn_issue);
        waitForToast("发布成功");
        assertTrue(form.isFinishing());

        // Home feed (reloaded by the issue_act_ok event), My published, and its own page.
        waitFor(() -> listHas((ListView) main.findViewById(R.id.main_list), title));
        MyIssueActivity mine = Robolectric.buildActivity(MyIssueActivity.class, new Intent().putExtra("id", uid)).setup().get();
        waitFor(() -> listHas((ListView) mine.findViewById(R.id.list), title));
        JSONObject published = new JSONObject(call("GET", "/personal/activities/by/" + uid, null))
                .getJSONObject("data").getJSONArray("plActivityBaseResEntityList").getJSONObject(0);
        // The first entry of the published list is taken to be this activity; its id is read from
        // "id" or, failing that, "activityId".
        String id = published.optString("id", published.optString("activityId"));
        ActPersonDetailActivity page = Robolectric.buildActivity(ActPersonDetailActivity.class,
                new Intent().putExtra("extra_act_id", id)).setup().get();
        waitFor(() -> title.equals(text(page, R.id.person_act_title)));
        assertEquals("A座天台", text(page, R.id.poi));
        assertEquals("带上帐篷，一起看星星", text(page, R.id.content));
        JSONObject info = new JSONObject(call("GET", "/personal/activities/" + id, null))
                .getJSONObject("data").getJSONObject("plActivityBaseResEntity");
        // Status 5, and numOfPeople 12 from the limit field.
        assertEquals(5, info.getInt("status"));
        assertEquals(12, info.getInt("numOfPeople"));
        String url = info.getJSONArray("pictures").getString(0);
        // The picture URL serves exactly as many bytes as the file written above.
        assertEquals(picture.length(), new java.net.URL(url).openConnection().getContentLengthLong());
    }

    @Test
    public void formChecksComeInOrderAndPickerCloses() {
        IssueActActivity form = Robolectric.buildActivity(IssueActActivity.class).setup().get();
        // The checks run in order: title, place, start time, end time, end after start, content;
        // each blocks publishing with its own toast.
        tap(form, R.id.btn_issue);
        assertEquals("请填写活动标题", toast());
        type(form, R.id.edit_title, "读书会");
        tap(form, R.id.btn_issue);
        assertEquals("请填写活动地点", toast());
        type(form, R.id.edit_poi, "三楼会议室");
        // Cancel and the dimmed background close the picker without setting a time.
        tap(form, R.id.start_time);
        drag(form, R.id.day_wheelview, 1);
        // Cancel after a drag, and a tap on the dimmed background, both leave start_time empty.
        tap(form, R.id.cancel);
        tap(form, R.id.start_time);
        tap(form, R.id.bg_frame);
        assertEquals(View.GONE, form.findViewById(R.id.date_container).getVisibility());
        assertEquals("", text(form, R.id.start_time));
        tap(form, R.id.btn_issue);
        assertEquals("请选择开始时间", toast());
        pick(form, R.id.start_time, 0, 10);
        tap(form, R.id.btn_issue);
        assertEquals("请选择结束时间", toast());
        // With start at 10:00, an end picked with zero rows dragged is rejected as not later; two
        // rows (12:00) passes that check.
        pick(form, R.id.end_time, 0, 0);
        tap(form, R.id.btn_issue);
        assertEquals("结束时间需晚于开始时间", toast());
        pick(form, R.id.end_time, 0, 2);
        tap(form, R.id.btn_issue);
        assertEquals("请填写活动内容", toast());
        // Failed checks leave the publish button enabled.
        assertTrue(form.findViewById(R.id.btn_issue).isEnabled());

        // Pictures: an empty choice adds nothing; at nine the selector no longer opens.
        tap(form, R.id.btn_add);
        Intent selector = nextStarted(form);
        // An empty selection adds no picture and shows no_photo_selected.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("selected_photos", new ArrayList<PhotoModel>()));
        assertEquals(form.getString(R.string.no_photo_selected), toast());
        ArrayList<PhotoModel> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add(new PhotoModel("/sdcard/p" + i + ".png"));
        }
        // Nine pictures reach the limit, so the next tap on add shows 最多只能添加9张图片 and starts
        // nothing.
        shadowOf(form).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("selected_photos", nine));
        tap(form, R.id.btn_add);
        assertEquals("最多只能添加9张图片", toast());
        assertEquals(null, nextStarted(form));
    }
}
