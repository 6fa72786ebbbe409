/*
 * Drives the discover tab of MainActivity against the stub backend. Row 0 of its list is a
 * HeaderItem that carries banners, a category strip, hot tags and themes, and ten recommendations
 * per page follow it. Tests tap each part and check the started intent's class and extras; actList
 * then builds the target ActListActivity from that intent and reads back the ids it loads. Failure
 * paths point the base-URL property away from the server and back, and check the retry texts in
 * the screen and in the footer.
 */
package com.calvevan.lslx.ui.fragment;

import static com.calvevan.lslx.ListScreens.emptyText;
import static com.calvevan.lslx.ListScreens.footer;
import static com.calvevan.lslx.ListScreens.item;
import static com.calvevan.lslx.ListScreens.loadToTheEnd;
import static com.calvevan.lslx.ListScreens.pullToRefresh;
import static com.calvevan.lslx.ListScreens.rows;
import static com.calvevan.lslx.ListScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ActivityItem;
import com.calvevan.lslx.model.HeaderItem;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActListActivity;
import com.calvevan.lslx.ui.activity.MainActivity;
import com.calvevan.lslx.ui.activity.SearchActivity;
import com.calvevan.lslx.ui.activity.WebViewActivity;
import com.calvevan.lslx.widget.HorizontalListView;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.calvevan.lslx.widget.TagFlowLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J21–J25: the discover tab's header and list, its banners, and the lists it opens. */
public class FindFragmentTest extends AppTest {

    /**
     * Set by openFind or by a test that builds MainActivity itself; next() reads started
     * activities from it.
     */
    private MainActivity main;

    /**
     * Idles the main looper after the tab switch, then clears the activities started so far. Waits
     * for both rows and the pager, since the tests look up header views by id right after.
     */
    private RefreshAndLoadMoreListView openFind() {
        RuntimeEnvironment.getApplication().getSharedPreferences("guideActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbt_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        RefreshAndLoadMoreListView list = (RefreshAndLoadMoreListView) main.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0 && main.findViewById(R.id.pager) != null);
        return list;
    }

    /**
     * Robolectric returns null when nothing has been started since the last read, which the
     * blank-header tap relies on.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the list an intent asks for and returns the ids of its rows once loaded. */
    private static List<String> actList(Intent intent, String title) {
        ActListActivity screen = Robolectric.buildActivity(ActListActivity.class, intent).setup().get();
        RefreshAndLoadMoreListView list = (RefreshAndLoadMoreListView) screen.findViewById(R.id.list_view);
        // The "没有更多了" footer means every page has loaded, so the collected ids are complete.
        waitFor(() -> "没有更多了".equals(footer(list)));
        assertEquals(title, text(screen.getSupportActionBar().getCustomView(), R.id.bar_title));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Casts every row to ActItem, so this assumes the opened list has no header row.
            ids.add(((ActItem) item(list, i)).getId());
        }
        return ids;
    }

    @Test
    public void discoverShowsItsHeaderAndPagesTheRecommendations() {
        RefreshAndLoadMoreListView list = openFind();
        // Row 0 is the header, so recommendations start at index 1.
        HeaderItem header = (HeaderItem) item(list, 0);
        assertEquals(2, header.getBanners().size());
        assertEquals(4, ((HorizontalListView) main.findViewById(R.id.classify_container)).getChildCount());
        TagFlowLayout tags = (TagFlowLayout) main.findViewById(R.id.hot_tag);
        assertEquals("周末", text(tags.getChildAt(0), R.id.item_tag));
        ViewGroup themes = (ViewGroup) main.findViewById(R.id.theme_container);
        assertEquals("城市新玩法", text(themes.getChildAt(0), R.id.title));
        assertEquals("周末充电站", text(themes.getChildAt(1), R.id.title));
        assertEquals(10, rows(list));
        assertEquals("点击查看更多", footer(list));

        loadToTheEnd(list);
        // Paging to the end adds exactly two rows, ids "1008" then "1007" at indexes 10 and 11,
        // for 12 in all.
        assertEquals(Arrays.asList("1008", "1007"), Arrays.asList(((ActivityItem) item(list, 10)).getId(),
                ((ActivityItem) item(list, 11)).getId()));
        assertEquals(12, rows(list));
        assertNull(emptyText(list));

        // The banner turns by itself every 3 seconds.
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        int page = pager.getCurrentItem();
        // 3100 ms is just past the 3-second period, so a turn is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNotEquals(page, pager.getCurrentItem());

        // a tap on the header's blank part opens nothing
        tap(list, 0);
        assertNull(next());
        // Index 11 holds id "1007", so its tap must carry that id.
        tap(list, 11);
        Intent intent = next();
        assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1007", intent.getStringExtra("extra_act_id"));

        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.edit_search).performClick();
        intent = next();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // Type 2 marks a search opened from discover; the home tab passes 1.
        assertEquals(2, intent.getIntExtra("type", 0));

