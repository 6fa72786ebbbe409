/*
 * Robolectric tests of the actions shared by the official detail page (official(id)) and the
 * personal one (personal(id)): collecting, sharing to WeChat, the hotline, and the login and
 * building checks in front of booking. Each step opens a page, clicks a view, and waits, because
 * the page's request answers later. Checks read the backend through call(), the ShareSDK lines the
 * share code logs, and the intents the pages start, which a step may need to clear first. The
 * login test keeps the login-for-result intents so the same pages can later be fed a login result.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.calvevan.lslx.R;
import com.calvevan.lslx.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** J30, J31, J37 on both activity pages (and sharing from the booking result), and the pages' gates. */
public class ActivityActionsTest extends PageTestBase {

    /**
     * Returns the user's collection list as JSON text, so the test can search it for "id" entries
     * or compare it with "[]" when it is empty.
     */
    private static String collections() throws Exception {
        return data(call("GET", "/activities/collections/by/user", null)).toString();
    }

    @Test
    public void collectAndUncollect() throws Exception {
        // With no login the collect button is hidden.
        assertEquals(View.GONE, bar(official("1003"), R.id.bar_follow).getVisibility());
        loginNewUser();
        View officialFollow = bar(official("1003"), R.id.bar_follow);
        assertEquals(View.VISIBLE, officialFollow.getVisibility());
        assertEquals(R.drawable.activity_details_head_collection, icon(officialFollow));
        click(officialFollow);
        // The icon turns highlighted only once the backend answers, so the test waits instead of
        // asserting at once.
        waitFor(() -> icon(officialFollow) == R.drawable.activity_details_head_collection_hl);
        View personalFollow = bar(personal("2002"), R.id.bar_follow);
        click(personalFollow);
        waitFor(() -> icon(personalFollow) == R.drawable.activity_details_head_collection_hl);
        assertTrue(collections().contains("\"id\":\"1003\"") && collections().contains("\"id\":\"2002\""));

        // A newly opened official page shows the highlighted icon, so the collected state comes
        // from the backend, not from the earlier page.
        View again = bar(official("1003"), R.id.bar_follow);
        assertEquals(R.drawable.activity_details_head_collection_hl, icon(again));
        click(again);
        waitFor(() -> icon(again) == R.drawable.activity_details_head_collection);
        // The older personal page is reused to uncollect, toggling back from its highlighted icon.
        click(personalFollow);
        waitFor(() -> icon(personalFollow) == R.drawable.activity_details_head_collection);
        // Both removals leave the user's collection list empty.
        assertEquals("[]", collections());
    }

