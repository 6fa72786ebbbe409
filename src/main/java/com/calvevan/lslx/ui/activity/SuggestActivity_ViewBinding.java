/*
 * Fills SuggestActivity's two EditText fields from the view tree and clears them again on unbind.
 * The one-argument constructor searches the window's decor view; findRequiredViewAsType fails when
 * an id is missing or its view has another type.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class SuggestActivity_ViewBinding implements Unbinder {
  private SuggestActivity target;

  @UiThread
  public SuggestActivity_ViewBinding(SuggestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuggestActivity_ViewBinding(SuggestActivity target, View source) {
    this.target = target;

    target.suggestEdit = Utils.findRequiredViewAsType(source, R.id.suggest_edit, "field 'suggestEdit'", EditText.class);
    target.contactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'contactEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SuggestActivity target = this.target;
    // target is set to null below, so a second unbind throws here instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.suggestEdit = null;
    target.contactEdit = null;
  }
}