        pullToRefresh(list);
        // A refresh cuts the list back to its first page, with the "more" footer again.
        waitFor(() -> rows(list) == 10 && "点击查看更多".equals(footer(list)));
    }

    @Test
    public void failedLoadsShowTheErrorAndARetryLoads() throws Exception {
        // The backend is switched away before MainActivity is built, so the first discover load
        // fails.
        backendGone();
        RuntimeEnvironment.getApplication().getSharedPreferences("guideActivity", Context.MODE_PRIVATE)
                .edit().putBoolean("firstStart", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches tabs with click instead of openFind, whose wait for rows could never end while
        // loads fail.
        click(main.findViewById(R.id.rbt_find));
        RefreshAndLoadMoreListView list = (RefreshAndLoadMoreListView) main.findViewById(R.id.list);
        // The error text lives in the list's parent, the view that holds both the list and the
        // reload view.
        View screen = (View) list.getParent();
        waitFor(() -> shows(screen, "加载失败，点击重试"));
        // the list's end reached with no header
        list.loadMore();
        assertTrue(shows(screen, "加载失败，点击重试"));

        // The base URL is restored before tapping reload, so the retry reaches the server.
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        click(screen.findViewById(R.id.tv_reload));
        // Waits both for the ten rows and for the "加载中…" loading text to disappear.
        waitFor(() -> rows(list) == 10 && !shows(screen, "加载中…"));

        // Switches the backend away again after the first page, so only the next-page request
        // fails and the footer shows the retry text. A footer tap after restoring the server
        // appends the remaining two rows.
        backendGone();
        list.getLoadMoreFootView().performClick();
        waitFor(() -> "加载失败，点击重试".equals(footer(list)));
        System.setProperty("lslx.base.url", server.baseUrl() + "/");
        list.getLoadMoreFootView().performClick();
        waitFor(() -> rows(list) == 12);
    }

    @Test
    public void bannersOpenTheirActivityOrPage() {
        openFind();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        View activityBanner = null, pageBanner = null;
        // Finds the banners by their title text, so the test does not depend on the order in which
        // the pager holds its child views.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String title = text(pager.getChildAt(i), R.id.title);
            if (title.equals("陆家嘴城市定向赛报名中")) {
                activityBanner = pager.getChildAt(i);
            } else if (title.equals("楼宇生活指南")) {
                pageBanner = pager.getChildAt(i);
            }
        }
        // The activity banner opens ActDetailActivity for id "1001"; the page banner opens
        // WebViewActivity with its address under "extra_uri".
        activityBanner.performClick();
        Intent intent = next();
        assertEquals(ActDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1001", intent.getStringExtra("extra_act_id"));

        pageBanner.performClick();
        intent = next();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://share.example/lslx-service/guide.html", intent.getStringExtra("extra_uri"));
    }

    @Test
    public void categoryOpensItsActivities() throws Exception {
        openFind();
        HorizontalListView strip = (HorizontalListView) main.findViewById(R.id.classify_container);
        // Clicks the first category; type 1 marks a category list, and actList checks its title
        // and its two ids.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        Intent intent = next();
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(Arrays.asList("1001", "1006"), actList(intent, "运动"));

        // Rebuilds the same list with the backend gone to show that its failed load offers a
        // retry.
        backendGone();
        ActListActivity offline = Robolectric.buildActivity(ActListActivity.class, intent).setup().get();
        waitFor(() -> shows(offline.getWindow().getDecorView(), "加载失败，点击重试"));
    }

    @Test
    public void hotTagOpensItsActivities() {
        openFind();
        TagFlowLayout tags = (TagFlowLayout) main.findViewById(R.id.hot_tag);
        tags.getChildAt(0).performClick();
        Intent intent = next();
        // Type 2 marks a hot-tag list, which here yields five ids in this order.
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals(Arrays.asList("1008", "1007", "1004", "1001", "1006"), actList(intent, "周末"));
    }

    @Test
    public void themeOpensItsActivities() {
        openFind();
        ViewGroup themes = (ViewGroup) main.findViewById(R.id.theme_container);
        HorizontalListView acts = (HorizontalListView) themes.getChildAt(1).findViewById(R.id.act_container);
        assertEquals(2, acts.getChildCount());
        // Clicks the second activity in the second theme. Type 3 marks a theme list with theme id
        // "2" under "id", and that list's bar title is empty.
        acts.performItemClick(acts.getChildAt(1), 1, 1);
        Intent intent = next();
        assertEquals(3, intent.getIntExtra("type", 0));
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals(Arrays.asList("1007", "1008"), actList(intent, ""));
    }
}
