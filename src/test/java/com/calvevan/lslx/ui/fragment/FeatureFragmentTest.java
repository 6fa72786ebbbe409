/*
 * Drives MainActivity's home tab against the stub backend through AppTest helpers. Each test marks
 * the guide as seen, builds MainActivity, and then waits on the main list's row count, footer or
 * empty text. Loads run asynchronously, so every check that follows a load goes through waitFor
 * rather than reading once. The tests cover a first page of ten rows, paging to the end, the
 * empty-feed label, pull-to-refresh, the title's three click targets, how each row kind routes to
 * its detail screen, and reloading after a stale session or a lost network.
 */
package com.calvevan.lslx.ui.fragment;

import static com.calvevan.lslx.ListScreens.emptyText;
import static com.calvevan.lslx.ListScreens.footer;
import static com.calvevan.lslx.ListScreens.item;
import static com.calvevan.lslx.ListScreens.loadToTheEnd;
import static com.calvevan.lslx.ListScreens.networkChanged;
import static com.calvevan.lslx.ListScreens.pullToRefresh;
import static com.calvevan.lslx.ListScreens.row;
import static com.calvevan.lslx.ListScreens.rows;
import static com.calvevan.lslx.ListScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.BuildingJoinItem;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.ui.activity.BuildingDetailActivity;
import com.calvevan.lslx.ui.activity.IssueActActivity;
import com.calvevan.lslx.ui.activity.JoinTheBuildingActivity;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.calvevan.lslx.ui.activity.MainActivity;
import com.calvevan.lslx.ui.activity.SearchActivity;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.tordatro.calvevan.libs.session.Session;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J15–J20: the home tab's feed, its title, its search box, its rows, and the network. */
public class FeatureFragmentTest extends AppTest {

    /**
     * Set by openHome, so title() and the started-activity checks read the activity built last; a
     * test that calls openHome twice replaces it.
     */
    private MainActivity main;

