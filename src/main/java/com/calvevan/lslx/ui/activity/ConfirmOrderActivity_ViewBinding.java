/*
 * Binds ConfirmOrderActivity's annotated fields to views and routes clicks on both buttons to its
 * onClick. The one-argument constructor searches the activity's window decor view, so
 * setContentView must already have run. unbind nulls the fields and detaches both listeners, and
 * it can run only once.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RadioLinearLayout;

public class ConfirmOrderActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private ConfirmOrderActivity target;

  /**
   * Both button views are kept only so unbind can remove their click listeners.
   */
  private View returnButtonView;

  private View payButtonView;

  @UiThread
  public ConfirmOrderActivity_ViewBinding(ConfirmOrderActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmOrderActivity_ViewBinding(final ConfirmOrderActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has the
    // wrong type, naming the field in the message.
    target.mActTitle = Utils.findRequiredViewAsType(source, R.id.act_title, "field 'mActTitle'", TextView.class);
    target.mOrderInfoContainer = Utils.findRequiredViewAsType(source, R.id.order_info_container, "field 'mOrderInfoContainer'", LinearLayout.class);
    target.mTicketPrice = Utils.findRequiredViewAsType(source, R.id.ticket_price, "field 'mTicketPrice'", TextView.class);
    target.mEditName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mEditName'", EditText.class);
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mEditPhone'", EditText.class);
    target.mEditCompany = Utils.findRequiredViewAsType(source, R.id.edit_company, "field 'mEditCompany'", EditText.class);
    target.mRdgPayType = Utils.findRequiredViewAsType(source, R.id.rdg_pay_type, "field 'mRdgPayType'", RadioLinearLayout.class);
    target.mTotalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'mTotalPrice'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
    // btn_return is both a field and a click target, so it is looked up once, then cast for the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.btn_return, "field 'mBtnReturn' and method 'onClick'");
    target.mBtnReturn = Utils.castView(view, R.id.btn_return, "field 'mBtnReturn'", RelativeLayout.class);
    returnButtonView = view;
    // DebouncingOnClickListener drops clicks that follow another click before the next frame, so
    // rapid taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_pay has no field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.btn_pay, "method 'onClick'");
    payButtonView = view;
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
    ConfirmOrderActivity target = this.target;
    // A second call throws IllegalStateException, since target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActTitle = null;
    target.mOrderInfoContainer = null;
    target.mTicketPrice = null;
    target.mEditName = null;
    target.mEditPhone = null;
    target.mEditCompany = null;
    target.mRdgPayType = null;
    target.mTotalPrice = null;
    target.mPrice = null;
    target.mBtnReturn = null;

    // Detaching the listeners drops the references to the activity held by the anonymous
    // listeners.
    returnButtonView.setOnClickListener(null);
    returnButtonView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
