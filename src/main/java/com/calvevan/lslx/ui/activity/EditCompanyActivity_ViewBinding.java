/*
 * Fills EditCompanyActivity's editCompany field from the view tree and clears it on unbind. The
 * one-argument constructor searches the window decor view, so setContentView must run first.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class EditCompanyActivity_ViewBinding implements Unbinder {
  private EditCompanyActivity target;

  @UiThread
  public EditCompanyActivity_ViewBinding(EditCompanyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditCompanyActivity_ViewBinding(EditCompanyActivity target, View source) {
    this.target = target;

    target.editCompany = Utils.findRequiredViewAsType(source, R.id.edit_company, "field 'editCompany'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditCompanyActivity target = this.target;
    // Calling unbind a second time throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editCompany = null;
  }
}
