package com.calvevan.lslx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Root of listview_empty_view: the empty, error and first-load screens of a
 * RefreshAndLoadMoreListView, placed over the list in the list's parent. Touches that none of its
 * own views take are passed on to the list, so a pull on these screens still refreshes.
 */
public class RefreshAndLoadMoreEmptyView extends FrameLayout {

    private ListView listView;

    public RefreshAndLoadMoreEmptyView(Context context) {
        super(context);
    }

    public RefreshAndLoadMoreEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list this view covers (a RefreshAndLoadMoreListView; any ListView will do).
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return super.onTouchEvent(event);
        }
        // The list may sit elsewhere in the parent, so the event is moved into its coordinates.
        MotionEvent listEvent = MotionEvent.obtain(event);
        listEvent.offsetLocation(getLeft() - listView.getLeft(), getTop() - listView.getTop());
        boolean handled = listView.dispatchTouchEvent(listEvent);
        listEvent.recycle();
        return handled;
    }
}
