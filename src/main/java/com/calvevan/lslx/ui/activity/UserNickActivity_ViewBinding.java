/*
 * Binds and releases UserNickActivity's two annotated fields in the ButterKnife style. The
 * constructors look up the nick field and the clear icon by id and fail if either is missing or of
 * another type. unbind nulls both fields, and it can run only once.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class UserNickActivity_ViewBinding implements Unbinder {
  private UserNickActivity target;

  @UiThread
  public UserNickActivity_ViewBinding(UserNickActivity target) {
    // The single-argument form searches the whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserNickActivity_ViewBinding(UserNickActivity target, View source) {
    this.target = target;

    target.editNick = Utils.findRequiredViewAsType(source, R.id.edit_nick, "field 'editNick'", EditText.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.edit_cancel, "field 'btnCancel'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserNickActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editNick = null;
    target.btnCancel = null;
  }
}
