/*
 * Wires an IssueActActivity to its views. The constructor finds each view by ID under a root view
 * and stores typed references in the target's fields. For the seven clickable views it also
 * attaches a debouncing click listener that forwards to target.onClick. Views that are only
 * listened to, cancel and confirm, are kept in private fields here rather than on the target.
 * unbind() reverses all of this exactly once: it clears the target's fields, detaches every
 * listener and drops the held views, so later clicks no longer reach the activity.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.dateselecter.wheelview.WheelView;
import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.HorizontalListView;

public class IssueActActivity_ViewBinding implements Unbinder {
  private IssueActActivity target;

  /**
   * Each of these fields keeps a clickable view so unbind() can remove its listener; for cancel
   * and confirm this is the only reference held.
   */
  private View viewStartTime;

  private View viewEndTime;

  private View viewAdd;

  private View viewBgFrame;

  private View viewIssue;

  private View viewCancel;

  private View viewConfirm;

  @UiThread
  public IssueActActivity_ViewBinding(IssueActActivity target) {
    // Uses the window's decor view as the search root, so this must run after the activity has set
    // its content view, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IssueActActivity_ViewBinding(final IssueActActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the ID is absent from source or the view is not of the
    // given class; the quoted text names the field in that error.
    target.editTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'editTitle'", EditText.class);
    target.editPoi = Utils.findRequiredViewAsType(source, R.id.edit_poi, "field 'editPoi'", EditText.class);
    target.editContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'editContent'", EditText.class);
    // A clickable view is looked up once as a plain View, cast separately for the target's field,
    // and the same instance is kept here for unbind().
    view = Utils.findRequiredView(source, R.id.start_time, "field 'btnStartTime' and method 'onClick'");
    target.btnStartTime = Utils.castView(view, R.id.start_time, "field 'btnStartTime'", TextView.class);
    viewStartTime = view;
    // The listener captures the final target parameter, so it can still reach the activity after
    // this.target is cleared unless unbind() removes it; DebouncingOnClickListener swallows rapid
    // repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.end_time, "field 'btnEndTime' and method 'onClick'");
    target.btnEndTime = Utils.castView(view, R.id.end_time, "field 'btnEndTime'", TextView.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'onClick'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", ImageView.class);
    viewAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.editLimit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'editLimit'", EditText.class);
    target.dateContainer = Utils.findRequiredViewAsType(source, R.id.date_container, "field 'dateContainer'", LinearLayout.class);
    target.dayWheelview = Utils.findRequiredViewAsType(source, R.id.day_wheelview, "field 'dayWheelview'", WheelView.class);
    target.timeWheelview = Utils.findRequiredViewAsType(source, R.id.time_wheelview, "field 'timeWheelview'", WheelView.class);
    target.minWheelview = Utils.findRequiredViewAsType(source, R.id.min_wheelview, "field 'minWheelview'", WheelView.class);
    view = Utils.findRequiredView(source, R.id.bg_frame, "field 'bgFrame' and method 'onClick'");
    // bgFrame is declared as a plain View on the target, so no cast step is needed.
    target.bgFrame = view;
    viewBgFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imgListView = Utils.findRequiredViewAsType(source, R.id.img_grid, "field 'imgListView'", HorizontalListView.class);
    target.editPrice = Utils.findRequiredViewAsType(source, R.id.edit_price, "field 'editPrice'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_issue, "field 'btnIssue' and method 'onClick'");
    target.btnIssue = Utils.castView(view, R.id.btn_issue, "field 'btnIssue'", TextView.class);
    viewIssue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Cancel has no target field; only its click route to onClick is bound.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm, "method 'onClick'");
    viewConfirm = view;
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
    IssueActActivity target = this.target;
    // A second unbind() call throws here, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTitle = null;
    target.editPoi = null;
    target.editContent = null;
    target.btnStartTime = null;
    target.btnEndTime = null;
    target.btnAdd = null;
    target.editLimit = null;
    target.dateContainer = null;
    target.dayWheelview = null;
    target.timeWheelview = null;
    target.minWheelview = null;
    target.bgFrame = null;
    target.imgListView = null;
    target.editPrice = null;
    target.btnIssue = null;

    // Removing each listener drops the anonymous listener's hold on the activity; the view fields
    // are then nulled so this object keeps no views either.
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewAdd.setOnClickListener(null);
    viewAdd = null;
    viewBgFrame.setOnClickListener(null);
    viewBgFrame = null;
    viewIssue.setOnClickListener(null);
    viewIssue = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
