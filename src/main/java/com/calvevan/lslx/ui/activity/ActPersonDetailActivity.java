/*
 * Shows one personal activity's detail page. onCreate reads the activity id from the launching
 * intent, and loadActivity fetches the activity and stores the response in fields. renderActivity
 * then turns those fields into the title, limit, price, joined-user avatars, creator card, picture
 * strip, hot comments and bottom button. The bottom button's label is set first from the
 * activity's lifecycle status and then overridden by the viewer's check-in status. Favourite,
 * like, comment, offline and check-in actions each send a request and update only the views they
 * touch, while share goes through ShareSDK and a booking result or a bus event reruns
 * loadActivity.
 */
package com.calvevan.lslx.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.ActivityInfo;
import com.calvevan.lslx.model.Comment;
import com.calvevan.lslx.model.JoinedUser;
import com.calvevan.lslx.ui.BaseActionBarActivity;
import com.calvevan.lslx.ui.adapter.ImageAdapter;
import com.calvevan.lslx.widget.HorizontalListView;
import com.calvevan.lslx.widget.SoftKeyboardHelper;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.DensityUtils;
import com.tordatro.calvevan.libs.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActPersonDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code for the BookActivity launch from the join button. A RESULT_OK coming back under
     * it makes onActivityResult reload the whole activity.
     */
    public static final int REQUEST_BOOK = 1004;
    /**
     * Viewer check-in states read from the response's status field. renderActivity maps 1 to 4
     * onto the join button, and 0 or any other value keeps the label chosen by the activity-status
     * switch.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_PENDING_CHECKIN = 1;
    public static final int STATUS_CAN_CHECK_IN = 2;
    public static final int STATUS_PENDING_CONFIRM = 3;
    public static final int STATUS_CONFIRMED = 4;

    /**
     * Dim layer behind the share sheet, shown together with mShareLayout by the share icon.
     * Tapping it hides both again, the same as the cancel button.
     */
    @BindView(R.id.bg_frame)
    View mBg;
    @BindView(R.id.share_layout)
    LinearLayout mShareLayout;
    @BindView(R.id.user_layout)
    RelativeLayout mUserLayout;
    /**
     * Counter button that takes the place of the avatars from the third joined user on.
     * renderJoinUsers shows it with the numOfJoin value.
     */
    @BindView(R.id.user_icon)
    Button mMoreIcon;

    /**
     * Looked up in the action bar's custom view by setupActionBarButtons, so both stay null until
     * the first successful load has rendered.
     */
    public ImageView shareButton;
    public ImageView followButton;

    @BindView(R.id.person_act_title)
    TextView mActTitle;
    @BindView(R.id.person_act_time)
    TextView mTime;
    @BindView(R.id.poi)
    TextView mLocation;
    @BindView(R.id.content)
    TextView mContent;
    @BindView(R.id.limit)
    TextView mLimit;
    @BindView(R.id.price)
    TextView mPrice;
    @BindView(R.id.review_container)
    LinearLayout mReviewContainer;
    @BindView(R.id.review_title)
    TextView mReviewTitle;
    @BindView(R.id.review_list)
    LinearLayout mReviewList;
    @BindView(R.id.btn_see_more)
    TextView mBtnSeeMore;
    @BindView(R.id.person_act_pic_list)
    HorizontalListView mPicList;
    /**
     * Only one of these two is visible after rendering: the offline button for the creator, the
     * join container for everyone else.
     */
    @BindView(R.id.btn_join_container)
    RelativeLayout mJoinContainer;
    @BindView(R.id.btn_join)
    TextView mBtnJoin;
    @BindView(R.id.btn_offline)
    TextView mBtnOffline;
    @BindView(R.id.issue_user_icon)
    ImageView mUserIcon;
    @BindView(R.id.issue_user_name)
    TextView mUserName;
    @BindView(R.id.issue_user_building)
    TextView mUserBuilding;
    @BindView((R.id.join_user_container))
    LinearLayout mUserContainer;
    @BindView(R.id.wechat)
    TextView mWechat;
    @BindView(R.id.wechat_friend)
    TextView mWechatFriend;

    /**
     * Taken from the extra_act_id extra. It drives the detail fetch, the favourite URL, booking
     * and posted comments, while offline, sign-in, hot comments and sharing use activityInfo's id.
     */
    private String actId;
    private ActivityInfo activityInfo;
    private JoinedUser userInfo;
    private String buildingName;
    /**
     * Favourite state from isCollection. It is flipped only after the server accepts an add or a
     * remove, and its value decides POST or DELETE on the next tap.
     */
    private boolean collected = false;
    /**
     * From isCreater. It decides whether the offline button or the join button is shown, and which
     * user-list type is opened.
     */
    private boolean creator = false;
    /**
     * Viewer's check-in state, distinct from activityInfo.getStatus(), which is the activity's
     * lifecycle state (6 to 9 are handled).
     */
    private int status;
    /**
     * Holds the most recently opened comment popup. The keyboard-hidden listener and the send
     * button both dismiss it through this field.
     */
    private PopupWindow popupWindow;
    /**
     * Text from the popup at the moment send was tapped. postComment reads it from here rather
     * than taking it as an argument.
     */
    private String commentContent;
    /**
     * Rebuilt from joinUserList on every load and cleared first, so reloads replace the list
     * instead of stacking duplicates.
     */
    List<JoinedUser> joinUsers = new ArrayList<>();
    /**
     * numOfPeople of 0, which is also what optInt gives for a missing key, means the activity has
     * no participant limit.
     */
    int numOfJoin, numOfPeople;
    /**
     * Raw per field. renderActivity treats empty text, the text null and 0 all as free.
     */
    String price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_person_detail);
        // Binding must follow setContentView so the @BindView fields and the @OnClick ids resolve
        // against the inflated layout.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            actId = intent.getStringExtra("extra_act_id");
            // Without an id no request is made, so the page stays as the layout inflated it and
            // the action bar buttons are never set up.
            if (!TextUtils.isEmpty(actId)) {
                loadActivity();
            }
        }
        // Keyboard shown needs no action. Hiding the keyboard also closes the comment popup, so
        // backing out of the keyboard leaves the comment input entirely.
        SoftKeyboardHelper.attach(this, new SoftKeyboardHelper.OnSoftKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {

            }

            @Override
            public void onKeyboardHidden(int height) {
                //键盘消失时，也应该让popupwindow消失
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
    /**
     * The Cookie header carries the session cookie only when a token exists and is otherwise left
     * out. Errors are ignored, so the page keeps whatever was rendered before.
     */
    @SuppressWarnings("unchecked")
    private void loadActivity() {
        // loadActivity is also called from onActivityResult and handleEvent, so this guard keeps
        // those calls from requesting a path with an empty id.
        if (!TextUtils.isEmpty(actId)) {
            // The id fills the path, e.g. id 42 gives /personal/activities/42.
            ApiRequest request = new ApiRequest(String.format("/personal/activities/%s", actId));
            HttpClient.get()
                    .url(request.getUrl())
                    .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                    .params(request.getParams())
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            // Primitive fields use opt getters, which return 0, false or empty
                            // defaults for missing keys instead of throwing.
                            JSONObject jData = response.data;
                            JSONObject jActivity = jData.optJSONObject("plActivityBaseResEntity");
                            activityInfo = new ActivityInfo(jActivity);
                            JSONObject jUser = jData.optJSONObject("userBaseInfoResEntity");
                            userInfo = new JoinedUser(jUser);
                            buildingName = jData.optString("buildingName");
                            collected = jData.optBoolean("isCollection");
                            creator = jData.optBoolean("isCreater");
                            // This is the viewer's check-in state; the activity's own lifecycle
                            // status is read later through activityInfo.getStatus().
                            status = jData.optInt("status");
                            numOfJoin = jData.optInt("numOfJoin");
                            numOfPeople = jData.optInt("numOfPeople");
                            price = jData.optString("per");

                            JSONArray jUserList = jData.optJSONArray("joinUserList");
                            // The list is cleared before refilling, so a reload after booking or
                            // after the bus event replaces the old users.
                            joinUsers.clear();
                            for (int j = 0; j < jUserList.length(); j++) {
                                JoinedUser joinedUser = new JoinedUser(jUserList.optJSONObject(j));
                                joinUsers.add(joinedUser);
                            }

                            // Rendering runs only after every field is assigned, because
                            // renderActivity reads the fields instead of taking arguments.
                            renderActivity();
                        }
                    });
        }
    }
    /**
     * Called on every renderActivity, so each reload looks the two icons up again and attaches new
     * listeners that replace the earlier ones.
     */
    private void setupActionBarButtons() {
        initDefaultActionBar();
        View custom = getSupportActionBar().getCustomView();
        // The default right-hand slot is hidden and the favourite and share icons take its place.
        custom.findViewById(R.id.bar_right).setVisibility(View.GONE);
        followButton = ButterKnife.findById(custom, R.id.bar_follow);
        shareButton = ButterKnife.findById(custom, R.id.bar_share);

        shareButton.setVisibility(View.VISIBLE);

        // Visibility reflects the token at render time. The click handler checks the token again
        // and opens LoginActivity if it is empty.
        if (TextUtils.isEmpty(Session.getInstance().token)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Session.getInstance().token)) {
                    startActivity(new Intent(ActPersonDetailActivity.this, LoginActivity.class));
                } else {
                    final ApiRequest request = new ApiRequest(String.format("/activities/%s/collections", actId));
                    // The favourite, like and comment calls on this page all send the same
                    // activityType of 1.
                    request.addParam("activityType", "1");
                    // When not yet favourited, the params are posted as a JSON body. When already
                    // favourited, a DELETE goes to the collection URL with /1 appended and no
                    // body.
                    if (!collected) {
                        HttpClient.postString()
                                .url(request.getUrl())
                                .addHeader("Cookie", Session.getInstance().cookie)
                                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                                .content(new Gson().toJson(request.getParams()))
                                .build()
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id, int code, String message) {

                                    }

                                    @Override
                                    public void onResponse(ApiResponse response, int id) {
                                        followButton.setImageResource(R.drawable.activity_details_head_collection_hl);
                                        collected = true;
                                    }
                                });
                    } else {
                        HttpClient.delete()
                                .url(String.format("%s/%s", request.getUrl(), "1"))
                                .addHeader("Cookie", Session.getInstance().cookie)
                                .build()
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id, int code, String message) {

                                    }

                                    @Override
                                    public void onResponse(ApiResponse response, int id) {
                                        followButton.setImageResource(R.drawable.activity_details_head_collection);
                                        collected = false;
                                        // Only a removal posts event_cancel_collection, letting
                                        // bus subscribers react when an item leaves the
                                        // favourites.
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
                // Raising the dim layer first and the sheet second leaves the sheet on top of the
                // dim layer, and both above the page content.
                mBg.setVisibility(View.VISIBLE);
                mBg.bringToFront();
                mShareLayout.setVisibility(View.VISIBLE);
                mShareLayout.bringToFront();
            }
        });
    }
    /**
     * Does nothing until activityInfo is set. The order inside matters: the check-in switch at the
     * end overrides the label written by the lifecycle switch.
     */
    private void renderActivity() { //页面数据渲染
        if (activityInfo != null) {
            setupActionBarButtons();

            // The icon follows the server's isCollection, so a reload resets it to the saved
            // state.
            if (collected) {
                followButton.setImageResource(R.drawable.activity_details_head_collection_hl);
            } else {
                followButton.setImageResource(R.drawable.activity_details_head_collection);
            }
            mActTitle.setText(activityInfo.getTitle());
            mTime.setText(activityInfo.getTime());
            mLocation.setText(activityInfo.getLocation());
            mContent.setText(activityInfo.getContent());
            if(numOfPeople > 0){
                // For example, 3 joined of 10 gives 已报名 3/10. The span covers indices 0 to 4, so
                // the label, the space and the 3 turn red.
                SpannableString sp = new SpannableString(String.format("已报名 %s/%s", numOfJoin, numOfPeople));
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_red)), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mLimit.setText(sp);
            }else{
                // Reached whenever numOfPeople is 0 or less.
                mLimit.setText("人数无限制");
            }
            // Empty, the text null and 0 all show 费用0元. Any other value, e.g. 30, shows 费用30元
            // 现场缴纳.
            mPrice.setText(TextUtils.isEmpty(price) || "null".equals(price) || "0".equals(price) ? "费用0元" : String.format("费用%s元 现场缴纳", price));
            // Without joined users, both the header row and the avatar strip are hidden.
            if (!joinUsers.isEmpty()) {
                renderJoinUsers();
            }else{
                mUserLayout.setVisibility(View.GONE);
                mUserContainer.setVisibility(View.GONE);
            }
            renderUser();
            setupPicList();

            //当前user为creator时只显示下线按钮
            if(creator){
                // Creators see only the offline button; the join container with its button is
                // hidden.
                mBtnOffline.setVisibility(View.VISIBLE);
                mJoinContainer.setVisibility(View.GONE);
            }else{
                mBtnOffline.setVisibility(View.GONE);
                mJoinContainer.setVisibility(View.VISIBLE);
            }

            // Hot comments are fetched by a separate request after the page renders, keyed by
            // activityInfo's id.
            loadHotComments();

            //根据活动的不同状态对页面进行处理
            switch (activityInfo.getStatus()) {
                // Statuses 6 to 9 set either the creator's offline button or the viewer's join
                // button. Any other value resets the join button to an enabled 报名 for everyone,
                // including the creator, whose join container is hidden anyway.
                case 6://活动进行中
                    if (creator) {
                        mBtnOffline.setText("下线");
                        mBtnOffline.setEnabled(true);
                        mBtnOffline.setBackgroundResource(R.color.main_blue);
                    } else {
                        mBtnJoin.setText("活动进行中");
                        mBtnJoin.setEnabled(false);
                        mBtnJoin.setBackgroundResource(R.color.offline);
                    }
                    break;
                case 7://活动已结束
                    if (creator) {
                        mBtnOffline.setText("活动已结束");
                        mBtnOffline.setEnabled(false);
                        mBtnOffline.setBackgroundResource(R.color.offline);
                    } else {
                        mBtnJoin.setText("活动已结束");
                        mBtnJoin.setEnabled(false);
                        mBtnJoin.setBackgroundResource(R.color.offline);
                    }
                    break;
                case 8://活动已下线
                    if (creator) {
                        mBtnOffline.setText("活动已下线");
                        mBtnOffline.setEnabled(false);
                        mBtnOffline.setBackgroundResource(R.color.offline);
                    } else {
                        mBtnJoin.setText("活动已下线");
                        mBtnJoin.setEnabled(false);
                        mBtnJoin.setBackgroundResource(R.color.offline);
                    }
                    break;
                // While sign-up has not opened, the creator can still take the activity offline;
                // others see a disabled button.
                case 9://活动还未开始报名
                    if (creator) {
                        mBtnOffline.setText("下线");
                        mBtnOffline.setEnabled(true);
                        mBtnOffline.setBackgroundResource(R.color.main_blue);
                    } else {
                        mBtnJoin.setText("活动还未开始报名");
                        mBtnJoin.setEnabled(false);
                        mBtnJoin.setBackgroundResource(R.color.offline);
                    }

                    break;
                default:
                    mBtnJoin.setText("报名");
                    mBtnJoin.setBackgroundResource(R.color.main_blue);
                    mBtnJoin.setEnabled(true);
            }

            //activityDetail返回签到确认状态
            switch (status) { //签到状态
                // This switch runs after the lifecycle switch, so check-in states 1 to 4 replace
                // its label. For example, an ended activity (7) with status 4 shows 已确认. Status 0
                // or any other value keeps the earlier label.
                case STATUS_PENDING_CHECKIN:
                    mBtnJoin.setText("待签到");
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    mBtnJoin.setEnabled(false);
                    break;
                case STATUS_CAN_CHECK_IN:
                    // This is the only state that leaves the button enabled, and a tap then takes
                    // the sign-in branch in onClick.
                    mBtnJoin.setEnabled(true);
                    mBtnJoin.setText("签到");
                    mBtnJoin.setBackgroundResource(R.color.main_blue);
                    break;
                case STATUS_PENDING_CONFIRM:
                    mBtnJoin.setText("待确认");
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    mBtnJoin.setEnabled(false);
                    break;
                case STATUS_CONFIRMED:
                    mBtnJoin.setText("已确认");
                    mBtnJoin.setBackgroundResource(R.color.offline);
                    mBtnJoin.setEnabled(false);
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Rebuilds the avatar strip from joinUsers. The old rows are removed first so a reload does
     * not double them.
     */
    private void renderJoinUsers() {
        mUserLayout.setVisibility(View.VISIBLE);
        mUserContainer.setVisibility(View.VISIBLE);
        mUserContainer.removeAllViews();

        for (int i = 0; i < joinUsers.size(); i++) {
            JoinedUser user = joinUsers.get(i);
            // Inflated with attachToRoot false, so the row is added only in the else branch below,
            // after the counter check.
            View itemUser = LayoutInflater.from(this).inflate(R.layout.item_user_icon, mUserContainer, false);
            ImageView icon = (ImageView) itemUser.findViewById(R.id.icon);
            GlideHelper.getRequestManager(this)
                    .load(user.getUserAvatar())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.mine_default)
                    .into(icon);

            //第一个头像使用40dp大小且无边距
            if (i == 0) {
                // dp2px converts 40dp for the screen density. Width and height are the same, so
                // the first avatar stays square.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 40.0F), DensityUtils.dp2px(this, 40.0F));
                layoutParams.setMargins(0, 0, 0, 0); //设置边距
                icon.setLayoutParams(layoutParams);
            }

            //人数较多时只显示前两个头像，其余以数量按钮展示
            if (activityInfo.hasMoreUsers() && i == 2) {
                // When hasMoreUsers is true, index 2 breaks out before adding the third row, so
                // only avatars 0 and 1 show. The strip is then pinned right with a 50dp right
                // margin next to the counter. When it is false, every user is added.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, DensityUtils.dp2px(this, 50.0F), 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // The container's params are replaced by RelativeLayout params aligned to the
                // parent's right edge and centred vertically.
                mUserContainer.setLayoutParams(params);
                mMoreIcon.setVisibility(View.VISIBLE);
                mMoreIcon.setText(String.valueOf(numOfJoin));
                break;
            } else {
                mUserContainer.addView(itemUser);
            }
        }

    }
    @SuppressWarnings("unchecked")
    private void loadHotComments() {
        // The path takes the activity id and 1, e.g. /comments/hot/by/42/1. Errors leave any
        // previously shown comments in place.
        ApiRequest request = new ApiRequest(String.format("/comments/hot/by/%s/%s", activityInfo.getActivityId(), "1"));
        HttpClient.get()
                .url(request.getUrl())
                .addHeader("Cookie", TextUtils.isEmpty(Session.getInstance().token) ? "" : Session.getInstance().cookie)
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {

                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        JSONObject jData = response.data;
                        // commentSum is the total count, not the size of the returned list. For
                        // example, a sum of 5 shows 评价（5） and, since it is above 2, the see-more
                        // link.
                        int count = jData.optInt("commentSum");
                        if (count > 0) {
                            mReviewContainer.setVisibility(View.VISIBLE);
                            mReviewTitle.setText(String.format("评价（%s）", count));
                            if (count > 2) {
                                mBtnSeeMore.setVisibility(View.VISIBLE);
                            } else {
                                mBtnSeeMore.setVisibility(View.GONE);
                            }
                            // The returned hot comments are rendered as given, whatever their
                            // number.
                            JSONArray jComments = response.data.optJSONArray("commentResEntityList");
                            renderComments(jComments);
                        } else {
                            // A sum of 0 or a missing key hides the whole review section.
                            mReviewContainer.setVisibility(View.GONE);
                        }
                    }
                });

    }
    /**
     * Clears and rebuilds the review list, so the reload after posting a comment replaces the old
     * rows.
     */
    private void renderComments(JSONArray jComments) {
        mReviewList.removeAllViews();
        for (int i = 0; i < jComments.length(); i++) {
            JSONObject jComment = jComments.optJSONObject(i);
            // Final so the like and reply listeners keep this row's object. toggleLike mutates it
            // to track the liked state and count across taps.
            final Comment comment = new Comment(jComment);

            // Inflated against mReviewContainer for its layout params but not attached there; it
            // is added to mReviewList at the end of the loop.
            final View itemReview = LayoutInflater.from(this).inflate(R.layout.item_review, mReviewContainer, false);
            ImageView userIcon = (ImageView) itemReview.findViewById(R.id.user_icon);
            TextView userName = (TextView) itemReview.findViewById(R.id.user_name);
            // This local view shadows the buildingName field inside the loop body.
            TextView buildingName = (TextView) itemReview.findViewById(R.id.building_name);
            LinearLayout addReviewContainer = (LinearLayout) itemReview.findViewById(R.id.add_review_container);
            TextView addReviewUser = (TextView) itemReview.findViewById(R.id.add_review_user);
            TextView addReviewContent = (TextView) itemReview.findViewById(R.id.add_review_content);
            ImageView btnAddReview = (ImageView) itemReview.findViewById(R.id.btn_add_review);
            TextView reviewContent = (TextView) itemReview.findViewById(R.id.review_content);
            final ImageView likeButton = (ImageView) itemReview.findViewById(R.id.btn_like);
            final TextView likedCount = (TextView) itemReview.findViewById(R.id.liked_count);
            TextView date = (TextView) itemReview.findViewById(R.id.date);

            GlideHelper.getRequestManager(this)
                    .load(comment.getAvatar())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.mine_default)
                    .centerCrop()
                    .into(userIcon);
            userName.setText(comment.getNickName());
            buildingName.setText(comment.getBuildingName());
            reviewContent.setText(comment.getContent());
            likedCount.setText(String.valueOf(comment.getLikeCount()));
            date.setText(comment.getDate());

            //根据用户是否点赞展示不同icon
            if (comment.getHasLiked()) {
                likeButton.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
            } else {
                likeButton.setImageResource(R.drawable.activity_details_bottom_comment_praise);
            }

            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {//判断用户是否登录
                        startActivity(new Intent(ActPersonDetailActivity.this, LoginActivity.class));
                    } else {
                        // The button is disabled before the request so taps cannot overlap, and
                        // the success callback enables it again.
                        likeButton.setEnabled(false);
                        toggleLike(comment.getCommentId(), comment, likeButton, likedCount);
                    }
                }
            });

            // The quoted block shows only when the comment has a reply entity.
            if (comment.getReplyResEntity() == null) {
                addReviewContainer.setVisibility(View.GONE);
            } else {
                addReviewContainer.setVisibility(View.VISIBLE);
                // For example, nickname abc gives 引用@abc发表的.
                addReviewUser.setText(String.format("引用@%s发表的", comment.getReplyResEntity().getNickName()));
                addReviewContent.setText(comment.getReplyResEntity().getContent());
            }

            //针对评论进行评论
            btnAddReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {//判断用户是否登录
                        startActivity(new Intent(ActPersonDetailActivity.this, LoginActivity.class));
                    } else {
                        //弹出评论框
                        showCommentPopup(comment.getCommentId());
                    }
                }
            });

            mReviewList.addView(itemReview);
        }

    }
    /**
     * Chooses like or unlike from the comment's current hasLiked. Only on success does it flip
     * hasLiked, change the count by one and refresh the icon and counter, so the Comment object
     * stays the source of truth for the next tap.
     */
    private void toggleLike(final String commentId, final Comment comment, final ImageView likeBtn, final TextView likedCount) {
        if (!comment.getHasLiked()) {
            // A like is a POST with a JSON body, e.g. comment 7 gives /comments/7/like/1.
            ApiRequest request = new ApiRequest(String.format("/comments/%s/like/%s", commentId, "1"));
            request.addParam("commentId", commentId);
            request.addParam("activityType", "1");
            HttpClient.postString()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .content(new Gson().toJson(request.getParams()))
                    .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            likeBtn.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
                            comment.setHasLiked(true);
                            comment.setLikeCount(comment.getLikeCount() + 1);
                            likedCount.setText(comment.getLikeCount() + "");
                            likeBtn.setEnabled(true);
                        }
                    });

        } else {
            // An unlike is a DELETE with no body, e.g. /comments/7/cancle/like/1.
            ApiRequest request = new ApiRequest(String.format("/comments/%s/cancle/like/%s", commentId, "1"));
            request.addParam("commentId", commentId);
            request.addParam("activityType", "1");
            HttpClient.delete()
                    .url(request.getUrl())
                    .addHeader("Cookie", Session.getInstance().cookie)
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            likeBtn.setImageResource(R.drawable.activity_details_bottom_comment_praise);
                            comment.setHasLiked(false);
                            // For example, 5 likes becomes 4 and the counter text is updated from
                            // the stored value.
                            comment.setLikeCount(comment.getLikeCount() - 1);
                            likedCount.setText(comment.getLikeCount() + "");
                            likeBtn.setEnabled(true);
                        }
                    });
        }
    }
    /**
     * A new adapter is built on each render from activityInfo.getPictures(), so reloads replace
     * the strip.
     */
    private void setupPicList() {
        ImageAdapter adapter = new ImageAdapter(this);
        adapter.addItems(activityInfo.getPictures());
        mPicList.setAdapter(adapter);

        mPicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full picture list and the tapped position are passed on; the position goes
                // both as the start index and as EXTRA_POSITION.
                Intent intent = new Intent(ActPersonDetailActivity.this, PicturesActivity.class);
                intent.putStringArrayListExtra(PicturesActivity.EXTRA_PICS, activityInfo.getPictures());
                intent.putExtra(PicturesActivity.EXTRA_EDITABLE, true);
                intent.putExtra(PicturesActivity.EXTRA_PIC_INDEX, position);
                intent.putExtra(PicturesActivity.EXTRA_LOCK, 0);
                intent.putExtra(PicturesActivity.EXTRA_FORM_CERTIFICATION, true);
                intent.putExtra(PicturesActivity.EXTRA_POSITION, position);
                startActivity(intent);
            }
        });
    }
    /**
     * Skipped when the response had no user object, leaving the layout's defaults in the creator
     * card.
     */
    private void renderUser() { //活动的creator展示数据
        if (userInfo != null) {
            GlideHelper.getRequestManager(this)
                    .load(userInfo.getUserAvatar())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .placeholder(R.drawable.mine_default)
                    .into(mUserIcon);
            mUserName.setText(userInfo.getNickName());
            // The building name comes from the top-level response, not from the user object.
            mUserBuilding.setText(buildingName);
        }

    }

    //弹出评论输入框
    private void showCommentPopup(final String replyId) {

        // Inflated with a null root because the view becomes the popup's content, not a child of
        // this activity's layout.
        final View popupWindowView = LayoutInflater.from(this).inflate(R.layout.comment_popupwindow_edit, null);
        final EditText editView = (EditText) popupWindowView.findViewById(R.id.edit_review);
        KeyboardUtils.showKeyboard(editView, this);
        final TextView sendView = (TextView) popupWindowView.findViewById(R.id.btn_send);

        // Full screen and focusable so the EditText can take input. Outside taps dismiss it
        // because outside touch is enabled.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        //弹出窗口随软键盘调整大小
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);

        // Dims the activity window to 40% while the popup is open. onDismiss restores alpha to 1,
        // so every close path, including the keyboard-hidden listener, removes the dim.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //内容不为空时发送评论
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing and the popup stays open. Otherwise the keyboard is
                // hidden, the popup is closed and the text is stored before postComment reads it.
                if (!TextUtils.isEmpty(editView.getText().toString())) {
                    KeyboardUtils.hideKeyboard(editView, ActPersonDetailActivity.this);
                    popupWindow.dismiss();
                    commentContent = editView.getText().toString();
                    // An empty replyId posts a top-level comment; a comment id posts a reply
                    // quoting that comment.
                    postComment(TextUtils.isEmpty(replyId) ? "" : replyId);
                }
            }
        });

    }
    @SuppressWarnings("deprecation")
    @Override
    @OnClick({R.id.btn_review, //活动填写评论
            R.id.btn_phone, //活动联系电话
            R.id.btn_join, //活动报名
            R.id.btn_offline, //活动下线
            R.id.btn_see_more, //活动查看更多评价
            R.id.bg_frame, //背景
            R.id.wechat_friend, //分享到朋友圈
            R.id.wechat, //分享到微信好友
            R.id.cancel, //取消按钮
            R.id.issue_container, //活动创建者信息
            R.id.user_layout}) //加入活动用户
    public void onClick(View view) {
        switch (view.getId()) {
            // Creators open the joined-user list as TYPE_SECONDARY, and everyone else opens it as
            // TYPE_DEFAULT.
            case R.id.user_layout:
                Intent usersIntent = new Intent(this, JoinedUserActivity.class);
                usersIntent.putExtra("extra_act_id", activityInfo.getActivityId());
                if(creator){
                    usersIntent.putExtra("type", JoinedUserActivity.TYPE_SECONDARY);
                }else{
                    usersIntent.putExtra("type", JoinedUserActivity.TYPE_DEFAULT);
                }
                startActivity(usersIntent);
                break;

            // Cancel and a tap on the dim background close the share sheet in the same way.
            case R.id.cancel:
                mShareLayout.setVisibility(View.GONE);
                mBg.setVisibility(View.GONE);
                break;

            case R.id.wechat:

                // Both share targets build the same webpage parameters and differ only in the
                // platform. The first picture is the thumbnail, or the app logo bitmap when the
                // activity has no pictures.
                Platform.ShareParams wechatSP = new Platform.ShareParams();
                Bitmap wxLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);

                wechatSP.setShareType(Platform.SHARE_WEBPAGE);

                if (activityInfo.getPictures().isEmpty()) {
                    wechatSP.setImageData(wxLogo);
                } else {
                    wechatSP.setImageUrl(activityInfo.getPictures().get(0));
                }
                wechatSP.setTitle(activityInfo.getTitle());
                wechatSP.setText(activityInfo.getContent());
                // The share link carries type=personal and the activity id as query parameters.
                wechatSP.setUrl(String.format("https://share.example/service/activity.html?type=%s&id=%s","personal",activityInfo.getActivityId()));

                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                // All three callbacks are empty, so share results never reach the page and the
                // sheet stays open until it is closed.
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
                wechat.share(wechatSP);

                break;

            case R.id.wechat_friend:

                Platform.ShareParams wechatFrSP = new Platform.ShareParams();
                Bitmap wxFrLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.wanhu_logo);

                wechatFrSP.setShareType(Platform.SHARE_WEBPAGE);

                if (activityInfo.getPictures().isEmpty()) {
                    wechatFrSP.setImageData(wxFrLogo);
                } else {
                    wechatFrSP.setImageUrl(activityInfo.getPictures().get(0));
                }
                wechatFrSP.setTitle(activityInfo.getTitle());
                wechatFrSP.setText(activityInfo.getContent());
                wechatFrSP.setUrl(String.format("https://share.example/service/activity.html?type=%s&id=%s","personal",activityInfo.getActivityId()));

                // Same parameters as the case above, sent through the WechatMoments platform
                // instead of Wechat.
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                wechatMoments.setPlatformActionListener(new PlatformActionListener() {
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
                wechatMoments.share(wechatFrSP);

                break;

            case R.id.bg_frame:
                mShareLayout.setVisibility(View.GONE);
                mBg.setVisibility(View.GONE);
                break;

            case R.id.btn_see_more:
                // Opens the full review list for this activity with type 1, targeted by
                // TYPE_TARGET.
                Intent intent = new Intent(this, ReviewListActivity.class);
                intent.putExtra("extra_act_id", activityInfo.getActivityId());
                intent.putExtra("type", "1");
                intent.putExtra("review_type", ReviewListActivity.TYPE_TARGET);
                startActivity(intent);
                break;

            case R.id.issue_container:
                // The creator card does nothing when no user object was loaded.
                if (userInfo != null) {//跳转到用户信息页面
                    Intent userInfoPage = new Intent(this, OtherUserDetailActivity.class);
                    userInfoPage.putExtra("extra_user_id", userInfo.getUserId());
                    startActivity(userInfoPage);
                }
                break;

            case R.id.btn_offline: //活动下线
                // Offline sends the activity id in both the path and the body. Success updates
                // only the offline button; the rest of the page keeps its state until the next
                // load.
                final ApiRequest apiRequest = new ApiRequest(String.format("/personal/activities/%s/offline", activityInfo.getActivityId()));
                apiRequest.addParam("activityId", activityInfo.getActivityId());
                HttpClient.postString()
                        .url(apiRequest.getUrl())
                        .addHeader("Cookie", Session.getInstance().cookie)
                        .content(new Gson().toJson(apiRequest.getParams()))
                        .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                        .build()
                        .execute(new ResponseCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id, int code, String message) {

                            }

                            @Override
                            public void onResponse(ApiResponse response, int id) {
                                Toast.makeText(ActPersonDetailActivity.this, "活动下线成功", Toast.LENGTH_SHORT).show();
                                mBtnOffline.setText("已下线");
                                mBtnOffline.setBackgroundResource(R.color.offline);
                                mBtnOffline.setEnabled(false);
                            }
                        });
                break;

            case R.id.btn_review:
                showCommentPopup("");
                break;

            case R.id.btn_phone:
                // ACTION_DIAL only opens the dialer with the number filled in, so the user places
                // the call.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "021-55550100"));
                startActivity(intentPhone);
                break;

            case R.id.btn_join: {
                //首先判断是否登录
                if (TextUtils.isEmpty(Session.getInstance().token)) {
                    // Request code 1001 leads to onActivityResult, which checks the building and
                    // opens BookActivity with plain startActivity. The booking result from that
                    // launch therefore does not trigger a reload the way REQUEST_BOOK does.
                    startActivityForResult(new Intent(this, LoginActivity.class), 1001);
                    return;
                }

                //检查是否已经绑定小区
                if (TextUtils.isEmpty(Session.getInstance().buildingName)) {
                    startActivity(new Intent(this, JoinTheBuildingActivity.class));
                    return;
                }

                //活动未签到可以签到
                if (status == STATUS_CAN_CHECK_IN) {
                    // On success the button shows 待确认 locally, like status 3, without a reload. On
                    // failure the button is enabled again so the viewer can retry.
                    final ApiRequest signInRequest = new ApiRequest(String.format("/users/signin/for/activity/%s", activityInfo.getActivityId()));
                    signInRequest.addParam("activityId", activityInfo.getActivityId());
                    HttpClient.postString()
                            .url(signInRequest.getUrl())
                            .addHeader("Cookie", Session.getInstance().cookie)
                            .content(new Gson().toJson(signInRequest.getParams()))
                            .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                            .build()
                            .execute(new ResponseCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id, int code, String message) {
                                    Toast.makeText(ActPersonDetailActivity.this, "签到失败，请稍后再尝试~", Toast.LENGTH_SHORT).show();
                                    mBtnJoin.setEnabled(true);
                                }

                                @Override
                                public void onResponse(ApiResponse response, int id) {
                                    Toast.makeText(ActPersonDetailActivity.this, "签到成功~", Toast.LENGTH_SHORT).show();
                                    mBtnJoin.setEnabled(false);
                                    mBtnJoin.setBackgroundResource(R.color.offline);
                                    mBtnJoin.setText("待确认");
                                }
                            });
                } else { //活动未报名过报名
                    // Every status other than STATUS_CAN_CHECK_IN opens booking. The render step
                    // leaves the button disabled for statuses 1, 3 and 4, so taps normally arrive
                    // here only for statuses 0 and other values.
                    Intent bookIntent = new Intent(this, BookActivity.class);
                    // Booking uses actId, and a RESULT_OK under REQUEST_BOOK reloads the page.
                    bookIntent.putExtra("extra_act_id", actId);
                    startActivityForResult(bookIntent, REQUEST_BOOK);
                }
            }
            break;

            default:
                break;
        }
    }
    /**
     * Only RESULT_OK is acted on, so a cancelled login or booking leaves the page as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                Intent bookIntent = new Intent(this, BookActivity.class);
                bookIntent.putExtra("extra_act_id", actId);
                // A successful login goes straight on to booking this activity through
                // startAfterBuildingCheck.
                startAfterBuildingCheck(bookIntent);
            } else if (requestCode == REQUEST_BOOK) {
                // A finished booking refreshes every field, including the join count and the
                // bottom button.
                loadActivity();
            }
        }
    }
    /**
     * Sends the text held in commentContent for actId. Success shows a toast and reloads only the
     * hot comments; failure shows the server's message.
     */
    private void postComment(String replyId) {
        ApiRequest apiRequest = new ApiRequest("/comments/add");
        apiRequest.addParam("activityId", actId);
        apiRequest.addParam("activityType", "1");
        apiRequest.addParam("commentContent", commentContent);
        apiRequest.addParam("replyCommentId", TextUtils.isEmpty(replyId) ? "" : replyId);
        HttpClient.postString()
                .url(apiRequest.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(apiRequest.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        Toast.makeText(ActPersonDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(ActPersonDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        loadHotComments();
                    }
                });

    }
    @Override
    protected boolean isEventBusEnabled() {
        // Returns true so this page joins the event bus that delivers events to handleEvent.
        return true;
    }
    @Override
    protected void handleEvent(BusEvent event) {
        switch (event.getKey()) {
            // CHANGE_FOOT_BUTTON from BookSuccessActivity triggers a full reload, which refreshes
            // counts and the bottom button. Other keys are ignored.
            case BookSuccessActivity.CHANGE_FOOT_BUTTON:
                loadActivity();
                break;
            default:
                break;
        }
    }
}
