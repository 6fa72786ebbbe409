/*
 * Binds SettingsActivity's six view fields (push checkbox, the clear-cache, suggest and about
 * rows, the sign-out text and the cache-size text) by required, typed id lookups in a root view,
 * and sets them all back to null on unbind. The one-argument constructor uses the activity
 * window's decor view as that root, so it must run after setContentView has placed these views.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        target.btnReceive = Utils.findRequiredViewAsType(source, R.id.receive_message, "field 'btnReceive'", CheckBox.class);
        target.layoutClear = Utils.findRequiredViewAsType(source, R.id.clear_cache, "field 'layoutClear'", RelativeLayout.class);
        target.layoutSuggest = Utils.findRequiredViewAsType(source, R.id.suggest, "field 'layoutSuggest'", RelativeLayout.class);
        target.layoutAbout = Utils.findRequiredViewAsType(source, R.id.about, "field 'layoutAbout'", RelativeLayout.class);
        target.btnSignOut = Utils.findRequiredViewAsType(source, R.id.btn_sign_out, "field 'btnSignOut'", TextView.class);
        target.cacheSize = Utils.findRequiredViewAsType(source, R.id.cache_size, "field 'cacheSize'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        // Throws if unbind already ran; target is cleared before the fields, so this binding
        // cannot be reused afterwards.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnReceive = null;
        target.layoutClear = null;
        target.layoutSuggest = null;
        target.layoutAbout = null;
        target.btnSignOut = null;
        target.cacheSize = null;
    }
}
