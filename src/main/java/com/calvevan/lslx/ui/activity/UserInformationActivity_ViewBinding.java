/*
 * Connects UserInformationActivity's view fields to views in its layout by id and routes clicks on
 * eight views to the activity's onClick. The constructor looks up each view, casts it to the
 * field's type and installs a debouncing listener. unbind reverses this by clearing the fields and
 * the listeners, and it may run only once per binding.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RoundImageView;

public class UserInformationActivity_ViewBinding implements Unbinder {
    private UserInformationActivity target;

    /**
     * These references are kept so unbind can detach the listeners; layout_company has no activity
     * field and is held only here.
     */
    private View viewLayoutIcon;
    private View viewUserNick;
    private View viewLayoutSex;
    private View viewItemOne;
    private View viewItemTwo;
    private View viewBtnClose;
    private View viewBgFrame;
    private View viewLayoutCompany;

    @UiThread
    public UserInformationActivity_ViewBinding(UserInformationActivity target) {
        // The one-argument form searches the whole window, so it must run after setContentView has
        // placed the layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserInformationActivity_ViewBinding(final UserInformationActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView and its typed form throw when the id is missing from the layout or the
        // view has another type; the quoted text names the field or method in that error.
        target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", RoundImageView.class);
        view = Utils.findRequiredView(source, R.id.layout_icon, "field 'iconLayout' and method 'onClick'");
        target.iconLayout = Utils.castView(view, R.id.layout_icon, "field 'iconLayout'", RelativeLayout.class);
        viewLayoutIcon = view;
        // DebouncingOnClickListener lets one click through and drops further clicks until its
        // re-enable, posted to the main thread, runs, so a double tap cannot start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.editNick = Utils.findRequiredViewAsType(source, R.id.nick_edit, "field 'editNick'", TextView.class);
        view = Utils.findRequiredView(source, R.id.user_nick, "field 'layoutNick' and method 'onClick'");
        target.layoutNick = Utils.castView(view, R.id.user_nick, "field 'layoutNick'", RelativeLayout.class);
        viewUserNick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.editCompany = Utils.findRequiredViewAsType(source, R.id.edit_company, "field 'editCompany'", TextView.class);
        target.sex = Utils.findRequiredViewAsType(source, R.id.sex, "field 'sex'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_sex, "field 'sexLayout' and method 'onClick'");
        target.sexLayout = Utils.castView(view, R.id.layout_sex, "field 'sexLayout'", RelativeLayout.class);
        viewLayoutSex = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.choose_container, "field 'mContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.item_one, "field 'mItemOne' and method 'onClick'");
        target.mItemOne = Utils.castView(view, R.id.item_one, "field 'mItemOne'", TextView.class);
        viewItemOne = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.item_two, "field 'mItemTwo' and method 'onClick'");
        target.mItemTwo = Utils.castView(view, R.id.item_two, "field 'mItemTwo'", TextView.class);
        viewItemTwo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'onClick'");
        target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", TextView.class);
        viewBtnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.bg_frame, "field 'mBgFrame' and method 'onClick'");
        // The frame is stored as a plain View, so no cast is needed.
        target.mBgFrame = view;
        viewBgFrame = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The company row is looked up only to attach a listener; no activity field receives it.
        view = Utils.findRequiredView(source, R.id.layout_company, "method 'onClick'");
        viewLayoutCompany = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        UserInformationActivity target = this.target;
        // A second unbind fails fast instead of touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields and then the listeners drops every reference this binding created
        // between the activity and the bound views.
        target.userIcon = null;
        target.iconLayout = null;
        target.editNick = null;
        target.layoutNick = null;
        target.editCompany = null;
        target.sex = null;
        target.sexLayout = null;
        target.mContainer = null;
        target.mItemOne = null;
        target.mItemTwo = null;
        target.mBtnClose = null;
        target.mBgFrame = null;

        viewLayoutIcon.setOnClickListener(null);
        viewLayoutIcon = null;
        viewUserNick.setOnClickListener(null);
        viewUserNick = null;
        viewLayoutSex.setOnClickListener(null);
        viewLayoutSex = null;
        viewItemOne.setOnClickListener(null);
        viewItemOne = null;
        viewItemTwo.setOnClickListener(null);
        viewItemTwo = null;
        viewBtnClose.setOnClickListener(null);
        viewBtnClose = null;
        viewBgFrame.setOnClickListener(null);
        viewBgFrame = null;
        viewLayoutCompany.setOnClickListener(null);
        viewLayoutCompany = null;
    }
}
