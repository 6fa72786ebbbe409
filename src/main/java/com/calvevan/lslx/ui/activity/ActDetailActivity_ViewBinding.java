/*
 * Binds ActDetailActivity's view fields and click handlers for Butter Knife. The constructor looks
 * up each view by id in the source view, casts it to the field's type and stores it on the target.
 * Every clickable view gets a DebouncingOnClickListener that forwards to the single
 * target.onClick, and the clickable views are also kept in fields of this binding so their
 * listeners can be removed. unbind then nulls the target's fields and its own, and may be called
 * only once per binding.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.CirclePageIndicator;

public class ActDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ActDetailActivity target;

  /**
   * Held only so unbind can remove the click listener; the same holds for the other View fields
   * below.
   */
  private View userLayoutView;

  private View joinButtonView;

  private View bgFrameView;

  private View wechatFriendView;

  private View wechatView;

  private View seeMoreView;

  private View cancelView;

  private View reviewButtonView;

  private View phoneButtonView;

  @UiThread
  public ActDetailActivity_ViewBinding(ActDetailActivity target) {
    // Without an explicit source view, views are searched in the whole window decor view, so the
    // activity's content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActDetailActivity_ViewBinding(final ActDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source or the view has another
    // type; the string names the field in that error.
    target.mActTitle = Utils.findRequiredViewAsType(source, R.id.act_title, "field 'mActTitle'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.time, "field 'mTime'", TextView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.location, "field 'mLocation'", TextView.class);
    target.mUserContainer = Utils.findRequiredViewAsType(source, R.id.join_user_container, "field 'mUserContainer'", LinearLayout.class);
    // Views that are both a field and a click target are found first as plain Views and then cast,
    // so the listener goes on the same instance the field holds.
    view = Utils.findRequiredView(source, R.id.user_layout, "field 'mUserLayout' and method 'onClick'");
    target.mUserLayout = Utils.castView(view, R.id.user_layout, "field 'mUserLayout'", RelativeLayout.class);
    userLayoutView = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap does
    // not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every click target forwards to this one onClick, which must tell the views apart by
        // their ids.
        target.onClick(p0);
      }
    });
    target.mActDetailContainer = Utils.findRequiredViewAsType(source, R.id.act_detail_container, "field 'mActDetailContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_join, "field 'mBtnJoin' and method 'onClick'");
    target.mBtnJoin = Utils.castView(view, R.id.btn_join, "field 'mBtnJoin'", TextView.class);
    joinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
    target.mMoreIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mMoreIcon'", Button.class);
    view = Utils.findRequiredView(source, R.id.bg_frame, "field 'mBg' and method 'onClick'");
    // bg_frame is stored as a plain View, so no cast is needed.
    target.mBg = view;
    bgFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'mShareLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.wechat_friend, "field 'mWechatFriend' and method 'onClick'");
    target.mWechatFriend = Utils.castView(view, R.id.wechat_friend, "field 'mWechatFriend'", TextView.class);
    wechatFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "field 'mWechat' and method 'onClick'");
    target.mWechat = Utils.castView(view, R.id.wechat, "field 'mWechat'", TextView.class);
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mPropertyContainer = Utils.findRequiredViewAsType(source, R.id.property_layout, "field 'mPropertyContainer'", LinearLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    target.mReviewContainer = Utils.findRequiredViewAsType(source, R.id.review_container, "field 'mReviewContainer'", LinearLayout.class);
    target.mReviewTitle = Utils.findRequiredViewAsType(source, R.id.review_title, "field 'mReviewTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_see_more, "field 'mBtnSeeMore' and method 'onClick'");
    target.mBtnSeeMore = Utils.castView(view, R.id.btn_see_more, "field 'mBtnSeeMore'", TextView.class);
    seeMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mReviewList = Utils.findRequiredViewAsType(source, R.id.review_list, "field 'mReviewList'", LinearLayout.class);
    // cancel, btn_review and btn_phone have no field on the activity; they are looked up only to
    // receive the click listener.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_review, "method 'onClick'");
    reviewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_phone, "method 'onClick'");
    phoneButtonView = view;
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
    ActDetailActivity target = this.target;
    // A second unbind call fails here instead of touching fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields drops the activity's references to these views.
    target.mActTitle = null;
    target.mTime = null;
    target.mLocation = null;
    target.mUserContainer = null;
    target.mUserLayout = null;
    target.mActDetailContainer = null;
    target.mBtnJoin = null;
    target.mPrice = null;
    target.mMoreIcon = null;
    target.mBg = null;
    target.mShareLayout = null;
    target.mWechatFriend = null;
    target.mWechat = null;
    target.mPropertyContainer = null;
    target.mPager = null;
    target.mIndicator = null;
    target.mReviewContainer = null;
    target.mReviewTitle = null;
    target.mBtnSeeMore = null;
    target.mReviewList = null;

    // Each listener is removed before its field is cleared, because the listeners hold a reference
    // to the target.
    userLayoutView.setOnClickListener(null);
    userLayoutView = null;
    joinButtonView.setOnClickListener(null);
    joinButtonView = null;
    bgFrameView.setOnClickListener(null);
    bgFrameView = null;
    wechatFriendView.setOnClickListener(null);
    wechatFriendView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    seeMoreView.setOnClickListener(null);
    seeMoreView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    reviewButtonView.setOnClickListener(null);
    reviewButtonView = null;
    phoneButtonView.setOnClickListener(null);
    phoneButtonView = null;
  }
}
