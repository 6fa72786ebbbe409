package com.calvevan.lslx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What a user does with and sees on the app's paged lists (RefreshAndLoadMoreListView). */
public final class ListScreens {

    private ListScreens() {
    }

    /** The rows of the list's own adapter, without its header and footer views. */
    public static int rows(RefreshAndLoadMoreListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static Object item(RefreshAndLoadMoreListView list, int row) {
        return list.getAdapter().getItem(row + list.getHeaderViewsCount());
    }

    /** The view the list shows for a row. */
    public static View row(RefreshAndLoadMoreListView list, int row) {
        return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
    }

    /** A tap on a row, as the list reports it to its item click listener. */
    public static void tap(RefreshAndLoadMoreListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(row(list, row), position, list.getAdapter().getItemId(position));
    }

    /** The footer's text ("点击查看更多", "正在加载...", "没有更多了"), or null without a footer. */
    public static String footer(RefreshAndLoadMoreListView list) {
        if (list.getFooterViewsCount() == 0) {
            return null;
        }
        return AppTest.text(list.getLoadMoreFootView(), R.id.foot_tipsTextView);
    }

    /** The text of the empty view when it shows, else null. */
    public static String emptyText(RefreshAndLoadMoreListView list) {
        ViewGroup parent = (ViewGroup) list.getParent();
        View empty = parent.findViewById(R.id.layout_empty_view);
        if (empty == null || empty.getVisibility() != View.VISIBLE || ((View) empty.getParent()).getVisibility() != View.VISIBLE) {
            return null;
        }
        return AppTest.text(empty, R.id.tv_empty);
    }

    /** Taps the footer until it says "没有更多了". */
    public static void loadToTheEnd(RefreshAndLoadMoreListView list) {
        for (int i = 0; i < 20 && !"没有更多了".equals(footer(list)); i++) {
            int before = rows(list);
            list.getLoadMoreFootView().performClick();
            AppTest.waitFor(() -> !"正在加载...".equals(footer(list)) || rows(list) != before);
            AppTest.waitFor(() -> !"正在加载...".equals(footer(list)));
        }
        assertTrue("没有更多了".equals(footer(list)));
    }

    /** Pulls the list down past its header and lets go. */
    public static void pullToRefresh(RefreshAndLoadMoreListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 100; y <= 1000; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /**
     * The device's network goes up or down, and the system sends its CONNECTIVITY_CHANGE broadcast
     * (as it also does to a receiver registered while the network is up).
     */
    public static void networkChanged(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
