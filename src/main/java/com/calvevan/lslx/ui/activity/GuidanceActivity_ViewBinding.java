/*
 * Binds GuidanceActivity's pager, next button and dot container from the window decor view and
 * routes next-button clicks to its onClick. unbind clears the three fields and the listener, and a
 * second call throws.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class GuidanceActivity_ViewBinding implements Unbinder {
  private GuidanceActivity target;

  /**
   * Kept so unbind can detach the click listener from the next button.
   */
  private View btnNextView;

  @UiThread
  public GuidanceActivity_ViewBinding(GuidanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuidanceActivity_ViewBinding(final GuidanceActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    // btn_next is both a field and a click target; castView throws unless the view is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'onClick'");
    target.mBtnNext = Utils.castView(view, R.id.btn_next, "field 'mBtnNext'", ImageView.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Binding order does not matter: all fields are set inside ButterKnife.bind, before onCreate
    // calls initPages and initDots.
    target.pointContainer = Utils.findRequiredViewAsType(source, R.id.guide_ll_point, "field 'pointContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuidanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mBtnNext = null;
    target.pointContainer = null;

    // Removing the listener drops the anonymous listener's reference to the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
