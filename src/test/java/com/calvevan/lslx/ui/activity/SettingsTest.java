/*
 * Covers the settings screen reached from the Mine tab: logging out here and on the server, a
 * restart after logout, cache size and clearing, feedback, the about page and the push switch.
 * openSettings rebuilds MainActivity on the Mine tab and replays the Intent its settings tap
 * started, keeping the main activity in a field so tests can check the tab after a settings
 * action. open takes the same step from settings into a sub-screen. Session.getInstance() is read
 * and written directly to compare login state and to replay an old cookie against the backend.
 */
package com.calvevan.lslx.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.tordatro.calvevan.libs.session.Session;

import java.io.File;
import java.io.FileOutputStream;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14, J71–J74: log out, cache, feedback, about, push on/off. */
public class SettingsTest extends AppTest {

    /**
     * Replaced by each openSettings call; the log-out test reads its user name and taps its issue
     * button.
     */
    private MainActivity main;

    /** Opens the Mine tab and taps Settings. */
    private SettingsActivity openSettings() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("item", MainActivity.TAB_MINE)).setup().get();
        // Activities started while the tab was built are cleared, so nextStarted returns the
        // settings Intent.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.settings));
        Intent intent = nextStarted(main);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static <T> T open(SettingsActivity settings, int entry, Class<T> type) {
        click(settings.findViewById(entry));
        Intent intent = nextStarted(settings);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The raw Class cast lets buildActivity take the generic type; the assertion above makes
        // sure the Intent names that same class.
        return (T) Robolectric.buildActivity((Class) type, intent).setup().get();
    }

    private static String barText(android.support.v7.app.AppCompatActivity activity, int id) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(id)).getText().toString();
    }

    @Test
    public void logOutEndsTheSessionHereAndOnTheServer() throws Exception {
        // Before any login the sign-out button is hidden.
        assertEquals(View.GONE, openSettings().findViewById(R.id.btn_sign_out).getVisibility());

        login("13800000001", SEED_PASSWORD);
        // Cookie and user id are saved before logging out so the server side of the logout can be
        // checked at the end.
        String cookie = Session.getInstance().cookie;
        String userId = Session.getInstance().userId;
        SettingsActivity settings = openSettings();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        // Waits until the Mine tab shows the logged-in user, so the label seen later is a change
        // and not the tab's first state.
        waitFor(() -> name.getText().toString().contains("ID:"));
        View signOut = settings.findViewById(R.id.btn_sign_out);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        click(signOut);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定退出此帐号？", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must clear the token, hide the button, reset the tab's name label
        // and send the issue button to LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("成功退出");
        assertEquals(View.GONE, signOut.getVisibility());
        assertNull(Session.getInstance().token);
        assertEquals("登录/注册", name.getText().toString());
        click(main, R.id.btn_issue);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // the next account, with no building, meets the building gate
        loginNewUser();
        // The next new account, logged in but with no building, is sent to JoinTheBuildingActivity
        // instead.
        click(main, R.id.btn_issue);
        assertEquals(JoinTheBuildingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The old cookie is put back and the user endpoint is called; its body must carry code
        // 4012 for the logged-out session.
        Session.getInstance().cookie = cookie;
        assertTrue(call("GET", "/users/" + userId, null).contains("\"code\":4012"));
    }

    @Test
    public void restartAfterLogOutIsLoggedOut() throws Exception {
        loginNewUser();
        SettingsActivity settings = openSettings();
        click(settings, R.id.btn_sign_out);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("成功退出");

        // After startBackend and a fresh StartActivity run, a new settings screen must still show
        // no sign-out button.
        startBackend();
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(View.GONE, openSettings().findViewById(R.id.btn_sign_out).getVisibility());
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        // A 1536-byte file in Glide's disk cache directory: 1536 / 1024 = 1.5, expected as the
        // text 1.50K.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/a.0");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[1536]);
        }
        // Opened on its own: the tabs behind Mine would load pictures into Glide's cache meanwhile.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = (TextView) settings.findViewById(R.id.cache_size);
        assertEquals("1.50K", size.getText().toString());
        click(settings.findViewById(R.id.clear_cache));
        waitForToast("清除完成，一点痕迹都没留下~");
        // After clearing, the label reads 0K and the file itself is gone.
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackIsSentWhenBothFieldsAreFilled() throws Exception {
        loginNewUser();
        SuggestActivity suggest = open(openSettings(), R.id.suggest, SuggestActivity.class);
        View send = suggest.getSupportActionBar().getCustomView().findViewById(R.id.bar_right);
        EditText text = (EditText) suggest.findViewById(R.id.suggest_edit);
        EditText contact = (EditText) suggest.findViewById(R.id.contact_edit);
        text.setText("希望能按楼层筛选活动");
        // With only the text filled, send does nothing: the looper is idled so any posted work
        // runs, and still no toast appears and the screen stays open.
        send.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(toast());
        assertFalse(suggest.isFinishing());

        contact.setText("13800001234");
        send.performClick();
        waitForToast("发送成功");
        assertTrue(suggest.isFinishing());
        // The server keeps feedback as three fields; the first is empty here, followed by the text
        // and the contact.
        assertArrayEquals(new String[]{"", "希望能按楼层筛选活动", "13800001234"}, server.lastFeedback());
    }

    @Test
    public void aboutPageShowsTheAppName() {
        IntroduceActivity about = open(openSettings(), R.id.about, IntroduceActivity.class);
        // The about page must show the app name as its bar title and the intro text somewhere in
        // its window.
        assertEquals("玩乎", barText(about, R.id.bar_title));
        assertTrue(shows(about.getWindow().getDecorView(), "玩乎是写字楼里的活动平台。加入你所在的楼宇，就能看到楼里的活动，在线报名、购票和签到；也可以自己发起活动，邀请同楼的朋友一起参加。"));
    }

    @Test
    public void pushIsTurnedOffAndOn() {
        SettingsActivity settings = openSettings();
        CheckBox receive = (CheckBox) settings.findViewById(R.id.receive_message);
        assertTrue(receive.isChecked());
        // Unchecking stops JPush, and a newly opened settings screen reads the box as unchecked,
        // so the state outlives the view.
        receive.performClick();
        assertTrue(JPushInterface.isPushStopped(settings));
        // receive still belongs to the first settings screen, so the second click goes back to
        // that box and must resume push.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.receive_message)).isChecked());

        receive.performClick();
        assertFalse(JPushInterface.isPushStopped(settings));
        assertTrue(((CheckBox) openSettings().findViewById(R.id.receive_message)).isChecked());
    }
}