    /**
     * Stores false under "firstStart" in the "guideActivity" preferences before MainActivity is
     * built; commit writes it synchronously, so the flag is in place before setup runs. Activities
     * started during setup are then cleared, so later getNextStartedActivity calls see only what
     * the test itself triggers.
     */
    private RefreshAndLoadMoreListView openHome() {
        RuntimeEnvironment.getApplication().getSharedPreferences("guideActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return (RefreshAndLoadMoreListView) main.findViewById(R.id.main_list);
    }

    private TextView title() {
        return (TextView) main.findViewById(R.id.main_title);
    }

    /**
     * Asks the backend directly for page 1 with size 1000 and counts the activity entries, giving
     * the total that paging the list to its end should reach while the backend holds no more than
     * 1000.
     */
    private static int homeTotal() throws Exception {
        JSONObject data = new JSONObject(call("GET", "/home/index?page=1&size=1000", null)).getJSONObject("data");
        return data.getJSONArray("activityBaseInfoResEntityList").length();
    }

    @Test
    public void loggedInUserSeesTheFeedAndTheirBuildingAndPullsToRefresh() throws Exception {
        // someone joins a building just now, so a "joined" row is on the first page
        newBuilding("静安测试大厦", "上海市静安区测试路1号", "31.2200", "121.4500");
        // A seeded account that belongs to a building, so the title shows that building's name
        // instead of a prompt.
        login("13800000002", SEED_PASSWORD);
        RefreshAndLoadMoreListView list = openHome();
        // A first page holds ten rows; waitFor polls until the asynchronous load has filled them.
        waitFor(() -> rows(list) == 10);

        assertEquals("上海中心大厦", title().getText().toString());
        // With a building shown, the title is disabled; the stale-session test shows a user
        // without a building getting an enabled title instead.
        assertFalse(title().isEnabled());
        assertEquals("点击查看更多", footer(list));
        // Scans the first page for at least one BuildingJoinItem, which the building created above
        // produces, and checks that its user_text reads "加入".
        boolean joinedRow = false;
        for (int i = 0; i < 10; i++) {
            if (item(list, i) instanceof BuildingJoinItem) {
                joinedRow = true;
                assertEquals("加入", text(row(list, i), R.id.user_text));
            }
        }
        assertTrue(joinedRow);

        pullToRefresh(list);
        // A refresh empties the list at once, before the reload returns, so the count drops to
        // zero and then climbs back to ten.
        assertEquals(0, rows(list));
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void feedPagesToItsEndAndAnEmptyFeedSaysSo() throws Exception {
        RefreshAndLoadMoreListView list = openHome();
        // Logged out and with no network event yet, nothing has loaded.
        assertEquals(0, rows(list));
        // In this logged-out path, reporting the network as available is what starts the first
        // load.
        networkChanged(true);
        waitFor(() -> rows(list) == 10);
        loadToTheEnd(list);
        // Matching the backend's full total shows that paging neither skipped nor repeated a page.
        assertEquals(homeTotal(), rows(list));
        assertNull(emptyText(list));

        // A second stub server seeded with an empty JSON object, on port 0 so a free port is
        // picked; the base-URL property is pointed at it before the next openHome, so that home
        // screen sees an empty feed.
        Path seed = Files.createTempFile("empty-seed", ".json");
        Files.write(seed, "{}".getBytes());
        StubServer empty = StubServer.start(0, seed);
        try {
            System.setProperty("lslx.base.url", empty.baseUrl() + "/");
            RefreshAndLoadMoreListView none = openHome();
            networkChanged(true);
            // An empty feed ends with the "暂无活动" label and no rows.
            waitFor(() -> "暂无活动".equals(emptyText(none)));
            assertEquals(0, rows(none));
        } finally {
            empty.stop();
        }
    }

    @Test
    public void staleSessionLogsOutAndReloadsTheFeed() throws Exception {
        // A fresh user with no building, which is why the title reads "点击加入楼宇" below.
        loginNewUser();
        RefreshAndLoadMoreListView list = openHome();
        waitFor(() -> rows(list) == 10);
        assertEquals("点击加入楼宇", title().getText().toString());
        // Logs out on the backend directly, so the app still holds a token that the backend no
        // longer accepts.
        call("POST", "/users/logout", null);

        // The refresh carries the stale token. The app shows the login-failed toast, clears
        // Session's token, re-enables the title and still reloads the feed as a logged-out user.
        pullToRefresh(list);
        waitForToast("登录失败，请重新登录");
        assertNull(Session.getInstance().token);
        assertEquals("点击加入楼宇", title().getText().toString());
        assertTrue(title().isEnabled());
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void titleOpensLoginJoinOrTheBuilding() throws Exception {
        // With nobody logged in, a title click starts LoginActivity.
        openHome();
        title().performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A new user has no building, so the same click now starts JoinTheBuildingActivity.
        loginNewUser();
        RefreshAndLoadMoreListView list = openHome();
        waitFor(() -> rows(list) == 10);
        title().performClick();
        assertEquals(JoinTheBuildingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A seeded account in building "301"; its title click starts BuildingDetailActivity with
        // that id under "id".
        login("13800000001", SEED_PASSWORD);
        RefreshAndLoadMoreListView mine = openHome();
        waitFor(() -> rows(mine) == 10);
        // The title is disabled once the building shows, so a finger can't tap it; its handler still
        // knows the way.
        title().performClick();
        Intent building = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), building.getComponent().getClassName());
        assertEquals("301", building.getStringExtra("id"));
        // Builds the detail screen from the very intent the title started, to show that the id
        // leads to the right building.
        BuildingDetailActivity page = Robolectric.buildActivity(BuildingDetailActivity.class, building).setup().get();
        waitFor(() -> "上海中心大厦".equals(text(page.getWindow().getDecorView(), R.id.name)));

        // The user load on the home tab alone opens the building-gated publishing.
        main.findViewById(R.id.btn_issue).performClick();
        assertEquals(IssueActActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Runs pending main-looper work before the search-box tap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.search_edit).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Type 1 marks a search opened from the home tab; the discover tab passes 2.
        assertEquals(1, search.getIntExtra("type", 0));
    }

    @Test
    public void rowsOpenTheirActivityOrBuilding() {
        // Logged out, so only the networkChanged call below starts the load.
        RefreshAndLoadMoreListView list = openHome();
        networkChanged(true);
        waitFor(() -> rows(list) == 10);
        loadToTheEnd(list);
        // Records the first index of each row kind: a BuildingJoinItem, an ActItem whose activity
        // type is "1", and any other ActItem. A value of -1 means that kind has not been seen, and
        // the taps below assume the full feed holds each kind.
        int personal = -1, official = -1, joined = -1;
        for (int i = 0; i < rows(list); i++) {
            Object item = item(list, i);
            if (item instanceof BuildingJoinItem) {
                // Keeps the first match; later rows of the same kind leave the index unchanged.
                joined = joined < 0 ? i : joined;
            } else if ("1".equals(((ActItem) item).getActivityType())) {
                personal = personal < 0 ? i : personal;
            } else {
                official = official < 0 ? i : official;
            }
        }

        // A type "1" row opens ActPersonDetailActivity, and any other ActItem opens
        // ActDetailActivity, which also carries "has_joined". Both pass the row's id under
        // "extra_act_id".
        tap(list, personal);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActPersonDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((ActItem) item(list, personal)).getId(), intent.getStringExtra("extra_act_id"));

        tap(list, official);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(((ActItem) item(list, official)).getId(), intent.getStringExtra("extra_act_id"));
        assertTrue(intent.hasExtra("has_joined"));

        BuildingJoinItem join = (BuildingJoinItem) item(list, joined);
        // A join row is clicked on its own view rather than through tap(), and it opens
        // BuildingDetailActivity with the building id under "id".
        row(list, joined).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BuildingDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(join.getId(), intent.getStringExtra("id"));
        BuildingDetailActivity page = Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
        waitFor(() -> join.getTitle().equals(text(page.getWindow().getDecorView(), R.id.name)));
    }

    @Test
    public void lostNetworkIsToldAndItsReturnLoadsTheFeed() {
        RefreshAndLoadMoreListView list = openHome();
        // Losing the network shows the network-error toast and loads nothing.
        networkChanged(false);
        assertEquals("网络错误，请检查网络连接", toast());
        assertEquals(0, rows(list));

        // Regaining the network loads the first page without any other action.
        networkChanged(true);
        waitFor(() -> rows(list) == 10);
    }

    @Test
    public void feedLoadsWhenTheNetworkReturnsAfterAnOfflineStart() throws Exception {
        loginNewUser();
        // Kept to show at the end that the failed requests did not clear the session.
        String token = Session.getInstance().token;
        // Called before the home screen is built, so both the feed load and the profile load go
        // unanswered.
        backendGone();
        RefreshAndLoadMoreListView list = openHome();
        networkChanged(true);
        // the load gets no answer
        finishRequests();

        // Points the app back at the main stub server. Dropping the network and bringing it back
        // then triggers a fresh load that succeeds.
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        networkChanged(false);
        assertEquals("网络错误，请检查网络连接", toast());
        networkChanged(true);
        waitFor(() -> rows(list) == 10);
        // the user's profile, which got no answer either, did not log them out
        assertEquals(token, Session.getInstance().token);
    }
}
