/*
 * Binds ReviewListActivity's mList field to the required list_view view in a root view, and sets
 * it back to null on unbind. The one-argument constructor uses the activity window's decor view as
 * that root.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class ReviewListActivity_ViewBinding implements Unbinder {
    private ReviewListActivity target;

    @UiThread
    public ReviewListActivity_ViewBinding(ReviewListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReviewListActivity_ViewBinding(ReviewListActivity target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", RefreshAndLoadMoreListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ReviewListActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mList = null;
    }
}
