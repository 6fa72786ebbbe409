/*
 * Drives the join-a-building screen under Robolectric against the backend used by the AppTest
 * helpers: a join from a map marker that lifts the issue gate, marker counts after closing the
 * join panel or picking a search result, the prompt when no fix arrives, and search as the user
 * types. Map tests call allowLocation before building the activity and gpsFix after it, since a
 * fix only reaches the location SDK once it has registered a GPS request. rememberTheClock runs
 * after every test and records the clock that the next allowLocation must pass. Markers are found
 * by coordinate, and the map is tapped through tap at their projected screen point.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.model.Building;
import com.tordatro.calvevan.libs.session.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J55: joining a building from a marker on the map or from the name search. */
public class JoinTheBuildingTest extends AppTest {

    /** Idles the main looper with the clock moving (the location SDK's callbacks are delayed) until the condition holds. */
    static void advanceUntil(BooleanSupplier condition) {
        // The deadline is 10 s of real time, because idleFor moves only the simulated clock. Each
        // pass moves that clock by 100 ms and sleeps at least 20 ms, so there are at most about
        // 500 passes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The assertion comes before idling, so a condition that never holds fails with "timed
            // out waiting" instead of looping forever.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives threads outside the main looper real time to post their
                // results before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The clock at the end of the last test (AMap's location SDK keeps it, see allowLocation). */
    private static long locationClock;

    /**
     * AMap's location SDK keeps its last fix and the clock (SystemClock) of it across tests, while the
     * clock starts again in each; until the clock is well past that, a new client gets the old fix or
     * nothing. Moves the clock two minutes past every earlier test's, and grants the app the location
     * permissions.
     */
    private static void allowLocation() {
        // This is how far this test's clock trails the highest clock any earlier test ended at. It
        // is negative when the clock is already ahead, and the next line clamps that to zero.
        // Example: locationClock 300000 and elapsed 1000 give behind 299000, so the looper idles
        // 419000 ms and the clock lands at 420000, two minutes past the old fix.
        long behind = locationClock - SystemClock.elapsedRealtime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind) + 120000));
        // Permissions are granted on the application's shadow before the activity is built, so its
        // location client starts with them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * This runs after every test, including failed ones, so a later test never meets an older
     * clock than this one.
     */
    @After
    public void rememberTheClock() {
        // Math.max keeps the highest clock seen so far, so a short test never lowers the mark.
        locationClock = Math.max(locationClock, SystemClock.elapsedRealtime());
    }

    /** A GPS fix from the device, once the location SDK listens. */
    private static void gpsFix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix waits until a GPS request is registered. A location simulated earlier would
        // reach no listener.
        advanceUntil(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        // Location time is wall-clock milliseconds, unlike the SystemClock values used elsewhere
        // here.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * Sends a down and an up at the same view-relative point, with the up 50 ms later. It then
     * idles 500 ms of simulated time so click handlers and posted UI work run before the caller
     * checks anything.
     */
    static void tap(View view, Point at) {
        long t = SystemClock.uptimeMillis();
        // The arguments of MotionEvent.obtain are downTime, eventTime, action, x, y and metaState.
        // Both events share downTime t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void joinsANearbyBuildingFromItsMarkerAndPassesTheGates() throws Exception {
        // The latitude given here is the value the marker lookup below matches against.
        String buildingId = newBuilding("张江卫星大楼", "上海市浦东新区卫星路1号", "31.29855", "121.60450");
        loginNewUser();
        String userId = Session.getInstance().userId;
        // Writes the flag LaunchTest's notFirstStart writes. With it unset, MainActivity shows its
        // tip overlay, as in tipOverlayShowsOnceAndIsDismissed.
        RuntimeEnvironment.getApplication().getSharedPreferences("guideActivity", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbt_mine).performClick();
        // A new user with no building shows the join prompt in the mine tab's building field.
        waitFor(() -> "请加楼".equals(text(main, R.id.building)));
        // Clears earlier starts, so nextStarted returns the activity the issue button opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_issue).performClick();
        // Without a building, issuing leads to the join screen. That intent is reused below to
        // build it.
        Intent gate = nextStarted(main);
        assertEquals(JoinTheBuildingActivity.class.getName(), gate.getComponent().getClassName());

        allowLocation();
        JoinTheBuildingActivity join = Robolectric.buildActivity(JoinTheBuildingActivity.class, gate).setup().get();
        // The fix is about 0.0015° of latitude and 0.0045° of longitude from the building, close
        // enough for it to be listed near the user.
        gpsFix(31.3000, 121.6000);
        AMap map = ((MapView) join.findViewById(R.id.map)).getMap();
        // A one-element array, because the lambda may only capture effectively final locals.
        Marker[] building = new Marker[1];
        advanceUntil(() -> {
            for (Marker m : map.getMapScreenMarkers()) {
                // Matches the building's latitude within 1e-9, which picks it out from other
                // markers such as the user's own position.
                if (Math.abs(m.getPosition().latitude - 31.29855) < 1e-9) {
                    building[0] = m;
                }
            }
            return building[0] != null;
        });
        Point at = map.getProjection().toScreenLocation(building[0].getPosition());
        // Moves the tap point 10 px up from the marker's projected position.
        at.y -= 10;
        tap(join.findViewById(R.id.map), at);
        assertEquals(View.VISIBLE, join.findViewById(R.id.layout_join).getVisibility());
        assertEquals("张江卫星大楼", text(join, R.id.building_name));
        assertEquals("上海市浦东新区卫星路1号", text(join, R.id.poi));

        // A successful join shows the success toast, finishes the screen, posts a sticky BusEvent
        // carrying the building name, and links the building to the user on the backend.
        join.findViewById(R.id.btn_join).performClick();
        waitForToast("加入成功~");
        assertTrue(join.isFinishing());
        // It is read as a sticky event, so the post can be checked after it happened.
        BusEvent event = EventBus.getDefault().getStickyEvent(BusEvent.class);
        assertEquals("event_notify_join_building_success", event.getKey());
        assertEquals("张江卫星大楼", event.getValue());
        JSONObject me = new JSONObject(call("GET", "/users/" + userId, null)).getJSONObject("data");
        assertEquals(buildingId, me.getJSONObject("building").getString("buildingId"));

        // Session's building name updates asynchronously. Once it does, the mine tab shows it and
        // the issue button opens IssueActActivity instead of the join screen.
        waitFor(() -> "张江卫星大楼".equals(Session.getInstance().buildingName));
        assertEquals("张江卫星大楼", text(main, R.id.building));
        main.findViewById(R.id.btn_issue).performClick();
        assertEquals(IssueActActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /** The map's markers at this longitude. */
    private static List<Marker> markersAt(AMap map, double lng) {
        // Returns every marker within 1e-9 of the longitude, so a duplicated marker shows up as a
        // size above one.
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().longitude - lng) < 1e-9) {
                found.add(m);
            }
        }
        return found;
    }

    @Test
    public void closingTheJoinPanelKeepsTheOtherBuildingsMarker() throws Exception {
        // The two buildings share a latitude and are 0.001° of longitude apart, so markersAt tells
        // them apart by longitude alone.
        newBuilding("东侧大楼", "上海市宝山区东路1号", "31.40000", "121.45210");
        newBuilding("西侧大楼", "上海市宝山区西路1号", "31.40000", "121.45110");
        allowLocation();
        JoinTheBuildingActivity join = Robolectric.buildActivity(JoinTheBuildingActivity.class).setup().get();
        gpsFix(31.4018, 121.4470);
        AMap map = ((MapView) join.findViewById(R.id.map)).getMap();
        // Waits for exactly one marker per building, the baseline the checks after closing and
        // searching compare against.
        advanceUntil(() -> markersAt(map, 121.4521).size() == 1 && markersAt(map, 121.4511).size() == 1);
        Point at = map.getProjection().toScreenLocation(markersAt(map, 121.4511).get(0).getPosition());
        at.y -= 10;
        tap(join.findViewById(R.id.map), at);
        assertEquals("西侧大楼", text(join, R.id.building_name));

        // Closing the panel must neither remove the picked building's marker nor add a second one.
        click(join, R.id.btn_close);
        assertEquals(View.GONE, join.findViewById(R.id.layout_join).getVisibility());
        assertEquals(1, markersAt(map, 121.4511).size());
        assertEquals(1, markersAt(map, 121.4521).size());

        // one of them picked from the name search: still one marker each
        EditText edit = (EditText) join.findViewById(R.id.search_edit);
        ListView list = (ListView) join.findViewById(R.id.search_history);
        // Tapping the field opens the result list.
        tap(edit, new Point(5, 5));
        edit.append("东侧大楼");
        waitFor(() -> rows(list).equals(Arrays.asList("东侧大楼")));
        list.performItemClick(null, 0, 0);
        assertEquals("东侧大楼", text(join, R.id.building_name));
        assertEquals(1, markersAt(map, 121.4511).size());
        assertEquals(1, markersAt(map, 121.4521).size());
    }

    @Test
    public void aFailedFixAsksToTurnOnTheLocationService() {
        allowLocation();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With the location service off, no fix arrives and the activity raises its dialog.
        shadowOf(manager).setLocationEnabled(false);
        JoinTheBuildingActivity join = Robolectric.buildActivity(JoinTheBuildingActivity.class).setup().get();
        advanceUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无法定位，请打开定位服务", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button must open the system location settings.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(join).getAction());
    }

    /** Titles of the result rows (header left out). */
    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts at the header count, so header rows are skipped. Each remaining item is a
        // Building.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((Building) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** The search header's text: the prompt, or the "not found" offer to add. */
    static String header(JoinTheBuildingActivity join) {
        ListView list = (ListView) join.findViewById(R.id.search_history);
        // Returns "" when the list has no header. Otherwise it reads the activity's R.id.title
        // view.
        return list.getHeaderViewsCount() == 0 ? "" : text(join, R.id.title);
    }

    @Test
    public void searchesByNameAsTheUserTypesAndOffersToAddWhatIsNotThere() throws Exception {
        loginNewUser();
        JoinTheBuildingActivity join = Robolectric.buildActivity(JoinTheBuildingActivity.class).setup().get();
        EditText edit = (EditText) join.findViewById(R.id.search_edit);
        ListView list = (ListView) join.findViewById(R.id.search_history);
        tap(edit, new Point(5, 5));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("请输入楼宇名称", header(join));
        // A search action with an empty field gives a toast and no request.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toast());

        // one search per typed character; the rows are those of the latest
        edit.append("金");
        // A search follows each typed character. Two rows after the first character and one after
        // the second show the rows come from the latest query.
        waitFor(() -> rows(list).size() == 2);
        edit.append("茂");
        waitFor(() -> rows(list).equals(Arrays.asList("金茂大厦")));
        list.performItemClick(null, 0, 0);
        // Picking a row hides the list and fills the join panel with that building's name and
        // address.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, join.findViewById(R.id.layout_join).getVisibility());
        assertEquals("金茂大厦", text(join, R.id.building_name));
        assertEquals("上海市浦东新区世纪大道88号", text(join, R.id.poi));
        click(join, R.id.btn_close);
        assertEquals(View.GONE, join.findViewById(R.id.layout_join).getVisibility());

        tap(edit, new Point(5, 5));
        // Appends to whatever the field already holds. The resulting name matches nothing, so the
        // header becomes the offer to add and no join panel appears.
        edit.append("广场");
        waitFor(() -> header(join).startsWith("抱歉～暂时还未开拓该楼宇。点击添加开创楼宇成为该楼宇第一个用户喔～"));
        assertEquals(View.GONE, join.findViewById(R.id.layout_join).getVisibility());

        // with no location fix, a second pick replaces the first
        edit.setText("恒隆");
        waitFor(() -> rows(list).equals(Arrays.asList("恒隆广场")));
        list.performItemClick(null, 0, 0);
        assertEquals("恒隆广场", text(join, R.id.building_name));
    }
}
