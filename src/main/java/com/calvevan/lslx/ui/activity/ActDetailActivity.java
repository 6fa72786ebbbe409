/*
 * Shows one official activity's detail screen. It fetches the activity whose id arrives in the
 * launching intent, parses it into an ActivityDetail, and fills these from it: a looping image
 * banner, typed info blocks, property rows, joined-user avatars, hot reviews and a join button
 * whose state follows the activity status. Requests go through HttpClient and send the session
 * cookie only when a token exists. Their success callbacks write straight into the bound views.
 * bindActivityData is the single place the screen is built, so each reload (including one
 * triggered by a payment event on the bus) rebuilds every section from fresh data.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.AppUtils;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.ActivityDetail;
import com.calvevan.lslx.model.Comment;
import com.calvevan.lslx.model.DetailItem;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.model.Property;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.BannerItemsAdapter;
import com.calvevan.lslx.widget.CirclePageIndicator;
import com.calvevan.lslx.widget.CircularPagerAdapter;
import com.calvevan.lslx.widget.SoftKeyboardHelper;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DensityUtils;
import com.tordatro.calvevan.libs.util.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener so the ButterKnife-bound onClick below can send every
 * bottom-bar, share-panel, user-list and see-more tap through one switch on the view id.
 */
public class ActDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Review categories; this screen passes only TYPE_ACTIVITY, as review_type, when it opens
     * ReviewListActivity from the see-more button.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_COMMENT = 2;
    public static final int TYPE_REVIEW = 3;

    /**
     * Milliseconds AutoScrollHandler waits before advancing the banner one page, both between
     * automatic steps and after the user's own scroll settles or goes idle.
     */
    static final int AUTO_SCROLL_DELAY_MS = 3000;

    @BindView(R.id.btn_see_more) TextView mBtnSeeMore;
    @BindView(R.id.btn_join) TextView mBtnJoin;
    @BindView(R.id.pager) ViewPager mPager;
    @BindView(R.id.indicator) CirclePageIndicator mIndicator;
    @BindView(R.id.act_title) TextView mActTitle;
    @BindView(R.id.time) TextView mTime;
    @BindView(R.id.location) TextView mLocation;
    @BindView(R.id.price) TextView mPrice;
    @BindView(R.id.join_user_container) LinearLayout mUserContainer;
    @BindView(R.id.act_detail_container) LinearLayout mActDetailContainer;
    @BindView(R.id.property_layout) LinearLayout mPropertyContainer;
    @BindView(R.id.review_container) LinearLayout mReviewContainer;
    @BindView(R.id.review_title) TextView mReviewTitle;
    @BindView(R.id.review_list) LinearLayout mReviewList;
    @BindView(R.id.user_layout) RelativeLayout mUserLayout;
    /**
     * Hidden until setupJoinedUsers stops early because the activity reports more joined users,
     * then shown with the total join count as its text.
     */
    @BindView(R.id.user_icon) Button mMoreIcon;
    /**
     * Dimming backdrop behind the share panel; tapping it closes the panel exactly as the cancel
     * button does.
     */
    @BindView(R.id.bg_frame) View mBg;
    @BindView(R.id.share_layout) LinearLayout mShareLayout;
    @BindView(R.id.wechat) TextView mWechat;
    @BindView(R.id.wechat_friend) TextView mWechatFriend;

    /**
     * Recreated by setupBanner on every bind; CarouselPageListener reads this field on each state
     * change, so it always drives whichever handler is current.
     */
    AutoScrollHandler scrollHandler;
    int commentLikeCount; //点赞的数目

    public ImageView shareButton, followButton;
    /**
     * Parsed server response, null until the first load succeeds; binding, sharing, the user list
     * and see-more all read from it.
     */
    private ActivityDetail activity;
    /**
     * Taken from the extra_act_id intent extra and reused for the detail, collection, comment and
     * booking requests.
     */
    private String activityId;
    /**
     * Text of the review being sent; the popup's send button writes it just before submitComment
     * reads it, so the two must stay in that order.
     */
    private String commentContent;
    /**
     * Mirrors the server's collection state: set from the loaded activity and flipped after each
     * confirmed add or remove, it decides whether the next tap on the follow button sends POST or
     * DELETE.
     */
    private boolean isCollected = false; //判断用户是否收藏了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail);
        // Views must be bound before loadActivity, because its callback writes into them.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("extra_act_id");
            // With no id, no request is made and the screen keeps its empty layout.
            if (!TextUtils.isEmpty(activityId)) {
                loadActivity();
            }
        }

        // Whenever the keyboard is reported hidden, any open review popup is dismissed too, which
        // also restores the window's full opacity through the popup's dismiss listener.
        SoftKeyboardHelper.attach(this, new SoftKeyboardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int keyBoardheight) {
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                if (reviewPopup != null) {
                    reviewPopup.dismiss();
                }
            }
        });

    }

    /**
     * Without a token no Cookie header is sent, so anonymous users still get
     * the public detail.
     */
    private void loadActivity() {
        if (!TextUtils.isEmpty(activityId)) {
            // The activity id is placed in the path, and request.getParams() are attached as query
            // parameters on the GET.
            ApiRequest request = new ApiRequest(String.format("/official/activities/%s", activityId));

            HttpClient.get().url(request.getUrl())
                    .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                    .params(request.getParams()).build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int status, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int status) {
                            // Each successful load replaces the model and rebuilds the screen, so
                            // a reload after payment shows the new enrolment state.
                            activity = new ActivityDetail(response.data);
                            bindActivityData();
                        }
                    });
        }

    }

    /**
     * Builds the custom action bar with the follow (collect) and share icons. It runs from
     * bindActivityData, so the listeners are attached again on each successful load.
     */
    private void setupTitleBar() {
        initDefaultActionBar();
        // The custom view is the one installed by initDefaultActionBar; its generic right button
        // is hidden so only the follow and share icons show.
        View titleBar = getSupportActionBar().getCustomView();
        titleBar.findViewById(R.id.bar_right).setVisibility(View.GONE);

        followButton = ButterKnife.findById(titleBar, R.id.bar_follow);
        shareButton = ButterKnife.findById(titleBar, R.id.bar_share);
        shareButton.setVisibility(View.VISIBLE);

        //未登录时隐藏收藏按钮
        if (TextUtils.isEmpty(Session.getInstance().token)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read again on click rather than at build time, so a login made
                // after the bar was built is honoured.
                if (TextUtils.isEmpty(Session.getInstance().token)) {
                    startActivity(new Intent(ActDetailActivity.this, LoginActivity.class));
                } else { //如果已收藏，点击后，取消收藏；否则添加收藏
                    // Adding and removing share this collections path: adding POSTs activityType
                    // in a JSON body, while removing sends DELETE to the same path with "/2"
                    // appended.
                    ApiRequest request = new ApiRequest(String.format("/activities/%s/collections", activityId));
                    request.addParam("activityType", "2");
                    if (!isCollected) {
                        HttpClient.postString().url(request.getUrl())
                                .addHeader("Cookie", Session.getInstance().cookie)
                                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                                .content(new Gson().toJson(request.getParams()))
                                .build().execute(new ResponseCallback() {
                            @Override
                            public void onError(Call call, Exception e, int status, int code, String message) {

                            }

                            @Override
                            public void onResponse(ApiResponse response, int status) {
                                // The icon and the flag change only after the server confirms, so
                                // a failed request leaves both as they were.
                                followButton.setImageResource(R.drawable.activity_details_head_collection_hl);
                                isCollected = true;
                            }
                        });
                    } else {
                        HttpClient.delete().url(String.format("%s/%s", request.getUrl(), "2"))
                                .addHeader("Cookie", Session.getInstance().cookie)
                                .build()
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int status, int code, String message) {

                                    }

                                    @Override
                                    public void onResponse(ApiResponse response, int status) {
                                        followButton.setImageResource(R.drawable.activity_details_head_collection);
                                        isCollected = false;
                                        // Only removal posts this bus event, letting subscribers
                                        // elsewhere react; adding a collection posts nothing.
                                        EventBusUtil.post(new BusEvent("event_cancel_collection"));
                                    }
                                });
                    }

                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backdrop is raised first and the panel second, so the panel ends up on top
                // of the backdrop in z-order.
                mBg.setVisibility(View.VISIBLE);
                mBg.bringToFront();

                mShareLayout.setVisibility(View.VISIBLE);
                mShareLayout.bringToFront();
            }
        });
    }

    /**
     * Writes the loaded model into every section of the screen; a null model leaves it untouched.
     */
    private void bindActivityData() {
        if (activity != null) {
            // Must run first, because it assigns followButton, which the collection icon below
            // then sets.
            setupTitleBar();

            if (activity.isCollected()) {
                followButton.setImageResource(R.drawable.activity_details_head_collection_hl);
                isCollected = true;
            } else {
                followButton.setImageResource(R.drawable.activity_details_head_collection);
            }

            // setupBanner also creates a fresh AutoScrollHandler, which the page listener picks up
            // through the field.
            setupBanner();
            mActTitle.setText(activity.getTitle());
            // Start and end times are joined with a plain dash as received, e.g. "10:00" and
            // "12:00" give "10:00-12:00".
            mTime.setText(activity.getStartTime() + "-" + activity.getEndTime());
            mLocation.setText(activity.getLocation());

            mPrice.setText(AppUtils.formatPriceText(ActDetailActivity.this, activity.getMinPrice(), activity.getMaxPrice(), 18));

            setupInfoItems();

            // An empty joined-users list hides both the header row and the avatar strip, so no
            // empty section is left on screen.
            if (!activity.getJoinedUsers().isEmpty()) {
                setupJoinedUsers();
            } else {
                mUserLayout.setVisibility(View.GONE);
                mUserContainer.setVisibility(View.GONE);
            }

            setupPropertyItems();

            //显示评论列表
            loadComments();

            // Statuses 3, 7 and 8 disable the button with the offline colour and their own text; 6
            // and any other value leave it enabled in main blue with the plain join text.
            switch (activity.getStatus()) {
                case 3:
                    mBtnJoin.setText("活动还未开始报名");
                    mBtnJoin.setEnabled(false);
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    break;
                case 6:
                    mBtnJoin.setText("报名");
                    mBtnJoin.setBackgroundResource(R.color.main_blue);
                    mBtnJoin.setEnabled(true);
                    break;
                case 7:
                    mBtnJoin.setText("活动已下线");
                    mBtnJoin.setEnabled(false);
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    break;
                case 8:
                    mBtnJoin.setText("活动已结束");
                    mBtnJoin.setEnabled(false);
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    break;
                default:
                    mBtnJoin.setText("报名");
                    mBtnJoin.setBackgroundResource(R.color.main_blue);
                    mBtnJoin.setEnabled(true);
                    break;
            }

            //判断用户是否已报名参加，若是，按钮显示为“已报名”，否则为“报名”
            if (activity.isEnrolled()) {
                // This check comes after the status switch, so an enrolled user sees the disabled
                // button whatever the status.
                mBtnJoin.setText("已报名");
                mBtnJoin.setEnabled(false);
                mBtnJoin.setBackgroundResource(R.color.offline);
            }
        }
    }

    //获取评论列表
    private void loadComments() {
        // Fetches the hot reviews for the loaded activity and, as in loadActivity, sends the
        // cookie only when a token exists.
        ApiRequest request = new ApiRequest(String.format("/comments/hot/by/%s/%s", activity.getId(), "2"));
        HttpClient.get().url(request.getUrl())
                .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie).build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int status, int code, String message) {

                    }

                    @Override
                    public void onResponse(ApiResponse response, int status) {
                        // commentSum is the total, while the shown list comes from the hot
                        // endpoint. For example, 5 gives the title 评价（5） and shows see-more,
                        // because 5 exceeds 2; a sum of 2 shows the list without see-more; 0 or a
                        // missing field (optInt returns 0) hides the whole section.
                        int commentSum = response.data.optInt("commentSum");
                        if (commentSum > 0) {
                            mReviewContainer.setVisibility(View.VISIBLE);
                            mReviewTitle.setText(String.format("评价（%s）", commentSum));
                            if (commentSum > 2) {
                                mBtnSeeMore.setVisibility(View.VISIBLE);
                            } else {
                                mBtnSeeMore.setVisibility(View.GONE);
                            }

                            JSONArray commentArray = response.data.optJSONArray("commentResEntityList");
                            showComments(commentArray);
                        } else {
                            mReviewContainer.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Rebuilds the review list from scratch, one inflated row per JSON entry, so calling it again
     * after a new review replaces the rows instead of appending to them.
     */
    private void showComments(JSONArray array) {
        mReviewList.removeAllViews();
        for (int i = 0; i < array.length(); i++) {
            // Each row captures its own final Comment, so its like and reply clicks read and
            // update that comment's state, not a shared one.
            final Comment comment = new Comment(array.optJSONObject(i));

            // Inflated against the list so the item's layout params apply, but not attached until
            // addView at the end of the loop.
            View view = LayoutInflater.from(this).inflate(R.layout.item_review, mReviewList, false);
            ImageView icon = (ImageView) view.findViewById(R.id.user_icon);
            TextView userName = (TextView) view.findViewById(R.id.user_name);
            TextView buildingName = (TextView) view.findViewById(R.id.building_name);
            LinearLayout addReviewLayout = (LinearLayout) view.findViewById(R.id.add_review_container);
            TextView addReviewUser = (TextView) view.findViewById(R.id.add_review_user);
            TextView addReviewContent = (TextView) view.findViewById(R.id.add_review_content);
            ImageView btnAddReview = (ImageView) view.findViewById(R.id.btn_add_review);
            TextView reviewContent = (TextView) view.findViewById(R.id.review_content);
            final ImageView btnLike = (ImageView) view.findViewById(R.id.btn_like);
            final TextView txtLikeCount = (TextView) view.findViewById(R.id.liked_count);
            TextView date = (TextView) view.findViewById(R.id.date);
            commentLikeCount = comment.getLikeCount();

            //显示评论bean的各个属性值
            GlideHelper.getRequestManager(this)
                    .load(comment.getAvatar())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .placeholder(R.drawable.mine_default)
                    .into(icon);
            userName.setText(comment.getNickName());
            buildingName.setText(comment.getBuildingName());
            reviewContent.setText(comment.getContent());
            txtLikeCount.setText(String.valueOf(comment.getLikeCount()));
            date.setText(comment.getDate());

            if (comment.getHasLiked()) {  //点赞与不点赞展示不同颜色的点赞图标
                btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
            } else {
                btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise);
            }

            //为按钮设置监听
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {
                        startActivity(new Intent(ActDetailActivity.this, LoginActivity.class));
                    } else {
                        // The button stays disabled until the like request succeeds, so a second
                        // tap can't send another toggle based on the old hasLiked value.
                        btnLike.setEnabled(false);
                        //点赞事件
                        toggleCommentLike(comment.getCommentId(), comment, btnLike, txtLikeCount);
                    }

                }
            });

            // Each comment shows at most one reply, the one returned as its reply entity; without
            // one the reply block is hidden.
            if (comment.getReplyResEntity() == null) {
                addReviewLayout.setVisibility(View.GONE);
            } else {
                addReviewLayout.setVisibility(View.VISIBLE);
                addReviewUser.setText(comment.getReplyResEntity().getNickName()); //用户昵称
                addReviewContent.setText(comment.getReplyResEntity().getContent());  //评论内容
            }

            btnAddReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {
                        startActivity(new Intent(ActDetailActivity.this, LoginActivity.class));
                    } else {
                        showReviewInput(comment.getCommentId()); //和底部点击评论的不同就在于，已经给入参评论id赋值
                    }

                }
            });

            mReviewList.addView(view);
        }

    }


    /**
     * The single review input popup, shared by showReviewInput, its send button and the keyboard
     * listener in onCreate; null until an input has been opened.
     */
    private PopupWindow reviewPopup;

    /**
     * Opens a full-screen, focusable popup with an input box. An empty commentId means a new
     * top-level review; otherwise the text is sent as a reply to that comment.
     */
    private void showReviewInput(final String commentId) {
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.comment_popupwindow_edit, null);
        final EditText editText = (EditText) dialogContent.findViewById(R.id.edit_review);
        KeyboardUtils.showKeyboard(editText, ActDetailActivity.this);
        TextView btnSend = (TextView) dialogContent.findViewById(R.id.btn_send);

        //初始化焦点弹出框
        reviewPopup = new PopupWindow(dialogContent, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        reviewPopup.setFocusable(true);
        reviewPopup.setTouchable(true);
        reviewPopup.setOutsideTouchable(true);
        reviewPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        reviewPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Shown at the bottom of the window with no offset, using the popup's own content view as
        // the anchor.
        reviewPopup.showAtLocation(dialogContent, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams params = ActDetailActivity.this.getWindow().getAttributes();
        // Dims the activity window to 40% opacity while the popup is up; the dismiss listener
        // below restores it to 1 however the popup is closed.
        params.alpha = 0.4f;
        ActDetailActivity.this.getWindow().setAttributes(params);
        reviewPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ActDetailActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                ActDetailActivity.this.getWindow().setAttributes(params);
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing: the popup stays open and no request is sent.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    KeyboardUtils.hideKeyboard(editText, ActDetailActivity.this);
                    reviewPopup.dismiss();
                    commentContent = editText.getText().toString();
                    // The text is stored in commentContent first, because submitComment reads it
                    // from that field rather than from a parameter.
                    submitComment(TextUtils.isEmpty(commentId)? "" : commentId);
                }
            }
        });
    }

    //活动详情界面点击评论后，评论输入框中的（发送）
    private void submitComment(String replyCommentId) {
        // Posts the review as JSON with the session cookie. An empty replyCommentId makes it a
        // top-level review; on success a toast is shown and the hot list is reloaded so the new
        // entry can appear.
        final ApiRequest request = new ApiRequest("/comments/add");
        request.addParam("activityId", activityId);
        request.addParam("activityType", "2");
        request.addParam("commentContent", commentContent);
        request.addParam("replyCommentId", TextUtils.isEmpty(replyCommentId)? "" : replyCommentId);
        HttpClient.postString()
                .url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int status, int code, String message) {
                        // The server's message is shown as a toast, the only failure feedback for
                        // a review.
                        Toast.makeText(ActDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int status) {
                        Toast.makeText(ActDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        loadComments();
                    }
                });
    }

    /**
     * Chooses add or cancel from the comment's current hasLiked flag. Only after the server
     * answers does it update the icon, the flag and the shown count, e.g. 4 likes becomes 5 on
     * like and 4 again on cancel. The button is enabled again in the same success callback.
     */
    private void toggleCommentLike(String commentId, final Comment comment, final ImageView v, final TextView likeCount) {
        if (!comment.getHasLiked()) { //未点赞，先要添加点赞
            ApiRequest request = new ApiRequest(String.format("/comments/%s/like/%s", commentId, "2"));
            request.addParam("commentId", commentId);
            request.addParam("activityType", "1");
            HttpClient.postString().url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .content(new Gson().toJson(request.getParams()))
                    .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int status, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int status) {
                            v.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
                            comment.setHasLiked(true);
                            comment.setLikeCount(comment.getLikeCount() + 1);
                            likeCount.setText("" + comment.getLikeCount());
                            v.setEnabled(true);
                        }
                    });
        } else { //已点赞，则取消点赞。
            ApiRequest request = new ApiRequest(String.format("/comments/%s/cancle/like/%s", commentId, "2"));
            request.addParam("commentId", commentId);
            request.addParam("activityType", "1");
            HttpClient.delete().url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int status, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int status) {
                            v.setImageResource(R.drawable.activity_details_bottom_comment_praise);
                            comment.setHasLiked(false);
                            comment.setLikeCount(comment.getLikeCount() - 1);
                            likeCount.setText("" + comment.getLikeCount());
                            v.setEnabled(true);
                        }
                    });
        }

    }

    /**
     * Wraps the image list in CircularPagerAdapter and binds the indicator to the pager. Page
     * changes are observed through the listener set on the indicator, and that listener schedules
     * the auto-scroll.
     */
    private void setupBanner() {
        scrollHandler = new AutoScrollHandler(this);

        CircularPagerAdapter.attach(mPager, new BannerItemsAdapter(this, activity.getImageUrls()));
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new CarouselPageListener(mPager));
        // With a single image the dots are hidden, though the pager and its adapter are still set
        // up the same way.
        if (activity.getImageUrls().size() == 1) {
            mIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Type 1 uses the tips layout, with the name as title and the value as body. Type 2 shows the
     * name with a question icon and opens the value as a URI in WebViewActivity. Type 3 shows name
     * and value with an ask icon and dials the value. Any other type adds an empty property row.
     */
    private void setupPropertyItems() {
        TextView title, name, value, tips;
        mPropertyContainer.removeAllViews();
        if (!activity.getProperties().isEmpty()) {
            for (final Property property : activity.getProperties()) {
                View view;
                if (1 == property.getType()) {
                    view = LayoutInflater.from(this).inflate(R.layout.item_tips, mPropertyContainer, false);
                    tips = (TextView) view.findViewById(R.id.act_tips);
                    title = (TextView) view.findViewById(R.id.title);
                    title.setText(property.getName());
                    tips.setText(property.getValue());
                } else {
                    view = LayoutInflater.from(this).inflate(R.layout.item_property, mPropertyContainer, false);
                    name = (TextView) view.findViewById(R.id.name);
                    value = (TextView) view.findViewById(R.id.value);

                    if (2 == property.getType()) {
                        name.setText(property.getName());
                        Drawable drawable = getResources().getDrawable(R.drawable.activity_details_question);
                        // setCompoundDrawables draws nothing useful without bounds, so the
                        // drawable's own minimum size is set to draw it at its natural size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        name.setCompoundDrawables(drawable, null, null, null); //设置左侧的图标
                        name.setCompoundDrawablePadding(DensityUtils.dp2px(this, 10));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ActDetailActivity.this, WebViewActivity.class)
                                        .putExtra("extra_uri", property.getValue()));
                            }
                        });
                    } else if (3 == property.getType()) {
                        name.setText(property.getName());
                        Drawable drawable = getResources().getDrawable(R.drawable.activity_details_ask);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        name.setCompoundDrawables(drawable, null, null, null);
                        name.setCompoundDrawablePadding(DensityUtils.dp2px(this, 10));
                        value.setText(property.getValue());

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + property.getValue())));
                            }
                        });
                    }

                }

                mPropertyContainer.addView(view);

            }
        }

    }


    /**
     * Fills the avatar strip in list order. When isMoreJoinUsers is set, the loop ends at the
     * third user, whose view is inflated but never added. For example, five users give two avatars
     * plus the badge showing getJoinCount.
     */
    private void setupJoinedUsers() {
        mUserLayout.setVisibility(View.VISIBLE);
        mUserContainer.setVisibility(View.VISIBLE);
        mUserContainer.removeAllViews();
        int viewCount = activity.getJoinedUsers().size();
        for (int i = 0; i < viewCount; i++) {
            JoinedUser user = activity.getJoinedUsers().get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.item_user_icon, mUserContainer, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // Avatars here cache the source image on disk, while review avatars cache the
            // transformed result.
            GlideHelper.getRequestManager(this)
                    .load(user.getUserAvatar())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.mine_default)
                    .into(icon);

            // The first avatar gets a 40dp square with zero margins; later ones keep the size and
            // margins from item_user_icon.
            if (i == 0) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 40), DensityUtils.dp2px(this, 40));
                params.setMargins(0, 0, 0, 0);
                icon.setLayoutParams(params);
            }

            if (activity.isMoreJoinUsers() && i == 2) { //报名人数较多时，第三个位置改为显示更多按钮
                // Moves the whole strip inside its RelativeLayout parent: aligned right, centred
                // vertically and kept 50dp from the right edge.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtils.dp2px(this, 50), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mUserContainer.setLayoutParams(params);

                mMoreIcon.setVisibility(View.VISIBLE);
                mMoreIcon.setText(activity.getJoinCount() + "");
                // Returning here skips adding the third view and ends the loop, so the badge
                // replaces the remaining avatars.
                return;
            }

            mUserContainer.addView(view);
        }
    }

    /**
     * Builds the detail body from typed items in server order. Unknown types hit continue, so the
     * null view is never added.
     */
    private void setupInfoItems() {
        mActDetailContainer.removeAllViews();
        for (int i = 0; i < activity.getDetails().size(); i++) {
            DetailItem item = activity.getDetails().get(i);
            View view = null;
            switch (item.getType()) {
                case 1: //简介
                    // Intro and text items share item_info_text; type 1 makes only its subtitle
                    // view visible and type 2 only its text view.
                    view = LayoutInflater.from(this).inflate(R.layout.item_info_text, mActDetailContainer, false);
                    TextView tvIntroduction = (TextView) view.findViewById(R.id.subtitle);
                    tvIntroduction.setVisibility(View.VISIBLE);
                    tvIntroduction.setText(item.getText());
                    // Every text item except the last gets 25dp of bottom padding and the last
                    // gets 10dp; e.g. with three items only the third is 10dp.
                    if (i != activity.getDetails().size() - 1) {
                        tvIntroduction.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 25));
                    } else {
                        tvIntroduction.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10));
                    }

                    break;
                case 2: // 文本内容
                    view = LayoutInflater.from(this).inflate(R.layout.item_info_text, mActDetailContainer, false);
                    TextView tvContent = (TextView) view.findViewById(R.id.text);
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(item.getText());
                    if (i != activity.getDetails().size() - 1) {//最后一条底部间距较小
                        tvContent.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 25));
                    } else {
                        tvContent.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10));
                    }

                    break;
                case 3: //图片
                    view = LayoutInflater.from(this).inflate(R.layout.item_info_pic, mActDetailContainer, false);
                    ImageView picView = (ImageView) view.findViewById(R.id.pic);
                    // Detail pictures are centre-cropped into the layout's image view and cache
                    // the transformed result on disk.
                    GlideHelper.getRequestManager(this).load(item.getImageUrl())
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(picView);
                    break;
                default: // 其他类型不显示
                    continue;
            }
            mActDetailContainer.addView(view);
        }
    }

    @OnClick({R.id.btn_review, R.id.btn_phone, R.id.btn_join, R.id.bg_frame, R.id.wechat, R.id.wechat_friend,
            R.id.user_layout, R.id.btn_see_more, R.id.cancel})
    @Override
    public void onClick(View v) {
        // Single handler for all bound ids; the share, user-list and see-more branches read the
        // loaded activity, while review, phone and join do not.
        switch (v.getId()) {
            case R.id.btn_review:
                showReviewInput(""); //活动详情底部点击评论，所以参数为空。
                break;
            case R.id.btn_phone:
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:021-00000000")));
                break;
            case R.id.btn_join:
                // Join checks login first, then whether the session has a building name, and only
                // then opens booking with the activity id and type "2".
                if (TextUtils.isEmpty(Session.getInstance().token)) {
                    // Request code 1001 is matched in onActivityResult, which continues with the
                    // building check and booking after a successful login.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1001);
                } else {
                    if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
                        startActivity(new Intent(this, JoinTheBuildingActivity.class));
                    } else {
                        Intent intent = new Intent(this, BookActivity.class);
                        intent.putExtra("extra_act_id", activityId);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }
                }

                break;
            // Tapping the backdrop and tapping cancel both hide the panel and the backdrop,
            // leaving the page as it was.
            case R.id.bg_frame:
                mShareLayout.setVisibility(View.GONE);
                mBg.setVisibility(View.GONE);
                break;
            case R.id.wechat_friend: //朋友圈
                // Shares a web-page card: the first banner image if there is one, otherwise the
                // bundled logo bitmap, plus the title, the recommend reason and a share URL built
                // from the activity id.
                Platform.ShareParams momentParams = new Platform.ShareParams();
                Bitmap momentIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);
                momentParams.setShareType(Platform.SHARE_WEBPAGE);

                if (activity.getImageUrls().isEmpty()) {
                    momentParams.setImageData(momentIcon);
                } else {
                    momentParams.setImageUrl(activity.getImageUrls().get(0));
                }
                momentParams.setTitle(activity.getTitle());
                momentParams.setText(activity.getRecommendReason());

                momentParams.setUrl(String.format("https://share.example/lslx-service/activity.html?type=%s&id=%s",
                        "official", activity.getId()));

                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                // The listener's callbacks are empty, so completion, error and cancel give no
                // feedback on this screen.
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                platform.share(momentParams);

                break;
            case R.id.wechat: //微信好友
                // Builds the same card as the moments share, but sends it through the Wechat
                // platform to a single chat.
                Platform.ShareParams wechatParams = new Platform.ShareParams();
                Bitmap wechatIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);
                wechatParams.setShareType(Platform.SHARE_WEBPAGE);

                if (activity.getImageUrls().isEmpty()) {
                    wechatParams.setImageData(wechatIcon);
                } else {
                    wechatParams.setImageUrl(activity.getImageUrls().get(0));
                }
                wechatParams.setTitle(activity.getTitle());
                wechatParams.setText(activity.getRecommendReason());

                wechatParams.setUrl(String.format("https://share.example/lslx-service/activity.html?type=%s&id=%s",
                        "official", activity.getId()));
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                wechat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
                wechat.share(wechatParams);
                break;
            case R.id.cancel:
                mShareLayout.setVisibility(View.GONE);
                mBg.setVisibility(View.GONE);
                break;
            case R.id.user_layout:
                // Opens the joined-users list for this activity with the default list type.
                startActivity(new Intent(this, JoinedUserActivity.class)
                        .putExtra("extra_act_id", activity.getId())
                        .putExtra("type", JoinedUserActivity.TYPE_DEFAULT));
                break;
            case R.id.btn_see_more: //评论“查看更多”按钮
                // See-more opens the full review list with the activity id, type "2" and
                // TYPE_ACTIVITY as the review category.
                Intent intent = new Intent(this, ReviewListActivity.class);
                intent.putExtra("extra_act_id", activity.getId());
                intent.putExtra("type", "2");
                intent.putExtra("review_type", TYPE_ACTIVITY);
                startActivity(intent);
                break;
        }
    }


    /**
     * Only a RESULT_OK login started from the join button continues, as the join button does: to
     * JoinTheBuildingActivity for a user who has joined no building, else to the booking screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                Intent intent = new Intent(this, BookActivity.class);
                intent.putExtra("extra_act_id", activityId);
                intent.putExtra("type", "2");
                startAfterBuildingCheck(intent);
            }
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void handleEvent(BusEvent event) {
        // A payment success reported elsewhere reloads the activity, and the rebuild of the screen
        // can then show the join button as enrolled.
        switch (event.getKey()) {
            case "event_pay_success":
                loadActivity();
                break;
        }
    }

    /**
     * Keeps the looping banner in step with auto-scroll. A drag cancels the pending step, settling
     * or going idle schedules a new one, and going idle on an edge page jumps to its counterpart
     * without animation.
     */
    private class CarouselPageListener implements ViewPager.OnPageChangeListener {

        int selectedPage = 0;
        ViewPager pager;

        CarouselPageListener(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only records the position; the edge jump waits for the idle state so it doesn't cut
            // into a running scroll animation.
            selectedPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // A finger on the pager cancels the pending auto step, so an automatic move never
                // fights the user's drag.
                scrollHandler.removeMessages(0);
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // For example, with a count of 5, resting on page 0 jumps to 3 and resting on page
                // 4 jumps to 1, both without animation, so the two outer pages are never where the
                // banner stays.
                int maxPosition = pager.getAdapter().getCount();
                // Corner case when left goes to far and right.
                if (selectedPage == 0) {
                    pager.setCurrentItem(maxPosition - 2, false);
                } else if (selectedPage == maxPosition - 1) {
                    pager.setCurrentItem(1, false);
                }

                // Removing before sending keeps at most one pending step, so repeated idle or
                // settling states don't stack timers.
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY_MS);
            } else { //SCROLL_STATE_SETTLING
                scrollHandler.removeMessages(0);
                scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY_MS);
            }
        }
    }

    /**
     * Static, with only a weak reference to the activity, so queued delayed messages don't keep a
     * finished activity alive.
     */
    private static class AutoScrollHandler extends Handler {
        WeakReference<ActDetailActivity> activityRef;

        public AutoScrollHandler(ActDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; then nothing is rescheduled and the
            // auto-scroll chain stops.
            ActDetailActivity activity = activityRef.get();
            if (activity != null) {
                // Clears any duplicate, advances one page with animation, then queues the next
                // step, so the banner moves every AUTO_SCROLL_DELAY_MS until a drag removes
                // message 0.
                this.removeMessages(0);
                // The pager is looked up by id on each step instead of being held, so the handler
                // keeps no strong reference into the activity's views.
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                if (pager != null) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
                sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY_MS);
            }
        }
    }
}
