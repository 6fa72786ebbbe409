/*
 * Covers the start-up flows. StartActivity restores a stored login and after a delay opens
 * MainActivity or the guide, and the guide pages to MainActivity. MainActivity has a one-time tip
 * overlay, a dialog on a refused permission, tab switching and exit on a second back press. A loop
 * checks that each listed screen survives creation with its extras. Five of the seven tests call
 * notFirstStart first; the two that skip it are the guide and tip tests, which need that
 * first-start behaviour. visible decides a fragment's state from the support fragment manager.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.login.LoginInfoStore;
import com.calvevan.lslx.login.LoginManager;
import com.calvevan.lslx.ui.fragment.FindFragment;
import com.calvevan.lslx.ui.fragment.MessageFragment;
import com.calvevan.lslx.ui.fragment.MineFragment;
import com.tordatro.calvevan.libs.session.Session;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J1–J6: the start, the guide, the main screen's tip, permissions, tabs and exit. */
public class LaunchTest extends AppTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void notFirstStart() {
        // commit writes synchronously, so the flag is stored before the activity under test reads
        // it.
        context().getSharedPreferences("guideActivity", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false).commit();
    }

    @Test
    public void startRestoresTheStoredLoginAndOpensMainAfterTheDelay() {
        notFirstStart();
        // StartActivity should load this stored login into Session, derive the cookie "token="
        // plus the token, and store the user id as the alias in the push preferences.
        LoginInfoStore.saveLoginInfo(context(), LoginManager.TYPE_SELF, "10001", "tok-1");

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("tok-1", Session.getInstance().token);
        assertEquals("10001", Session.getInstance().userId);
        assertEquals("token=tok-1", Session.getInstance().cookie);
        assertEquals("10001", context().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));

        // Nothing has started at 1400 ms, but MainActivity has at 1600 ms, so the launch delay
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(nextStarted(start));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
        // StartActivity finishes itself once it hands over to MainActivity.
        assertTrue(start.isFinishing());
    }

    @Test
    public void firstStartPagesThroughTheGuideToMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no stored login the token stays empty, and after the delay the guide opens instead
        // of MainActivity.
        assertTrue(android.text.TextUtils.isEmpty(Session.getInstance().token));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent guide = nextStarted(start);
        assertEquals(GuidanceActivity.class.getName(), guide.getComponent().getClassName());

        GuidanceActivity activity = Robolectric.buildActivity(GuidanceActivity.class, guide).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        View next = activity.findViewById(R.id.btn_next);
        // The guide has three pages. The next button is hidden on page index 1 and shown only on
        // the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tipOverlayShowsOnceAndIsDismissed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bg = main.findViewById(R.id.g_bg);
        assertEquals(View.VISIBLE, bg.getVisibility());
        main.findViewById(R.id.g_btn).performClick();
        assertEquals(View.GONE, bg.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.g_img).getVisibility());

        // A second MainActivity does not show the overlay, so its dismissal is persisted beyond
        // the first instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.g_bg).getVisibility());
    }

    @Test
    public void refusedPermissionLeadsToTheAppSettings() {
        notFirstStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permissions requested while MainActivity is created include the camera.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        // Replies with request code 1004 and a second result of denied; 0 equals
        // PERMISSION_GRANTED. A denial must raise a dialog.
        main.onRequestPermissionsResult(1004, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, 0, 0, 0});
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Clears earlier starts so the settings intent is the next one.
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the button click posted before the started activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = nextStarted(main);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The data URI is "package:" followed by the app's package, which points the app-details
        // settings at this app.
        assertEquals("package:com.calvevan.lslx", settings.getDataString());
    }

    @Test
    public void tabsSwitchFragmentsAndMessagesClearTheDot() {
        notFirstStart();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.new_message_point);
        // The dot is forced visible so the test can see the Messages tab hide it.
        dot.setVisibility(View.VISIBLE);

        main.findViewById(R.id.rbt_find).performClick();
        // Idling lets the tab's fragment transaction commit before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, FindFragment.class));

        main.findViewById(R.id.rbt_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, MessageFragment.class));
        assertFalse(visible(main, FindFragment.class));
        assertEquals(View.GONE, dot.getVisibility());

        main.findViewById(R.id.rbt_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, MineFragment.class));
    }

    /**
     * Only the first fragment of the given type decides the result: it must be added and not
     * hidden. The method returns false when there is none.
     */
    private static boolean visible(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isAdded() && !f.isHidden();
            }
        }
        return false;
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        notFirstStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The clock does not move between the two presses, so the second falls inside the
        // two-second window. The first only shows the toast and the second finishes.
        main.onBackPressed();
        assertEquals("再按一次退出应用", toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Every screen of the manifest opens with the extras its callers pass. */
    @Test
    public void everyScreenOpens() throws Exception {
        notFirstStart();
        // Each row pairs an activity class with the extras its callers pass.
        Object[][] screens = {
                {ActDetailActivity.class, new Intent().putExtra("extra_act_id", "1001")},
                {ActListActivity.class, new Intent().putExtra("id", "1").putExtra("title", "运动").putExtra("type", 1)},
                {ActPersonDetailActivity.class, new Intent().putExtra("extra_act_id", "2001")},
                {AddNewBuilding.class, new Intent().putExtra("title", "新茂大厦")},
                {AgreementActivity.class, new Intent().putExtra("type", 1)},
                {BookActivity.class, new Intent().putExtra("extra_act_id", "1001").putExtra("type", "2")},
                {BookSuccessActivity.class, new Intent().putExtra("id", "1").putExtra("type", "1")},
                {BuildingDetailActivity.class, new Intent().putExtra("id", "301")},
                {CollectionActActivity.class, new Intent()},
                {ConfirmOrderActivity.class, new Intent().putExtra("id", "1")},
                {DepositAssessActivity.class, new Intent()},
                {EditCompanyActivity.class, new Intent().putExtra("name", "示例公司")},
                {GuidanceActivity.class, new Intent()},
                {IntroduceActivity.class, new Intent()},
                {IssueActActivity.class, new Intent()},
                {JoinTheBuildingActivity.class, new Intent()},
                {JoinedUserActivity.class, new Intent().putExtra("extra_act_id", "1001").putExtra("type", 1)},
                {LoginActivity.class, new Intent().putExtra("phone", "13800000001")},
                {MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MINE)},
                {MyIssueActivity.class, new Intent().putExtra("id", "10001")},
                {MyJoinedActivity.class, new Intent()},
                {OrderDetailActivity.class, new Intent().putExtra("id", "1")},
                {OrderListActivity.class, new Intent()},
                {OtherUserDetailActivity.class, new Intent().putExtra("extra_user_id", "10002")},
                {PicturesActivity.class, new Intent().putStringArrayListExtra(PicturesActivity.EXTRA_PICS, new java.util.ArrayList<>(java.util.Arrays.asList("a.png", "b.png")))},
                {RegisterActivity.class, new Intent()},
                {ResetPasswordActivity.class, new Intent()},
                {ReviewListActivity.class, new Intent().putExtra("extra_act_id", "1001").putExtra("type", "2").putExtra("review_type", 1)},
                {SearchActivity.class, new Intent().putExtra("type", 1)},
                {SettingsActivity.class, new Intent()},
                {StartActivity.class, new Intent()},
                {SuggestActivity.class, new Intent()},
                {SystemMessageActivity.class, new Intent()},
                {UserNickActivity.class, new Intent().putExtra("name", "小林")},
                {WebViewActivity.class, new Intent().putExtra("extra_uri", server.baseUrl() + "/files/none")},
                {com.tordatro.calvevan.photselector.ui.PhotoSelectorActivity.class, new Intent().putExtra("key_max", 1)},
        };
        for (Object[] screen : screens) {
            // The cast is unchecked because the rows are plain Object arrays.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            try {
                // setup runs the activity through creation, start and resume. Idling then flushes
                // anything those steps posted.
                Activity activity = Robolectric.buildActivity(type, (Intent) screen[1]).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(type.getSimpleName(), activity.isDestroyed());
            } catch (Throwable e) {
                // Throwable is caught so that crashes and assertion failures alike are reported
                // with the screen's name. The first failure ends the loop.
                throw new AssertionError(type.getSimpleName() + " doesn't open", e);
            }
        }
    }
}
