/*
 * Wires a MessageFragment's views and clicks from an already-inflated root view, and undoes that
 * in unbind. The constructor looks up each required id under source and assigns four fields on the
 * target. It also gives five views a debouncing listener, and each listener forwards the clicked
 * view to the same target.onClick. The five views are held here only so unbind can detach their
 * listeners. unbind may run once; after it, target is null and the fragment's bound fields are
 * cleared.
 */
package com.calvevan.lslx.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class MessageFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only while bound; null marks the bindings as released and makes a second
   * unbind throw.
   */
  private MessageFragment target;

  private View viewBtnLogin;

  private View viewSystemIcon;

  private View viewReviewIcon;

  private View viewReviewLayout;

  private View viewSystemLayout;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    this.target = target;

    View view;
    target.mNotLoginImg = Utils.findRequiredViewAsType(source, R.id.image, "field 'mNotLoginImg'", ImageView.class);
    // btn_login is both a field and a click source, so it is looked up once as a plain View and
    // then cast, rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
    target.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", TextView.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSystemContainer = Utils.findRequiredViewAsType(source, R.id.system_container, "field 'mSystemContainer'", LinearLayout.class);
    target.mReviewContainer = Utils.findRequiredViewAsType(source, R.id.review_container, "field 'mReviewContainer'", LinearLayout.class);
    // Click-only ids have no field on the target, only the View reference kept here for unbind.
    view = Utils.findRequiredView(source, R.id.review_icon, "method 'onClick'");
    viewReviewIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.review_layout, "method 'onClick'");
    viewReviewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.system_icon, "method 'onClick'");
    viewSystemIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.system_layout, "method 'onClick'");
    viewSystemLayout = view;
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
    MessageFragment target = this.target;
    // Checked before anything is cleared, so a repeated call fails at once instead of
    // dereferencing views that are set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotLoginImg = null;
    target.mBtnLogin = null;
    target.mSystemContainer = null;
    target.mReviewContainer = null;

    // Listeners are removed as well as references because each anonymous listener captures target
    // and would otherwise keep the fragment reachable from the view tree.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewReviewIcon.setOnClickListener(null);
    viewReviewIcon = null;
    viewReviewLayout.setOnClickListener(null);
    viewReviewLayout = null;
    viewSystemIcon.setOnClickListener(null);
    viewSystemIcon = null;
    viewSystemLayout.setOnClickListener(null);
    viewSystemLayout = null;
  }
}
