/*
 * Connects BookSuccessActivity's annotated view fields and its click handler to a view tree. The
 * constructor looks up each id under a source view, assigns the activity's fields, and attaches a
 * debouncing listener to five buttons that forwards each click to target.onClick. The required
 * lookups throw if an id is absent or has the wrong type. unbind clears the fields and listeners,
 * and a second call throws.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class BookSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind. That null is how a repeated unbind is detected.
   */
  private BookSuccessActivity target;

  /**
   * Each button view is kept only so that unbind can detach its listener later.
   */
  private View viewBtnToOrderDetail;

  private View viewBtnReturn;

  private View viewBtnBack;

  private View viewBtnFriends;

  private View viewBtnWechat;

  @UiThread
  public BookSuccessActivity_ViewBinding(BookSuccessActivity target) {
    // Uses the window's decor view as the search root. It therefore has to run after
    // setContentView, or the ids are not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookSuccessActivity_ViewBinding(final BookSuccessActivity target, View source) {
    this.target = target;

    View view;
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
    target.mOrderNum = Utils.findRequiredViewAsType(source, R.id.order_num, "field 'mOrderNum'", TextView.class);
    target.mPayType = Utils.findRequiredViewAsType(source, R.id.pay_type, "field 'mPayType'", TextView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mPhone'", TextView.class);
    target.mOrderPrice = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'mOrderPrice'", TextView.class);
    // btn_to_order_detail is both a bound field and a click target. It is looked up once, then
    // cast to TextView for the field.
    view = Utils.findRequiredView(source, R.id.btn_to_order_detail, "field 'mBtnOrderDetail' and method 'onClick'");
    target.mBtnOrderDetail = Utils.castView(view, R.id.btn_to_order_detail, "field 'mBtnOrderDetail'", TextView.class);
    viewBtnToOrderDetail = view;
    // The debouncing listener filters rapid repeated taps before calling onClick, so one quick
    // double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPayTypeContainer = Utils.findRequiredViewAsType(source, R.id.pay_type_container, "field 'mPayTypeContainer'", RelativeLayout.class);
    target.mTotalPriceContainer = Utils.findRequiredViewAsType(source, R.id.total_price_container, "field 'mTotalPriceContainer'", RelativeLayout.class);
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
    target.mPayTitle = Utils.findRequiredViewAsType(source, R.id.pay_title, "field 'mPayTitle'", TextView.class);
    // btn_return, btn_back, btn_friends and btn_wechat are only click targets. They get a listener
    // but no field on the activity.
    view = Utils.findRequiredView(source, R.id.btn_return, "method 'onClick'");
    viewBtnReturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_friends, "method 'onClick'");
    viewBtnFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_wechat, "method 'onClick'");
    viewBtnWechat = view;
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
    BookSuccessActivity target = this.target;
    // Guards against a second unbind, since target has already been cleared to null by the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIcon = null;
    target.mOrderNum = null;
    target.mPayType = null;
    target.mName = null;
    target.mPhone = null;
    target.mOrderPrice = null;
    target.mBtnOrderDetail = null;
    target.mPayTypeContainer = null;
    target.mTotalPriceContainer = null;
    target.mLine = null;
    target.mPayTitle = null;

    // Detaching the listeners drops the anonymous classes' reference to the activity, after the
    // bound fields above have been nulled.
    viewBtnToOrderDetail.setOnClickListener(null);
    viewBtnToOrderDetail = null;
    viewBtnReturn.setOnClickListener(null);
    viewBtnReturn = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtnFriends.setOnClickListener(null);
    viewBtnFriends = null;
    viewBtnWechat.setOnClickListener(null);
    viewBtnWechat = null;
  }
}
