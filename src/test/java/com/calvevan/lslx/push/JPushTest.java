/*
 * Sends the push SDK's broadcasts to the receiver declared in the manifest and checks what
 * follows. A received message or notification shows the red dot on the main screen, and opening
 * the message tab hides it. An opened notification starts the screen picked by the type in its
 * JSON extra, passing the id on.
 */
package com.calvevan.lslx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvevan.lslx.AppTest;
import com.calvevan.lslx.R;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.ui.activity.JoinedUserActivity;
import com.calvevan.lslx.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7 and J77: what the push service's broadcasts do, delivered to the manifest's receiver. */
public class JPushTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void deliver(String action, String key, String value) {
        app().sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory("com.calvevan.lslx").putExtra(key, value));
        // Broadcasts are delivered on the main looper, so it is idled before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageAndNotificationShowTheRedDot() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.new_message_point);
        assertEquals(View.GONE, dot.getVisibility());
        deliver("MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "你有一条新消息");
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Opening the message tab clears the dot, so the next delivery can show it again.
        main.findViewById(R.id.rbt_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
        deliver("NOTIFICATION_RECEIVED", "cn.jpush.android.EXTRA", "{}");
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    @Test
    public void openedNotificationOpensTheScreenItsExtraNames() {
        // Types 2, 3 and 4 open a person's activity, its joined users and an official activity,
        // each with the id as extra_act_id. Type 1 and the unknown type 9 fall back to the main
        // screen with no id.
        Object[][] cases = {
                {"{\"type\":2,\"id\":\"2001\"}", ActPersonDetailActivity.class, "2001"},
                {"{\"type\":3,\"id\":\"2002\"}", JoinedUserActivity.class, "2002"},
                {"{\"type\":4,\"id\":\"1001\"}", ActDetailActivity.class, "1001"},
                {"{\"type\":1}", MainActivity.class, null},
                {"{\"type\":9,\"id\":\"7\"}", MainActivity.class, null},
        };
        for (Object[] c : cases) {
            deliver("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", (String) c[0]);
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), opened.getComponent().getClassName());
            // The start comes from a receiver rather than an activity, and Android requires a new
            // task for that.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals(c[2], opened.getStringExtra("extra_act_id"));
            if (c[1] == JoinedUserActivity.class) {
                assertEquals(2, opened.getIntExtra("type", 0));
            }
        }
        // An extra that isn't JSON starts nothing at all.
        deliver("NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "not json");
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
