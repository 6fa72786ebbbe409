/*
 * Extends ListView so that a drag past the first item's top or the last item's bottom shifts the
 * content by half the pull, then eases it back after release. onTouchEvent records the drag in
 * touchStartY and scrollOffset. On release the view posts itself, and run steps the offset toward
 * zero with a growing stride.
 */
package com.calvevan.lslx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 自带回弹功能的listview
 */
public class DoubleListView extends ListView implements Runnable {

    /**
     * 0 doubles as "no drag under way" for both the start and the offset.
     */
    private float touchStartY = 0;
    private int scrollOffset = 0;

    /**
     * Reset to 1 on each release and raised by 1 per frame, so the return speeds up.
     */
    private int scrollStep = 10;
    /**
     * True after a pull past the bottom; tells run which side of zero ends the return.
     */
    private boolean settleUp = false;

    public DoubleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchStartY == 0 && scrollOffset == 0) {
                    // 按下的时候，记录起点
                    touchStartY = ev.getY();
                    return true;
                }
                break;
            // A parent taking the gesture ends it as a lift would.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (scrollOffset != 0) {
                    scrollStep = 1;
                    settleUp = scrollOffset >= 0;
                    post(this);
                    return true;
                } else {
                    touchStartY = 0;
                    scrollOffset = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartY != 0) {
                    // Positive when the finger moved up: a start of 500 and a current 400 give
                    // 100, halved to 50, so the content shifts up 50 px.
                    scrollOffset = (int) (touchStartY - ev.getY());

                    if ((scrollOffset < 0 && getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() == 0)
                            || (scrollOffset > 0 && getLastVisiblePosition() == (getCount() - 1))) {
                        scrollOffset = scrollOffset / 2;
                        this.scrollTo(0, scrollOffset);
                        return true;
                    }
                    // Not past an edge yet: the list scrolls itself, and a pull counts from here.
                    touchStartY = ev.getY();
                }
                // Cleared whenever the list scrolls itself, so release starts no return.
                scrollOffset = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void run() {
        // From 50 with steps 1, 2, 3 and so on, the offsets run 49, 47, 44, 40, 35, 29, 22, 14, 5,
        // -5, and the tenth frame crosses zero and snaps back.
        scrollOffset += scrollOffset > 0 ? -scrollStep : scrollStep;
        this.scrollTo(0, scrollOffset);
        if ((settleUp && scrollOffset <= 0) || (!settleUp && scrollOffset >= 0)) {
            this.scrollTo(0, 0);
            scrollOffset = 0;
            touchStartY = 0;
        } else {
            scrollStep++;
            postDelayed(this, 10);
        }
    }
}
