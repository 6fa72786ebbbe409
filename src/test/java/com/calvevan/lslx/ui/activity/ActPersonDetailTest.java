/*
 * Robolectric tests for the personal-activity detail page, driven against a test backend: the
 * helpers publish activities, switch the logged-in user and sign them up, and each step then opens
 * a fresh page with personal(id) and reads its views. Expected labels change with the viewer's
 * role (anonymous, participant or creator) and with where the activity's time stands. Some steps
 * depend on wall-clock time, and one keeps an older page open to check what a stale screen sends.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.HorizontalListView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J29, J39, J41, J42: the personal activity page, its photos, taking it offline, checking in; buttons by status. */
public class ActPersonDetailTest extends PageTestBase {

    @Test
    public void personalPageShowsTheActivity() throws Exception {
        // The creator's returned login string is kept because the page names the issuer as "用户"
        // plus that string from index 7 on; for an 11-digit phone that is its last four digits.
        String creator = loginNewUser();
        joinBuilding();
        // The test publishes a five-place activity with a fee of 20; the limit of 5 and the price
        // 20 are the values the "已报名 1/5" and "费用20元" assertions below depend on.
        String id = publish("午间飞盘", inTwoDays(), inTwoDays() + 2 * HOUR, 5, "20");
        // A second user signs up, so exactly one participant counts against the limit; the creator
        // is not one of them.
        loginNewUser();
        signUp(id);

        ActPersonDetailActivity page = personal(id);
        assertEquals("午间飞盘", text(page, R.id.person_act_title));
        // The regex accepts any two-digit month and day but pins the hours, so the start must fall
        // at 12:00 and the end two hours later, matching the 2 * HOUR span given to publish.
        assertTrue(text(page, R.id.person_act_time).matches("\\d\\d月\\d\\d日 12:00-14:00"));
        assertEquals("上海中心大厦B2", text(page, R.id.poi));
        assertEquals("午间飞盘的介绍", text(page, R.id.content));
        assertEquals("已报名 1/5", text(page, R.id.limit));
        assertEquals("费用20元 现场缴纳", text(page, R.id.price));
        assertEquals("用户" + creator.substring(7), text(page, R.id.issue_user_name));
        assertEquals("上海中心大厦", text(page, R.id.issue_user_building));
        assertEquals(2, ((HorizontalListView) page.findViewById(R.id.person_act_pic_list)).getAdapter().getCount());
        // One child row in the participant container, the single sign-up made above.
        assertEquals(1, ((LinearLayout) page.findViewById(R.id.join_user_container)).getChildCount());
        // A participant gets no offline button; only the creator sees it.
        assertEquals(View.GONE, page.findViewById(R.id.btn_offline).getVisibility());
        // The activity starts in two days, so check-in is not open yet: the button shows the
        // waiting label and stays disabled.
        assertEquals("待签到", text(page, R.id.btn_join));
        assertFalse(page.findViewById(R.id.btn_join).isEnabled());
    }

