/*
 * Feeds hand-made touch events to a DoubleListView of 60 rows under Robolectric to check its edge
 * pull: the scroll offset follows half of the finger's travel past an edge, and a cancel springs
 * it back to zero.
 */
package com.calvevan.lslx.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleListViewTest {

    private DoubleListView list;

    /**
     * Calls onTouchEvent directly at x=100, which skips dispatch and interception; only the action
     * and y change between calls.
     */
    private void touch(int action, int y) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
    }

    @Test
    public void aPullPastAnEdgeSpringsBackWhenCancelledAndCountsFromTheEdge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DoubleListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // pulled 80px down at the top, then a parent takes the gesture
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 180);
        // An 80px move down at the top gives -40, which is half the move, negative because the
        // view scrolls above its top.
        assertEquals(-40, list.getScrollY());
        touch(MotionEvent.ACTION_CANCEL, 180);
        // Advancing the paused clock by a second lets the spring-back finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getScrollY());

        // a drag from mid-list that reaches the bottom pulls by half of what it moves past it
        touch(MotionEvent.ACTION_DOWN, 400);
        touch(MotionEvent.ACTION_MOVE, 100);
        // Jumping to the last row between two moves puts the list at its bottom, so only the next
        // move, from 100 to 80, lies past the edge: 20px, halved to 10.
        list.setSelection(rows.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_MOVE, 80);
        assertEquals(10, list.getScrollY());
    }
}
