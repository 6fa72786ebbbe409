/*
 * Binds ProvinceSelectActivity's list field to the list view by id and sets it back to null on
 * unbind, which may run only once.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class ProvinceSelectActivity_ViewBinding implements Unbinder {
  private ProvinceSelectActivity target;

  @UiThread
  public ProvinceSelectActivity_ViewBinding(ProvinceSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProvinceSelectActivity_ViewBinding(ProvinceSelectActivity target, View source) {
    // target is stored before the lookup so that unbind can later clear the field it fills.
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProvinceSelectActivity target = this.target;
    // A null target means unbind already ran, so a repeat call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
  }
}