    /**
     * Taps the second photo in the strip, then drives the full-screen viewer with the intent the
     * page started, and finally an empty list.
     */
    @Test
    public void photosOpenFullScreen() {
        ActPersonDetailActivity page = personal("2001");
        HorizontalListView strip = (HorizontalListView) page.findViewById(R.id.person_act_pic_list);
        // Position 1 is the second of the two seeded photos; the same index must come back as the
        // pic_index extra.
        strip.performItemClick(null, 1, 1);
        Intent intent = nextStarted(page);
        assertEquals(PicturesActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> pics = intent.getStringArrayListExtra("extra_pics");
        assertEquals(2, pics.size());
        assertTrue(pics.get(1).endsWith("/files/seed/act-2001-2.png"));
        assertEquals(1, intent.getIntExtra("pic_index", 0));

        PicturesActivity viewer = Robolectric.buildActivity(PicturesActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.img_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is 1-based over the count: index 1 of 2 photos shows "2/2".
        assertEquals("2/2", text(viewer.getSupportActionBar().getCustomView(), R.id.pic_number));
        // A tap on the pager hides the action bar.
        viewer.onClick(pager);
        assertFalse(viewer.getSupportActionBar().isShowing());

        Intent none = new Intent(RuntimeEnvironment.getApplication(), PicturesActivity.class)
                .putStringArrayListExtra("extra_pics", new ArrayList<String>());
        // Only create() is driven: the empty-list check runs during creation, where it toasts and
        // finishes the activity.
        PicturesActivity empty = Robolectric.buildActivity(PicturesActivity.class, none).create().get();
        assertEquals("No Images Found!", toast());
        assertTrue(empty.isFinishing());
    }

    /**
     * The creator has joined no building here, yet sees the offline button in place of the join
     * button.
     */
    @Test
    public void creatorTakesTheActivityOffline() throws Exception {
        loginNewUser();
        String id = publish("周末骑行", inTwoDays(), inTwoDays() + HOUR, 10, "0");
        ActPersonDetailActivity page = personal(id);
        assertEquals(View.GONE, page.findViewById(R.id.btn_join_container).getVisibility());
        View offline = page.findViewById(R.id.btn_offline);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals("下线", text(page, R.id.btn_offline));

        click(offline);
        waitForToast("活动下线成功");
        // The open page switches to "已下线" and disables the button; a page opened afterwards shows
        // a different label, "活动已下线", taken from the activity's stored status.
        assertEquals("已下线", text(page, R.id.btn_offline));
        assertFalse(offline.isEnabled());
        assertEquals("活动已下线", text(personal(id), R.id.btn_offline));
    }

    @Test
    public void participantChecksIn() throws Exception {
        loginNewUser();
        // The activity starts 1.5 seconds after now, so it can be published and joined before it
        // starts and then checked into once it has begun.
        long start = System.currentTimeMillis() + 1500;
        String id = publish("签到练习", start, start + HOUR, 0, "0");
        loginNewUser();
        joinBuilding();
        signUp(id);
        // Waits until 100 ms after the start so the page offers check-in.
        sleepUntil(start + 100);

        ActPersonDetailActivity page = personal(id);
        // Opened before the check-in so that its button still offers check-in afterwards.
        ActPersonDetailActivity stale = personal(id);
        assertEquals("签到", text(page, R.id.btn_join));
        click(page.findViewById(R.id.btn_join));
        waitForToast("签到成功~");
        assertEquals("待确认", text(page, R.id.btn_join));
        assertFalse(page.findViewById(R.id.btn_join).isEnabled());
        // A freshly opened page shows the same awaiting-confirmation state, so the check-in was
        // stored by the backend.
        assertEquals("待确认", text(personal(id), R.id.btn_join));

        // a second check-in from a page opened before is refused by the backend
        click(stale.findViewById(R.id.btn_join));
        waitForToast("签到失败，请稍后再尝试~");
    }

    @Test
    public void buttonsFollowTheStatusAndTheCheckIn() {
        // anonymous: the activity's status alone
        String[][] anonymous = {{"2002", "报名"}, {"2003", "活动进行中"}, {"2005", "活动已结束"}, {"2004", "活动已下线"}};
        // Each pair is a seeded activity id and its expected join label; the id is the assertion
        // message so a failure names the activity.
        for (String[] c : anonymous) {
            ActPersonDetailActivity page = personal(c[0]);
            assertEquals(c[0], c[1], text(page, R.id.btn_join));
            // Only the sign-up label comes with an enabled button; running, ended and offline
            // activities disable it.
            assertEquals(c[0], "报名".equals(c[1]), page.findViewById(R.id.btn_join).isEnabled());
        }
        ActPersonDetailActivity open = personal("2002");
        assertEquals("人数无限制", text(open, R.id.limit));
        assertEquals("费用0元", text(open, R.id.price));

        // participants: the check-in state
        loginAs("13800000001");
        // The same seeded participant sees a different state for each of its activities: waiting
        // for a not-yet-started one, check-in open on a running one, confirmed on an ended one.
        assertEquals("待签到", text(personal("2001"), R.id.btn_join));
        ActPersonDetailActivity now = personal("2003");
        assertEquals("签到", text(now, R.id.btn_join));
        assertTrue(now.findViewById(R.id.btn_join).isEnabled());
        assertEquals("已确认", text(personal("2005"), R.id.btn_join));
        loginAs("13800000003");
        // Another participant, who has already checked in to the running activity, waits for
        // confirmation.
        assertEquals("待确认", text(personal("2003"), R.id.btn_join));

        // creators: only the offline button
        loginAs("13800000001");
        ActPersonDetailActivity gone = personal("2004");
        assertEquals(View.GONE, gone.findViewById(R.id.btn_join_container).getVisibility());
        assertEquals("活动已下线", text(gone, R.id.btn_offline));
        assertFalse(gone.findViewById(R.id.btn_offline).isEnabled());
        loginAs("13800000002");
        ActPersonDetailActivity running = personal("2003");
        assertEquals("下线", text(running, R.id.btn_offline));
        assertTrue(running.findViewById(R.id.btn_offline).isEnabled());
        loginAs("13800000004");
        assertEquals("活动已结束", text(personal("2005"), R.id.btn_offline));
    }
}
