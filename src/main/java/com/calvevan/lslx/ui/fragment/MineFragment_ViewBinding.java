/*
 * Connects MineFragment's layout to its fields and click handler, and releases them again. The
 * constructor looks up each required id under source, failing if one is missing, and fills six
 * view fields on the target. It also gives nine views a debouncing listener that forwards the
 * clicked view to target.onClick, which switches on its id. Those nine views are held here only so
 * unbind can detach their listeners; unbind clears the fragment's fields and works just once.
 */
package com.calvevan.lslx.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; it is cleared first in unbind so a second call is detected.
   */
  private MineFragment target;

  private View viewUserIcon;

  private View viewUserName;

  private View viewBuilding;

  private View viewMyOrder;

  private View viewMyCollection;

  private View viewMyBuilding;

  private View viewSettings;

  private View viewMyIssue;

  private View viewMyActivity;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // user_icon, user_name and building are both fields and click sources, so each is found once
    // as a View, cast to its field type and then given a listener.
    view = Utils.findRequiredView(source, R.id.user_icon, "field 'userIcon' and method 'onClick'");
    target.userIcon = Utils.castView(view, R.id.user_icon, "field 'userIcon'", ImageView.class);
    viewUserIcon = view;
    // The debouncing listener ignores further clicks until it re-enables itself on a later posted
    // main-thread message, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_name, "field 'userName' and method 'onClick'");
    target.userName = Utils.castView(view, R.id.user_name, "field 'userName'", TextView.class);
    viewUserName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.building, "field 'building' and method 'onClick'");
    target.building = Utils.castView(view, R.id.building, "field 'building'", TextView.class);
    viewBuilding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title bar views are bound as fields only; onViewCreated styles them, and they take no
    // clicks.
    target.barTitle = Utils.findRequiredViewAsType(source, R.id.bar_title, "field 'barTitle'", TextView.class);
    target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", FrameLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'btnBack'", TextView.class);
    // The remaining six ids are click-only and match the rest of the ids in onClick's annotation,
    // nine in all.
    view = Utils.findRequiredView(source, R.id.my_order, "method 'onClick'");
    viewMyOrder = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_collection, "method 'onClick'");
    viewMyCollection = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_building, "method 'onClick'");
    viewMyBuilding = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'onClick'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_issue, "method 'onClick'");
    viewMyIssue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.my_activity, "method 'onClick'");
    viewMyActivity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // Throwing here keeps a second call from dereferencing the listener views that are nulled
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.userName = null;
    target.building = null;
    target.barTitle = null;
    target.bar = null;
    target.btnBack = null;

    // Each listener captures the fragment, so it is removed from its view before the reference is
    // dropped, leaving the view tree no path back to the fragment.
    viewUserIcon.setOnClickListener(null);
    viewUserIcon = null;
    viewUserName.setOnClickListener(null);
    viewUserName = null;
    viewBuilding.setOnClickListener(null);
    viewBuilding = null;
    viewMyOrder.setOnClickListener(null);
    viewMyOrder = null;
    viewMyCollection.setOnClickListener(null);
    viewMyCollection = null;
    viewMyBuilding.setOnClickListener(null);
    viewMyBuilding = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewMyIssue.setOnClickListener(null);
    viewMyIssue = null;
    viewMyActivity.setOnClickListener(null);
    viewMyActivity = null;
  }
}
