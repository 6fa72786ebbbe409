/*
 * Assigns CollectionActActivity's list and empty-view fields by required lookups under a source
 * view, which by default is the window's decor view. unbind nulls the target and both fields, and
 * a second call throws.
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

public class CollectionActActivity_ViewBinding implements Unbinder {
  private CollectionActActivity target;

  @UiThread
  public CollectionActActivity_ViewBinding(CollectionActActivity target) {
    // The decor view holds these ids only after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectionActActivity_ViewBinding(CollectionActActivity target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionActActivity target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mEmptyView = null;
  }
}
