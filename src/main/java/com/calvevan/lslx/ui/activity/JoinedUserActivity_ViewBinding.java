/*
 * Binds the activity's single list view by ID under a root view, which defaults to the window's
 * decor view, and clears that field again in unbind().
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class JoinedUserActivity_ViewBinding implements Unbinder {
  private JoinedUserActivity target;

  @UiThread
  public JoinedUserActivity_ViewBinding(JoinedUserActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JoinedUserActivity_ViewBinding(JoinedUserActivity target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinedUserActivity target = this.target;
    // unbind() may run only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