    /**
     * Collects, in log order, the messages logged under the ShareSDK tag, one per share request.
     */
    private static List<String> shares() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareSDK")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void shareToWechatOrMoments() throws Exception {
        ActDetailActivity page = official("1001");
        click(bar(page, R.id.bar_share));
        // The share button opens the share panel; cancel then hides both the panel and its
        // background frame.
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_layout).getVisibility());
        click(page.findViewById(R.id.wechat));
        click(page.findViewById(R.id.wechat_friend));
        click(page.findViewById(R.id.cancel));
        assertEquals(View.GONE, page.findViewById(R.id.share_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bg_frame).getVisibility());

        ActPersonDetailActivity person = personal("2001");
        // On the personal page only the WeChat target is tapped, giving the third share.
        click(bar(person, R.id.bar_share));
        click(person.findViewById(R.id.wechat));

        loginNewUser();
        String order = enrolIn1003();
        Intent result = new Intent(RuntimeEnvironment.getApplication(), BookSuccessActivity.class)
                .putExtra("id", order).putExtra("type", "2").putExtra("isFreeOrder", true);
        BookSuccessActivity success = Robolectric.buildActivity(BookSuccessActivity.class, result).setup().get();
        // The result page loads the order asynchronously; sharing before the order number is shown
        // could send incomplete details.
        waitFor(() -> text(success, R.id.order_num).equals(order));
        click(success.findViewById(R.id.btn_friends));

        List<String> shares = shares();
        // Four shares in order: the official page to WeChat and then Moments, the personal page to
        // WeChat, and the booking result to Moments.
        assertEquals(4, shares.size());
        // Both official shares carry the same title, text, link and first seeded image, so one
        // suffix serves both.
        String official = " title=陆家嘴城市定向赛 text=一张地图，十个打卡点，和同事一起重新认识陆家嘴"
                + " url=https://share.example/lslx-service/activity.html?type=official&id=1001 image=" + server.baseUrl() + "/files/seed/act-1001-1.png";
        assertEquals("share to Wechat: type=4" + official, shares.get(0));
        assertEquals("share to WechatMoments: type=4" + official, shares.get(1));
        assertEquals("share to Wechat: type=4 title=午间羽毛球局 text=中午一小时，打完回去上班，球我带。"
                + " url=https://share.example/service/activity.html?type=personal&id=2001 image=" + server.baseUrl() + "/files/seed/act-2001-1.png", shares.get(2));
        // The booking result's link uses type=2 rather than a type name, and its image is sent as
        // a bitmap, not as a URL.
        assertEquals("share to WechatMoments: type=4 title=职场英语角 text=免费参加，每周一次的英语交流"
                + " url=https://share.example/service/activity.html?type=2&id=1003 image=bitmap", shares.get(3));
    }

    @Test
    public void hotlineOpensTheDialer() {
        ActDetailActivity page = official("1001");
        click(page.findViewById(R.id.btn_phone));
        // Both pages start a dial action without placing a call; each page carries its own number.
        Intent dial = nextStarted(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-00000000", dial.getDataString());
        ActPersonDetailActivity person = personal("2001");
        click(person.findViewById(R.id.btn_phone));
        assertEquals("tel:021-55550100", nextStarted(person).getDataString());
    }

    /** Waits for the page to start a screen (after a login it loads the user first); returns its intent. */
    private static Intent assertStarted(Activity page, Class<?> screen) {
        // The one-slot array lets the lambda store the intent it polls for, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(page)) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void joinNeedsALoginThenABuilding() throws Exception {
        // not logged in: the login screen, and after it the same building check (none yet)
        ActDetailActivity page = official("1001");
        // The review list fills in only after loading, so the test waits for a first row before
        // tapping its like button.
        waitFor(() -> ((LinearLayout) page.findViewById(R.id.review_list)).getChildCount() > 0);
        click(((LinearLayout) page.findViewById(R.id.review_list)).getChildAt(0).findViewById(R.id.btn_like));
        // Liking or adding a review with no login sends the user to the login screen.
        assertStarted(page, LoginActivity.class);
        ActPersonDetailActivity person = personal("2001");
        waitFor(() -> ((LinearLayout) person.findViewById(R.id.review_list)).getChildCount() > 0);
        click(((LinearLayout) person.findViewById(R.id.review_list)).getChildAt(0).findViewById(R.id.btn_add_review));
        assertStarted(person, LoginActivity.class);

        click(page.findViewById(R.id.btn_join));
        // The login for the join is started for a result, and the intent is kept so a result can
        // be delivered to this page later.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        click(person.findViewById(R.id.btn_join));
        ShadowActivity.IntentForResult personLogin = shadowOf(person).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), personLogin.intent.getComponent().getClassName());
        String phone = loginNewUser();
        // Clears earlier starts so assertStarted sees only the screen the login result leads to.
        shadowOf(page).clearNextStartedActivities();
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        // After a successful login the join goes on to the building check, and the new user has no
        // building yet.
        assertStarted(page, JoinTheBuildingActivity.class);
        shadowOf(person).receiveResult(personLogin.intent, Activity.RESULT_OK, null);
        assertStarted(person, JoinTheBuildingActivity.class);

        // logged in without a building: joining a building first
        ActDetailActivity noBuilding = official("1001");
        click(noBuilding.findViewById(R.id.btn_join));
        assertStarted(noBuilding, JoinTheBuildingActivity.class);
        ActPersonDetailActivity personNoBuilding = personal("2002");
        click(personNoBuilding.findViewById(R.id.btn_join));
        assertStarted(personNoBuilding, JoinTheBuildingActivity.class);

        // with a building: the booking
        joinBuilding();
        ActDetailActivity ready = official("1001");
        click(ready.findViewById(R.id.btn_join));
        assertStarted(ready, BookActivity.class);
        ActPersonDetailActivity personReady = personal("2002");
        click(personReady.findViewById(R.id.btn_join));
        ShadowActivity.IntentForResult booking = shadowOf(personReady).getNextStartedActivityForResult();
        assertEquals(BookActivity.class.getName(), booking.intent.getComponent().getClassName());
        assertEquals(ActPersonDetailActivity.REQUEST_BOOK, booking.requestCode);
        // The personal page's booking is started for REQUEST_BOOK and without a "type" extra; the
        // official page passes type "2".
        assertFalse(booking.intent.hasExtra("type"));

        // and after a login too, which does not tell the building
        LoginManager.getInstance().logout();
        // The user logs in again after having joined a building, and the login result does not say
        // so; the page loads the user and still goes straight to booking.
        login(phone, SEED_PASSWORD);
        shadowOf(page).clearNextStartedActivities();
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent book = assertStarted(page, BookActivity.class);
        assertEquals("1001", book.getStringExtra("extra_act_id"));
        assertEquals("2", book.getStringExtra("type"));
        shadowOf(person).receiveResult(personLogin.intent, Activity.RESULT_OK, null);
        assertEquals("2001", assertStarted(person, BookActivity.class).getStringExtra("extra_act_id"));
    }
}
