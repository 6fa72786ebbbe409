/*
 * Connects a JoinTheBuildingActivity to its views. The constructor finds each view by ID under a
 * root view and stores the typed references on the target. Six views also get debouncing click
 * listeners that all forward to target.onClick. Two of them, the close icon and close button, have
 * no target field and are held only here. unbind() may run once: it nulls the target's fields,
 * removes each listener and releases the held views.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.dd.ShadowLayout;
import com.calvevan.lslx.R;

public class JoinTheBuildingActivity_ViewBinding implements Unbinder {
  private JoinTheBuildingActivity target;

  /**
   * Keeps each clickable view so unbind() can clear its listener later.
   */
  private View viewBack;

  private View viewSearchCancel;

  private View viewCancel;

  private View viewJoin;

  private View viewCloseIcon;

  private View viewClose;

  @UiThread
  public JoinTheBuildingActivity_ViewBinding(JoinTheBuildingActivity target) {
    // Defaults the root to the window's decor view, so this works only once the content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JoinTheBuildingActivity_ViewBinding(final JoinTheBuildingActivity target, View source) {
    this.target = target;

    View view;
    // The layout must contain a MapView with this ID, or binding throws with an error naming mMap.
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    // Back, search-cancel, cancel and join are each stored on the target and wired to onClick; the
    // same View instance goes to the field, the listener and the private field.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'iconBack' and method 'onClick'");
    target.iconBack = Utils.castView(view, R.id.btn_back, "field 'iconBack'", ImageView.class);
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mList = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'mList'", ListView.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.search_edit, "field 'searchEdit'", EditText.class);
    target.buildingName = Utils.findRequiredViewAsType(source, R.id.building_name, "field 'buildingName'", TextView.class);
    target.poi = Utils.findRequiredViewAsType(source, R.id.poi, "field 'poi'", TextView.class);
    target.joinLayout = Utils.findRequiredViewAsType(source, R.id.layout_join, "field 'joinLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_search_cancel, "field 'btnSearchCancel' and method 'onClick'");
    target.btnSearchCancel = Utils.castView(view, R.id.btn_search_cancel, "field 'btnSearchCancel'", ImageView.class);
    viewSearchCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'texCancel' and method 'onClick'");
    // R.id.cancel is bound as a TextView here; if that view has another type, castView throws.
    target.texCancel = Utils.castView(view, R.id.cancel, "field 'texCancel'", TextView.class);
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.search_edit_layout, "field 'editLayout'", LinearLayout.class);
    target.tipsLayout = Utils.findRequiredViewAsType(source, R.id.tips_layout, "field 'tipsLayout'", ShadowLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_join, "field 'mBtnJoin' and method 'onClick'");
    target.mBtnJoin = Utils.castView(view, R.id.btn_join, "field 'mBtnJoin'", TextView.class);
    viewJoin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Neither close_icon nor btn_close has a target field; only the click route is set.
    view = Utils.findRequiredView(source, R.id.close_icon, "method 'onClick'");
    viewCloseIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClick'");
    viewClose = view;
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
    JoinTheBuildingActivity target = this.target;
    // Guards against a double unbind: the first call nulls target, so a second one throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMap = null;
    target.iconBack = null;
    target.mList = null;
    target.searchEdit = null;
    target.buildingName = null;
    target.poi = null;
    target.joinLayout = null;
    target.btnSearchCancel = null;
    target.texCancel = null;
    target.editLayout = null;
    target.tipsLayout = null;
    target.mBtnJoin = null;

    // Detaching the listeners ends the path from these views back to the activity's onClick.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSearchCancel.setOnClickListener(null);
    viewSearchCancel = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewJoin.setOnClickListener(null);
    viewJoin = null;
    viewCloseIcon.setOnClickListener(null);
    viewCloseIcon = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
