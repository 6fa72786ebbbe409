/*
 * Binds OtherUserDetailActivity's header fields, empty text and list to views found by id, and
 * routes clicks on the back button to the activity's onClick. The back button view is kept so that
 * unbind can detach its listener. Every bound field is set to null on unbind.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RefreshAndLoadMoreListView;
import com.calvevan.lslx.widget.RoundImageView;

public class OtherUserDetailActivity_ViewBinding implements Unbinder {
  private OtherUserDetailActivity target;

  /**
   * Held only so that unbind can remove the click listener set in the constructor.
   */
  private View btnBackView;

  @UiThread
  public OtherUserDetailActivity_ViewBinding(OtherUserDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherUserDetailActivity_ViewBinding(final OtherUserDetailActivity target,
      View source) {
    this.target = target;

    View view;
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", RoundImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.nick, "field 'nick'", TextView.class);
    target.company = Utils.findRequiredViewAsType(source, R.id.company, "field 'company'", TextView.class);
    target.building = Utils.findRequiredViewAsType(source, R.id.building, "field 'building'", TextView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyView'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RefreshAndLoadMoreListView.class);
    // findRequiredView fails if btn_back is missing. The description names the target method in
    // that failure.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    btnBackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on back calls
    // onClick only once.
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
    OtherUserDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.nick = null;
    target.company = null;
    target.building = null;
    target.emptyView = null;
    target.mList = null;

    // Removing the listener stops the button from keeping a reference to the activity through
    // target.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
