/*
 * Binds FindFragment's list field and routes debounced search-box clicks to its onClick. unbind
 * clears the field and the listener, and throws if called a second time.
 */
package com.calvevan.lslx.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class FindFragment_ViewBinding implements Unbinder {
  private FindFragment target;

  private View editSearchView;

  @UiThread
  public FindFragment_ViewBinding(final FindFragment target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
    // The search box is kept only so that unbind can remove its click listener.
    view = Utils.findRequiredView(source, R.id.edit_search, "method 'onClick'");
    editSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FindFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the field drops the fragment's reference to the list after unbind.
    target.mList = null;

    editSearchView.setOnClickListener(null);
    editSearchView = null;
  }
}
