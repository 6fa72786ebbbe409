/*
 * Looks up MainActivity's tab bar, message dot and guide overlay views under a root view and
 * stores them on the activity. It also routes clicks on the guide button and the publish button to
 * the activity's onClick. Only those two clickable views are kept here, so unbind can remove their
 * listeners after clearing the activity's fields. A second unbind throws.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RadioLinearLayout;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;
    private View btnNextView;
    private View btnIssueView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // Searches the whole window's view tree, starting from the decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;
        target.layoutTabs = Utils.findRequiredViewAsType(source, R.id.layout_tabs, "field 'layoutTabs'", RadioLinearLayout.class);
        target.messagePoint = Utils.findRequiredViewAsType(source, R.id.new_message_point, "field 'messagePoint'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.g_btn, "field 'btnNext' and method 'onClick'");
        target.btnNext = Utils.castView(view, R.id.g_btn, "field 'btnNext'", ImageView.class);
        btnNextView = view;
        // Debounced, so a click arriving while an earlier one is pending is dropped.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // bg is stored as a plain View, so no cast is needed.
        target.bg = Utils.findRequiredView(source, R.id.g_bg, "field 'bg'");
        target.gImg = Utils.findRequiredViewAsType(source, R.id.g_img, "field 'gImg'", ImageView.class);
        // The publish button is bound for its click only, and the activity keeps no field for it.
        view = Utils.findRequiredView(source, R.id.btn_issue, "method 'onClick'");
        btnIssueView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) {
            // Reached when unbind runs a second time, because target was cleared the first time.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.layoutTabs = null;
        target.messagePoint = null;
        target.btnNext = null;
        target.bg = null;
        target.gImg = null;
        btnNextView.setOnClickListener(null);
        btnNextView = null;
        btnIssueView.setOnClickListener(null);
        btnIssueView = null;
    }

}
