/*
 * Looks up MyIssueActivity's list and empty-state text view under a root view, by default the
 * window's decor view, and stores them on the activity. Nothing is clickable here, so unbind only
 * clears the two fields, and a second unbind throws because target is already null.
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

public class MyIssueActivity_ViewBinding implements Unbinder {
    private MyIssueActivity target;

    @UiThread
    public MyIssueActivity_ViewBinding(MyIssueActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyIssueActivity_ViewBinding(MyIssueActivity target, View source) {
        this.target = target;
        // A missing view, or one of the wrong type, throws at once instead of leaving the field
        // null.
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MyIssueActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mList = null;
        target.mEmptyView = null;
    }

}
