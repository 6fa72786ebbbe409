/*
 * Connects FeatureFragment's annotated fields and click handler to its inflated layout. The
 * constructor looks up each required view, assigns it to the fragment, and routes clicks on the
 * title and the search box to onClick through debouncing listeners. unbind reverses all of this
 * and may run only once.
 */
package com.calvevan.lslx.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;

public class FeatureFragment_ViewBinding implements Unbinder {
  private FeatureFragment target;

  private View mainTitleView;

  private View searchEditView;

  @UiThread
  public FeatureFragment_ViewBinding(final FeatureFragment target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'mList'", RefreshAndLoadMoreListView.class);
    // The title is both a field and a click target, so it is found once, cast for the field, and
    // kept so its listener can be removed later.
    view = Utils.findRequiredView(source, R.id.main_title, "field 'barTitle' and method 'onClick'");
    target.barTitle = Utils.castView(view, R.id.main_title, "field 'barTitle'", TextView.class);
    mainTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", FrameLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'btnBack'", TextView.class);
    // The search box is only a click target, so no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.search_edit, "method 'onClick'");
    searchEditView = view;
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
    FeatureFragment target = this.target;
    // A second call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.barTitle = null;
    target.bar = null;
    target.btnBack = null;

    mainTitleView.setOnClickListener(null);
    mainTitleView = null;
    searchEditView.setOnClickListener(null);
    searchEditView = null;
  }
}
