/*
 * Connects the views of the person-detail activity's layout to fields on that activity, and sends
 * clicks from eleven views to its one onClick method. The constructor looks up each view by id
 * from a root view. It writes the view into the matching field and, for clickable views, keeps a
 * reference and attaches a debouncing listener. unbind reverses this: it nulls the activity's 24
 * view fields, then detaches and drops every stored listener view. It may run only once per
 * binding.
 */
package com.calvevan.lslx.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvevan.lslx.R;
import com.calvevan.lslx.widget.HorizontalListView;

/**
 * Implements ButterKnife's Unbinder, so the owner can call unbind when its views go away and
 * release the activity's view references.
 */
public class ActPersonDetailActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled; unbind sets it to null, and that null is how a second
     * unbind is detected.
     */
    private ActPersonDetailActivity target;

    /**
     * Each view that gets a listener is kept here, including the four with no field on the
     * activity (cancel, btn_review, issue_container, btn_phone), so unbind can still reach them to
     * remove the listener.
     */
    private View btnReviewView;
    private View bgFrameView;
    private View btnJoinView;
    private View cancelView;
    private View btnPhoneView;
    private View btnSeeMoreView;
    private View userLayoutView;
    private View issueContainerView;
    private View btnOfflineView;
    private View wechatView;
    private View wechatFriendView;

    /**
     * Uses the window's decor view as the search root, so ids are looked up across the whole
     * activity layout; the content view must already be set, or the required lookups throw.
     */
    @UiThread
    public ActPersonDetailActivity_ViewBinding(ActPersonDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Lookups run in a fixed order, but none depends on another, so the order only decides which
     * missing view is reported first.
     */
    @UiThread
    public ActPersonDetailActivity_ViewBinding(final ActPersonDetailActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view is not the given class;
        // the quoted description names the field in that error message.
        target.mActTitle = Utils.findRequiredViewAsType(source, R.id.person_act_title, "field 'mActTitle'", TextView.class);
        target.mTime = Utils.findRequiredViewAsType(source, R.id.person_act_time, "field 'mTime'", TextView.class);
        target.mLocation = Utils.findRequiredViewAsType(source, R.id.poi, "field 'mLocation'", TextView.class);
        target.mUserContainer = Utils.findRequiredViewAsType(source, R.id.join_user_container, "field 'mUserContainer'", LinearLayout.class);
        // A view that is both a field and a click target is found once and then cast, so the field
        // and the listener refer to the same instance.
        view = Utils.findRequiredView(source, R.id.user_layout, "field 'mUserLayout' and method 'onClick'");
        target.mUserLayout = Utils.castView(view, R.id.user_layout, "field 'mUserLayout'", RelativeLayout.class);
        userLayoutView = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled
        // on the main thread, so a fast double tap does not reach onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener calls the same target.onClick, so that method has to tell the
                // views apart by v.getId().
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_join, "field 'mBtnJoin' and method 'onClick'");
        target.mBtnJoin = Utils.castView(view, R.id.btn_join, "field 'mBtnJoin'", TextView.class);
        btnJoinView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mMoreIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mMoreIcon'", Button.class);
        // mBg is a plain View, so the found view is assigned without a cast.
        view = Utils.findRequiredView(source, R.id.bg_frame, "field 'mBg' and method 'onClick'");
        target.mBg = view;
        bgFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.share_layout, "field 'mShareLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.wechat_friend, "field 'mWechatFriend' and method 'onClick'");
        target.mWechatFriend = Utils.castView(view, R.id.wechat_friend, "field 'mWechatFriend'", TextView.class);
        wechatFriendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wechat, "field 'mWechat' and method 'onClick'");
        target.mWechat = Utils.castView(view, R.id.wechat, "field 'mWechat'", TextView.class);
        wechatView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
        target.mPicList = Utils.findRequiredViewAsType(source, R.id.person_act_pic_list, "field 'mPicList'", HorizontalListView.class);
        target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.issue_user_icon, "field 'mUserIcon'", ImageView.class);
        target.mUserName = Utils.findRequiredViewAsType(source, R.id.issue_user_name, "field 'mUserName'", TextView.class);
        target.mUserBuilding = Utils.findRequiredViewAsType(source, R.id.issue_user_building, "field 'mUserBuilding'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_offline, "field 'mBtnOffline' and method 'onClick'");
        target.mBtnOffline = Utils.castView(view, R.id.btn_offline, "field 'mBtnOffline'", TextView.class);
        btnOfflineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mJoinContainer = Utils.findRequiredViewAsType(source, R.id.btn_join_container, "field 'mJoinContainer'", RelativeLayout.class);
        target.mReviewContainer = Utils.findRequiredViewAsType(source, R.id.review_container, "field 'mReviewContainer'", LinearLayout.class);
        target.mReviewTitle = Utils.findRequiredViewAsType(source, R.id.review_title, "field 'mReviewTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_see_more, "field 'mBtnSeeMore' and method 'onClick'");
        target.mBtnSeeMore = Utils.castView(view, R.id.btn_see_more, "field 'mBtnSeeMore'", TextView.class);
        btnSeeMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mReviewList = Utils.findRequiredViewAsType(source, R.id.review_list, "field 'mReviewList'", LinearLayout.class);
        target.mPrice = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPrice'", TextView.class);
        target.mLimit = Utils.findRequiredViewAsType(source, R.id.limit, "field 'mLimit'", TextView.class);
        // Only the click handler is bound here; the activity has no field for this view, so the
        // description mentions just the method.
        view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_review, "method 'onClick'");
        btnReviewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.issue_container, "method 'onClick'");
        issueContainerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_phone, "method 'onClick'");
        btnPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Must run at most once; afterwards the activity's view fields are null and must not be used.
     */
    @Override
    @CallSuper
    public void unbind() {
        ActPersonDetailActivity target = this.target;
        // A second call finds target already cleared and fails loudly rather than acting twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so the binding is already marked as used even if a
        // later step throws.
        this.target = null;

        // Nulling the fields drops the activity's references to the view tree.
        target.mActTitle = null;
        target.mTime = null;
        target.mLocation = null;
        target.mUserContainer = null;
        target.mUserLayout = null;
        target.mBtnJoin = null;
        target.mMoreIcon = null;
        target.mBg = null;
        target.mShareLayout = null;
        target.mWechatFriend = null;
        target.mWechat = null;
        target.mContent = null;
        target.mPicList = null;
        target.mUserIcon = null;
        target.mUserName = null;
        target.mUserBuilding = null;
        target.mBtnOffline = null;
        target.mJoinContainer = null;
        target.mReviewContainer = null;
        target.mReviewTitle = null;
        target.mBtnSeeMore = null;
        target.mReviewList = null;
        target.mPrice = null;
        target.mLimit = null;

        // Each anonymous listener holds the activity, so removing it breaks the link from the
        // views back to the activity; the stored view is then dropped too.
        userLayoutView.setOnClickListener(null);
        userLayoutView = null;
        btnJoinView.setOnClickListener(null);
        btnJoinView = null;
        bgFrameView.setOnClickListener(null);
        bgFrameView = null;
        wechatFriendView.setOnClickListener(null);
        wechatFriendView = null;
        wechatView.setOnClickListener(null);
        wechatView = null;
        btnOfflineView.setOnClickListener(null);
        btnOfflineView = null;
        btnSeeMoreView.setOnClickListener(null);
        btnSeeMoreView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        btnReviewView.setOnClickListener(null);
        btnReviewView = null;
        issueContainerView.setOnClickListener(null);
        issueContainerView = null;
        btnPhoneView.setOnClickListener(null);
        btnPhoneView = null;
    }
}
