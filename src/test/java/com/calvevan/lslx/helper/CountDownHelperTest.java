/*
 * Drives a countdown on an SMS-code button using Robolectric's paused main looper. Starting
 * disables the button and shows the seconds left, and each second ticks the label down. Once the
 * count runs out, the button is enabled again with empty text and the listener has fired.
 */
package com.calvevan.lslx.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountDownHelperTest {

    @Test
    public void smsButtonCountsDownDisabledThenComesBack() {
        TextView button = new TextView(RuntimeEnvironment.getApplication());
        button.setText("获取验证码");
        CountDownHelper helper = new CountDownHelper(button, "", 60, 1);
        final boolean[] finished = {false};
        helper.setListener(() -> finished[0] = true);

        helper.start();
        // Runs whatever is due on the main looper so the first label is in place before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50s", button.getText().toString());

        // 10 + 51 = 61 seconds in all, one past the 60-second count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(button.isEnabled());
        assertEquals("", button.getText().toString());
        assertTrue(finished[0]);
    }
}
