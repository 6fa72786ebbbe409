/*
 * Binds ActListActivity's list view field for Butter Knife: the constructor finds list_view in the
 * source view and stores it on the activity, and unbind clears it once, throwing if the bindings
 * were already cleared.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class ActListActivity_ViewBinding implements Unbinder {
  private ActListActivity target;

  @UiThread
  public ActListActivity_ViewBinding(ActListActivity target) {
    // Without a source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActListActivity_ViewBinding(ActListActivity target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mList'", RefreshAndLoadMoreListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
