/*
 * Looks up MyJoinedActivity's list and empty-text views in a root view and assigns them to its
 * fields, then clears them on unbind. The one-argument constructor uses the window's decor view as
 * the root. Both lookups are required, so a layout that lacks either id, or holds the wrong view
 * type, fails when binding.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class MyJoinedActivity_ViewBinding implements Unbinder {
    private MyJoinedActivity target;

    @UiThread
    public MyJoinedActivity_ViewBinding(MyJoinedActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyJoinedActivity_ViewBinding(MyJoinedActivity target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyJoinedActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the view tree.
        target.mList = null;
        target.mEmptyView = null;
    }
}
