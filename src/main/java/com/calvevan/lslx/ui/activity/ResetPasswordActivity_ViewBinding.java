/*
 * Connects ResetPasswordActivity's annotated fields to its layout and sends clicks on the code,
 * eye and finish views to onClick. Required views are looked up by id and cast, failing with the
 * field description if one is missing. The clickable views are kept so unbind can remove their
 * listeners, null the fields and refuse a second call.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View viewBtnCode;

  private View viewBtnFinish;

  private View viewPasswordEye;

  @UiThread
  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target) {
    // Uses the window's decor view, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEditPhone'", EditText.class);
    target.mEditCode = Utils.findRequiredViewAsType(source, R.id.code, "field 'mEditCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_verification_code, "field 'mBtnCode' and method 'onClick'");
    target.mBtnCode = Utils.castView(view, R.id.btn_verification_code, "field 'mBtnCode'", TextView.class);
    viewBtnCode = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until its posted
    // re-enable runs, so a double tap on the code button reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEditPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditPassword'", EditText.class);
    target.mEditPasswordAgain = Utils.findRequiredViewAsType(source, R.id.password_again, "field 'mEditPasswordAgain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.password_eye, "field 'mPasswordEye' and method 'onClick'");
    target.mPasswordEye = Utils.castView(view, R.id.password_eye, "field 'mPasswordEye'", ImageView.class);
    viewPasswordEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_finish has no field, so viewBtnFinish is its only reference, used by unbind to detach
    // the listener.
    view = Utils.findRequiredView(source, R.id.btn_finish, "method 'onClick'");
    viewBtnFinish = view;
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
    ResetPasswordActivity target = this.target;
    // Throws on a second call because the first unbind set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditPhone = null;
    target.mEditCode = null;
    target.mBtnCode = null;
    target.mEditPassword = null;
    target.mEditPasswordAgain = null;
    target.mPasswordEye = null;

    // Clearing each listener drops its reference to the activity captured as target.
    viewBtnCode.setOnClickListener(null);
    viewBtnCode = null;
    viewBtnFinish.setOnClickListener(null);
    viewBtnFinish = null;
    viewPasswordEye.setOnClickListener(null);
    viewPasswordEye = null;
  }
}
