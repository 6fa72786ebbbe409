/*
 * Connects RegisterActivity's annotated fields to views in its layout and sends clicks on four
 * views to its onClick. The constructor fills each field and fails fast if a required id is
 * missing or has the wrong type. It keeps each clickable view so that unbind can remove its
 * listener. unbind then clears the fields and may run only once per binding.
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

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View viewBtnCode;

  private View viewBtnCommit;

  private View viewPasswordEye;

  private View viewBtnToSignIn;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so the lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.mEditPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEditPhone'", EditText.class);
    target.mEditCode = Utils.findRequiredViewAsType(source, R.id.code, "field 'mEditCode'", EditText.class);
    // The description string appears in the exception thrown when the required view is missing or
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_verification_code, "field 'mBtnCode' and method 'onClick'");
    target.mBtnCode = Utils.castView(view, R.id.btn_verification_code, "field 'mBtnCode'", TextView.class);
    viewBtnCode = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until its posted
    // re-enable runs on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEditPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditPassword'", EditText.class);
    target.mAgreement = Utils.findRequiredViewAsType(source, R.id.agreement, "field 'mAgreement'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_commit, "field 'mBtnCommit' and method 'onClick'");
    target.mBtnCommit = Utils.castView(view, R.id.btn_commit, "field 'mBtnCommit'", TextView.class);
    viewBtnCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.password_eye, "field 'mPasswordEye' and method 'onClick'");
    target.mPasswordEye = Utils.castView(view, R.id.password_eye, "field 'mPasswordEye'", ImageView.class);
    viewPasswordEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // btn_to_sign_in has no field, only the click route, so viewBtnToSignIn is its only reference,
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_to_sign_in, "method 'onClick'");
    viewBtnToSignIn = view;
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
    RegisterActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditPhone = null;
    target.mEditCode = null;
    target.mBtnCode = null;
    target.mEditPassword = null;
    target.mAgreement = null;
    target.mBtnCommit = null;
    target.mPasswordEye = null;

    // Removing each listener drops its captured reference to the activity, which every anonymous
    // listener holds as the final target.
    viewBtnCode.setOnClickListener(null);
    viewBtnCode = null;
    viewBtnCommit.setOnClickListener(null);
    viewBtnCommit = null;
    viewPasswordEye.setOnClickListener(null);
    viewPasswordEye = null;
    viewBtnToSignIn.setOnClickListener(null);
    viewBtnToSignIn = null;
  }
}
