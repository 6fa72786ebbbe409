/*
 * Wires LoginActivity's views to its fields and its click handling, and undoes that wiring on
 * request. The constructor looks up the phone and password inputs and five clickable views under a
 * root view, and stores each one on the activity. Clicks on all five go to the activity's single
 * onClick, which has to tell them apart by view id. The five clickable views are also kept here so
 * unbind can remove their listeners. unbind may run only once, and after it the activity's view
 * fields are null.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind; a null value marks the bindings as
     * already released.
     */
    private LoginActivity target;
    /**
     * Kept only so unbind can detach this view's click listener; the same holds for the four view
     * fields below.
     */
    private View btnLoginView;
    private View btnForgetPasswordView;
    private View wechatIconView;
    private View btnSignInView;
    private View passwordEyeView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the search root, so every bound id must exist somewhere
        // in the activity's whole view tree.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity activity, View source) {
        this.target = activity;
        // A missing view, or one of the wrong type, throws at once with the quoted field
        // description in the message instead of leaving a null field.
        activity.mEditPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'mEditPhone'", EditText.class);
        activity.mEditPassword = Utils.findRequiredViewAsType(source, R.id.password, "field 'mEditPassword'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'onClick'");
        activity.mBtnLogin = Utils.castView(view, R.id.btn_login, "field 'mBtnLogin'", TextView.class);
        btnLoginView = view;
        // The debouncing listener drops a click that arrives while an earlier one is still
        // pending, so a quick double tap on login gives one onClick call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.forget_password, "field 'mBtnForgetPassword' and method 'onClick'");
        activity.mBtnForgetPassword = Utils.castView(view, R.id.forget_password, "field 'mBtnForgetPassword'", TextView.class);
        btnForgetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wechat_icon, "field 'mWechatIcon' and method 'onClick'");
        activity.mWechatIcon = Utils.castView(view, R.id.wechat_icon, "field 'mWechatIcon'", ImageView.class);
        wechatIconView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_to_sign_in, "field 'mBtnSignIn' and method 'onClick'");
        activity.mBtnSignIn = Utils.castView(view, R.id.btn_to_sign_in, "field 'mBtnSignIn'", TextView.class);
        btnSignInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.password_eye, "field 'mPasswordEye' and method 'onClick'");
        activity.mPasswordEye = Utils.castView(view, R.id.password_eye, "field 'mPasswordEye'", ImageView.class);
        passwordEyeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                activity.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) {
            // A second call fails here instead of touching views that may already be gone.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mEditPhone = null;
        target.mEditPassword = null;
        target.mBtnLogin = null;
        target.mBtnForgetPassword = null;
        target.mWechatIcon = null;
        target.mBtnSignIn = null;
        target.mPasswordEye = null;
        // Removing the listener drops the view's reference to the anonymous listener and, through
        // it, to the activity.
        btnLoginView.setOnClickListener(null);
        btnLoginView = null;
        btnForgetPasswordView.setOnClickListener(null);
        btnForgetPasswordView = null;
        wechatIconView.setOnClickListener(null);
        wechatIconView = null;
        btnSignInView.setOnClickListener(null);
        btnSignInView = null;
        passwordEyeView.setOnClickListener(null);
        passwordEyeView = null;
    }

}
