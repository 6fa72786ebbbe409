/*
 * Connects AddNewBuilding's name, address, list and title fields to views found by id, and routes
 * clicks on the submit view to its onClick. unbind nulls those four fields, then removes and drops
 * the submit listener; a second call throws.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class AddNewBuilding_ViewBinding implements Unbinder {
    private AddNewBuilding target;

    /**
     * Kept because the activity has no field for the submit view, yet unbind must still detach its
     * listener.
     */
    private View submitView;

    @UiThread
    public AddNewBuilding_ViewBinding(AddNewBuilding target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddNewBuilding_ViewBinding(final AddNewBuilding target, View source) {
        this.target = target;

        View view;
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // Only the click is bound here; AddNewBuilding.onClick then acts on the R.id.submit id.
        view = Utils.findRequiredView(source, R.id.submit, "method 'onClick'");
        submitView = view;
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
        AddNewBuilding target = this.target;
        // target is null only after an earlier unbind, so the second call fails instead of
        // clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.name = null;
        target.address = null;
        target.mList = null;
        target.title = null;

        submitView.setOnClickListener(null);
        submitView = null;
    }
}
