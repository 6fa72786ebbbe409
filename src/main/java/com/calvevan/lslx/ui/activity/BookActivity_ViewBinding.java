/*
 * Looks up each @BindView field of BookActivity by id under a root view and assigns it, and sends
 * clicks on the date row and pay button to BookActivity.onClick through debouncing listeners.
 * unbind undoes this by nulling every bound field and detaching both listeners, and it may run
 * only once per instance.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Keeps the target and the two clickable views so that unbind can clear them later.
 */
public class BookActivity_ViewBinding implements Unbinder {
  private BookActivity target;

  private View dateContainerView;

  private View payButtonView;

  @UiThread
  public BookActivity_ViewBinding(BookActivity target) {
    // Uses the window's decor view as the lookup root, so setContentView must come first, as it
    // does in BookActivity.onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookActivity_ViewBinding(final BookActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the error raised when the id is missing or the
    // view has another type.
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendar'", MaterialCalendarView.class);
    target.mActPic = Utils.findRequiredViewAsType(source, R.id.act_pic, "field 'mActPic'", ImageView.class);
    target.mActTitle = Utils.findRequiredViewAsType(source, R.id.act_title, "field 'mActTitle'", TextView.class);
    target.mJoinNum = Utils.findRequiredViewAsType(source, R.id.joined_num, "field 'mJoinNum'", TextView.class);
    target.mDateText = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDateText'", TextView.class);
    target.mDateIcon = Utils.findRequiredViewAsType(source, R.id.date_icon, "field 'mDateIcon'", ImageView.class);
    target.mTicketContainer = Utils.findRequiredViewAsType(source, R.id.tickets, "field 'mTicketContainer'", LinearLayout.class);
    target.mUserInfo = Utils.findRequiredViewAsType(source, R.id.user_info, "field 'mUserInfo'", LinearLayout.class);
    target.mTicketView = Utils.findRequiredViewAsType(source, R.id.ticket_view, "field 'mTicketView'", LinearLayout.class);
    target.mEditName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'mEditName'", EditText.class);
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'mEditPhone'", EditText.class);
    // These two views use findRequiredView plus castView because the same view also needs a click
    // listener, which is why the description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.date_container, "field 'mDateContainer' and method 'onClick'");
    target.mDateContainer = Utils.castView(view, R.id.date_container, "field 'mDateContainer'", RelativeLayout.class);
    dateContainerView = view;
    // The debouncing listener ignores clicks that arrive right after one it has just handled, so a
    // quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay' and method 'onClick'");
    target.mBtnPay = Utils.castView(view, R.id.btn_pay, "field 'mBtnPay'", TextView.class);
    payButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookActivity target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCalendar = null;
    target.mActPic = null;
    target.mActTitle = null;
    target.mJoinNum = null;
    target.mDateText = null;
    target.mDateIcon = null;
    target.mTicketContainer = null;
    target.mUserInfo = null;
    target.mTicketView = null;
    target.mEditName = null;
    target.mEditPhone = null;
    target.mDateContainer = null;
    target.mBtnPay = null;
    target.mPrice = null;

    // Removing the listeners stops the views from referring to this binding and, through it, to
    // the activity.
    dateContainerView.setOnClickListener(null);
    dateContainerView = null;
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
