/*
 * Robolectric tests for adding a building from a place the map's POI search found, after the
 * building search came up empty. The first test goes through the search screen, opens the add
 * screen with the typed text as its "title" extra, picks one of the places found, submits, and
 * then checks the backend, the sticky bus event and a new search. The second opens the add screen
 * directly, for a name with no places and a name with exactly one, and makes the server refuse a
 * submit by spoiling the session cookie.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.ListView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.tordatro.calvevan.libs.session.Session;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J56: adding a building the search didn't find, from a place found by AMap's POI search. */
public class AddNewBuildingTest extends AppTest {

    /**
     * Opens the add screen with the given text as its search title, as the search screen's intent
     * does.
     */
    private static AddNewBuilding open(String title) {
        return Robolectric.buildActivity(AddNewBuilding.class, new Intent().putExtra("title", title)).setup().get();
    }

    @Test
    public void addsAPlaceFoundForTheNameNobodyAddedYet() throws Exception {
        loginNewUser();
        JoinTheBuildingActivity join = Robolectric.buildActivity(JoinTheBuildingActivity.class).setup().get();
        EditText edit = (EditText) join.findViewById(R.id.search_edit);
        // The search field is tapped first, and text is typed only after that tap.
        JoinTheBuildingTest.tap(edit, new Point(5, 5));
        edit.append("世");
        // A search for "世" finds no building, so the list header apologises and offers to add one.
        waitFor(() -> JoinTheBuildingTest.header(join).startsWith("抱歉～"));
        join.findViewById(R.id.title).performClick();
        Intent intent = nextStarted(join);
        assertEquals(AddNewBuilding.class.getName(), intent.getComponent().getClassName());
        // The typed text is handed on as the "title" extra.
        assertEquals("世", intent.getStringExtra("title"));

        AddNewBuilding add = Robolectric.buildActivity(AddNewBuilding.class, intent).setup().get();
        ListView places = (ListView) add.findViewById(R.id.list);
        // The place list has no adapter until the POI search answers.
        waitFor(() -> places.getAdapter() != null);
        assertEquals(Arrays.asList("新世界城写字楼", "世纪汇广场", "世茂国际广场"), Arrays.asList(
                places.getItemAtPosition(0).toString(), places.getItemAtPosition(1).toString(), places.getItemAtPosition(2).toString()));
        // Picking the second place fills the name and address fields from it.
        places.performItemClick(null, 1, 1);
        assertEquals("世纪汇广场", text(add, R.id.name));
        assertEquals("上海市浦东新区世纪大道1192号", text(add, R.id.address));
        add.findViewById(R.id.submit).performClick();
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // Success is posted as a sticky event carrying the building name, so screens that were not
        // listening at the time can still get it.
        BusEvent event = EventBus.getDefault().getStickyEvent(BusEvent.class);
        assertEquals("event_notify_join_building_success", event.getKey());
        assertEquals("世纪汇广场", event.getValue());
        JSONObject me = new JSONObject(call("GET", "/users/" + Session.getInstance().userId, null)).getJSONObject("data");
        assertEquals("世纪汇广场", me.getJSONObject("building").getString("buildingName"));

        // back on the search, the new building is found where the place is
        edit.append("纪汇");
        ListView list = (ListView) join.findViewById(R.id.search_history);
        waitFor(() -> JoinTheBuildingTest.rows(list).equals(Arrays.asList("世纪汇广场")));
        list.performItemClick(null, 0, 0);
        assertEquals("世纪汇广场", text(join, R.id.building_name));
        assertEquals("上海市浦东新区世纪大道1192号", text(join, R.id.poi));
    }

    @Test
    public void reportsNoPlaceAnEmptyNameAndTheServersRefusal() throws Exception {
        loginNewUser();
        AddNewBuilding none = open("火星基地");
        // A name with no places found sets this title and leaves the name field empty.
        waitFor(() -> "抱歉，未能找到该楼宇".equals(text(none, R.id.title)));
        none.findViewById(R.id.submit).performClick();
        assertEquals("楼宇名称不能为空", toast());

        // a single place is filled in at once
        AddNewBuilding one = open("越洋");
        // With exactly one place found the form is filled in without a pick.
        waitFor(() -> "越洋广场".equals(text(one, R.id.name)));
        assertEquals("静安区", text(one, R.id.address));
        // An expired session token makes the server refuse the submit; the screen shows the
        // re-login toast and stays open.
        Session.getInstance().cookie = "token=expired";
        one.findViewById(R.id.submit).performClick();
        waitForToast("登录已过期，请重新登录");
        assertFalse(one.isFinishing());
    }
}
