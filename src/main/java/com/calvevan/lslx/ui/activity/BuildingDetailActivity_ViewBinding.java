/*
 * Assigns BuildingDetailActivity's five view fields by required lookups of their ids under a
 * source view, which by default is the window's decor view. A missing id or a wrong view type
 * makes the lookup throw. unbind nulls the target and every field, and throws if it is called
 * twice.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class BuildingDetailActivity_ViewBinding implements Unbinder {
  private BuildingDetailActivity target;

  @UiThread
  public BuildingDetailActivity_ViewBinding(BuildingDetailActivity target) {
    // The decor view only contains these ids after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuildingDetailActivity_ViewBinding(BuildingDetailActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.userContainer = Utils.findRequiredViewAsType(source, R.id.user_container, "field 'userContainer'", LinearLayout.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.moreUserIcon = Utils.findRequiredViewAsType(source, R.id.more_user_icon, "field 'moreUserIcon'", Button.class);
    target.userLayout = Utils.findRequiredViewAsType(source, R.id.user_layout, "field 'userLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuildingDetailActivity target = this.target;
    // A cleared target signals a previous unbind, so a repeated call fails here instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.userContainer = null;
    target.address = null;
    target.moreUserIcon = null;
    target.userLayout = null;
  }
}
