/*
 * Looks up OrderDetailActivity's views in a root view, assigns them to its fields, and routes
 * clicks on the price, pay, cancel and return-pay views to its onClick. Each of those four is
 * looked up, cast to its field type, kept in a private field, and given a debouncing listener; the
 * remaining views are only looked up and cast. unbind nulls every activity field, detaches the
 * four listeners and clears target, so a second call throws.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.RadioLinearLayout;

public class OrderDetailActivity_ViewBinding implements Unbinder {
    private OrderDetailActivity target;

    /**
     * Kept so unbind can remove their listeners after the activity's fields are nulled.
     */
    private View priceView;
    private View payView;
    private View cancelView;
    private View returnPayView;

    @UiThread
    public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
        // The window's decor view serves as the root, so each id is searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
        this.target = target;

        // Reused for each clickable id. findRequiredView fails on a missing id and castView fails
        // on a wrong type; the description strings appear in those error messages.
        View view;
        view = Utils.findRequiredView(source, R.id.price, "field 'mPrice' and method 'onClick'");
        target.mPrice = Utils.castView(view, R.id.price, "field 'mPrice'", TextView.class);
        priceView = view;
        // The debouncing listener ignores further clicks until a posted reset has run, so a rapid
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on unchanged, so onClick can switch on its id.
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_pay, "field 'mBtnPay' and method 'onClick'");
        target.mBtnPay = Utils.castView(view, R.id.btn_pay, "field 'mBtnPay'", TextView.class);
        payView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mBtnCancel' and method 'onClick'");
        target.mBtnCancel = Utils.castView(view, R.id.btn_cancel, "field 'mBtnCancel'", TextView.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handling are found and cast in one step.
        target.mOrderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'mOrderStatus'", TextView.class);
        target.mStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'mStatusIcon'", ImageView.class);
        target.mTips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'mTips'", TextView.class);
        target.mActPic = Utils.findRequiredViewAsType(source, R.id.act_pic, "field 'mActPic'", ImageView.class);
        target.mActTitle = Utils.findRequiredViewAsType(source, R.id.act_title, "field 'mActTitle'", TextView.class);
        target.mActDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mActDate'", TextView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserName'", TextView.class);
        target.mActAddress = Utils.findRequiredViewAsType(source, R.id.act_address, "field 'mActAddress'", TextView.class);
        target.mTicketContainer = Utils.findRequiredViewAsType(source, R.id.ticket_container, "field 'mTicketContainer'", LinearLayout.class);
        target.mSize = Utils.findRequiredViewAsType(source, R.id.size, "field 'mSize'", TextView.class);
        target.mTotalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'mTotalPrice'", TextView.class);
        target.mRdgPayType = Utils.findRequiredViewAsType(source, R.id.rdg_pay_type, "field 'mRdgPayType'", RadioLinearLayout.class);
        target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", RelativeLayout.class);
        // The fourth clickable view is bound the same way as the first three.
        view = Utils.findRequiredView(source, R.id.btn_return_pay, "field 'mBtnReturnPay' and method 'onClick'");
        target.mBtnReturnPay = Utils.castView(view, R.id.btn_return_pay, "field 'mBtnReturnPay'", TextView.class);
        returnPayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mOrderInfo = Utils.findRequiredViewAsType(source, R.id.order_info, "field 'mOrderInfo'", LinearLayout.class);
        target.mOrderNum = Utils.findRequiredViewAsType(source, R.id.order_num, "field 'mOrderNum'", TextView.class);
        target.mCreateTime = Utils.findRequiredViewAsType(source, R.id.create_time, "field 'mCreateTime'", TextView.class);
        target.mPayTypeText = Utils.findRequiredViewAsType(source, R.id.pay_type, "field 'mPayTypeText'", TextView.class);
        target.mBtnReturn = Utils.findRequiredViewAsType(source, R.id.btn_return, "field 'mBtnReturn'", RelativeLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderDetailActivity target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to the view tree.
        target.mPrice = null;
        target.mBtnPay = null;
        target.mBtnCancel = null;
        target.mOrderStatus = null;
        target.mStatusIcon = null;
        target.mTips = null;
        target.mActPic = null;
        target.mActTitle = null;
        target.mActDate = null;
        target.mUserName = null;
        target.mActAddress = null;
        target.mTicketContainer = null;
        target.mSize = null;
        target.mTotalPrice = null;
        target.mRdgPayType = null;
        target.mBottomContainer = null;
        target.mBtnReturnPay = null;
        target.mOrderInfo = null;
        target.mOrderNum = null;
        target.mCreateTime = null;
        target.mPayTypeText = null;
        target.mBtnReturn = null;
        target.mScrollView = null;

        // These fields were set in the constructor, so they are non-null on the first unbind.
        // Removing the listeners stops the views from referencing target.
        priceView.setOnClickListener(null);
        priceView = null;
        payView.setOnClickListener(null);
        payView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        returnPayView.setOnClickListener(null);
        returnPayView = null;
    }
}
