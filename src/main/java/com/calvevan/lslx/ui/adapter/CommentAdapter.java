/*
 * Binds Comment rows into one shared row layout in two shapes: type "3" rows are like notices
 * whose content sits in the quoted box with every action hidden, and other rows show the comment
 * with its building, like count, optional quoted reply and like and reply buttons. The like button
 * sends a like or cancel request and updates both the Comment model and the row's views only when
 * the server answers with success. The reply button stores the row's comment id in replyCommentId
 * and posts a sticky open event. addComment later sends that id with the constructor's
 * activityType and posts a close event whether it succeeds or fails. onItemClick opens a detail
 * screen, but only for rows that quote another entity.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.Comment;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.ui.activity.LoginActivity;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import okhttp3.Call;
import okhttp3.MediaType;

public class CommentAdapter extends BaseListViewAdapter<Comment> implements AdapterView.OnItemClickListener {

    /**
     * The activity type given to the constructor (null on the messages screen, whose rows come
     * from several activities). addComment sends it.
     */
    private String activityType;//活动的type
    /**
     * Set by a row's reply button to that row's comment id.
     */
    private String replyCommentId;//要回复的评论的id

    /**
     * Event names posted sticky through EventBusUtil for bus subscribers: the open event is posted
     * when a reply button is tapped, and the close event is posted once addComment's request ends,
     * on success or error.
     */
    public static final String EVENT_OPEN_POPWINDOW = "event_open_popwindow";
    public static final String EVENT_CLOSE_POPWINDOW = "event_close_popwindow";

    public CommentAdapter(String activityType, Context context) {
        super(context);
        this.activityType = activityType;
    }

    @Override
    public int getItemLayout(int position) {
        // Every row uses this one layout, so bindView has to set each view's visibility and text
        // on every bind, because the views may still hold another row's values.
        return R.layout.item_review;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        final Comment comment = getItem(position);
        ImageView userIcon = holder.findView(convertView, R.id.user_icon);
        TextView userName = holder.findView(convertView, R.id.user_name);
        TextView buildingName = holder.findView(convertView, R.id.building_name);
        LinearLayout addReviewContainer = holder.findView(convertView, R.id.add_review_container);
        TextView addReviewUser = holder.findView(convertView, R.id.add_review_user);
        TextView addReviewContent = holder.findView(convertView, R.id.add_review_content);
        final ImageView btnAddReview = holder.findView(convertView, R.id.btn_add_review);
        TextView actionText = holder.findView(convertView, R.id.text);
        final TextView likedCount = holder.findView(convertView, R.id.liked_count);
        final ImageView btnLike = holder.findView(convertView, R.id.btn_like);
        TextView reviewContent = holder.findView(convertView, R.id.review_content);
        TextView dateView = holder.findView(convertView, R.id.date);
        // The divider is hidden on every row, whatever the comment type.
        holder.findView(convertView, R.id.line).setVisibility(View.GONE);

        //设置用户头像
        GlideHelper.getRequestManager(context)
                .load(comment.getAvatar())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.mine_default)
                .centerCrop()
                .into(userIcon);
        dateView.setText(comment.getDate());

        // Only the exact string "3" takes this branch; a null type or any other value is shown as
        // a normal comment.
        if ("3".equals(comment.getType())) {
            userName.setText(comment.getNickName());//设置用户名称
            actionText.setText("点赞");
            addReviewContainer.setVisibility(View.VISIBLE);
            addReviewContent.setText(comment.getContent());
            //隐藏某些View
            btnLike.setVisibility(View.GONE);
            likedCount.setVisibility(View.GONE);
            btnAddReview.setVisibility(View.GONE);
            reviewContent.setVisibility(View.GONE);
            addReviewUser.setVisibility(View.GONE);
        } else {
            // A recycled type "3" row has these hidden.
            btnLike.setVisibility(View.VISIBLE);
            likedCount.setVisibility(View.VISIBLE);
            btnAddReview.setVisibility(View.VISIBLE);
            reviewContent.setVisibility(View.VISIBLE);
            addReviewUser.setVisibility(View.VISIBLE);
            buildingName.setText(comment.getBuildingName());
            likedCount.setText(String.valueOf(comment.getLikeCount()));
            reviewContent.setText(comment.getContent());

            if (comment.getReplyResEntity() == null) {
                addReviewContainer.setVisibility(View.GONE);
            } else {
                addReviewContainer.setVisibility(View.VISIBLE);
                // The span covers the "@" and the nickname. With nickname "abc" the text is
                // "引用@abc发表的", the start is 2 and the end is 3 + 3 = 6, and since the end is
                // exclusive, indices 2 to 5 ("@abc") are coloured.
                SpannableString spannable = new SpannableString(String.format("引用@%s发表的", comment.getReplyResEntity().getNickName()));
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#699eff")), 2, comment.getReplyResEntity().getNickName().length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                addReviewUser.setText(spannable);
                addReviewContent.setText(comment.getReplyResEntity().getContent());
            }
            // The icon is set from hasLiked on every bind, so the model's flag is what decides the
            // icon.
            if (comment.getHasLiked()) {
                btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
            } else {
                btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise);
            }
            //设置用户名称
            userName.setText(comment.getNickName());
            actionText.setText("评论");

            // A new listener is made on each bind and captures this row's comment and views. An
            // empty session token sends the user to login and no request is made.
            btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        if (!comment.getHasLiked()) {//没点赞
                            // The path takes the type of this row's comment (its activity's type),
                            // while the body always sends activityType "1".
                            final ApiRequest request = new ApiRequest(String.format("/comments/%s/like/%s", comment.getCommentId(), comment.getType()));

                            request.addParam("commentId", comment.getCommentId());
                            request.addParam("activityType", "1");


                            // The body is the request params as JSON. The Cookie header comes from
                            // the current session.
                            HttpClient.postString().url(request.getUrl())
                                    .addHeader("Cookie", Session.getInstance().cookie)
                                    .content(new Gson().toJson(request.getParams()))
                                    .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                                    .build()
                                    .execute(new ResponseCallback() {

                                        // On error nothing is changed, so the icon, the count and
                                        // hasLiked keep their previous values.
                                        @Override
                                        public void onError(Call call, Exception e, int id, int code, String message) {

                                        }
                                        // The model is updated together with the views, so a later
                                        // rebind shows the new state. For example, a count of 4
                                        // becomes 5 and hasLiked becomes true.
                                        @Override
                                        public void onResponse(ApiResponse response, int id) {
                                            btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise_hl);
                                            comment.setLikeCount(comment.getLikeCount() + 1);
                                            likedCount.setText(comment.getLikeCount() + "");
                                            comment.setHasLiked(true);


                                        }


                                    });


                        } else {
                            // Cancelling a like sends a DELETE to the cancel path with the same
                            // comment id and type, with only the Cookie header set.
                            final ApiRequest request = new ApiRequest(String.format("/comments/%s/cancle/like/%s", comment.getCommentId(), comment.getType()));

                            request.addParam("commentId", comment.getCommentId());
                            request.addParam("activityType", "1");


                            HttpClient.delete().url(request.getUrl())
                                    .addHeader("Cookie", Session.getInstance().cookie).build().execute(new ResponseCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id, int code, String message) {

                                }
                                @Override
                                public void onResponse(ApiResponse response, int id) {
                                    // The reverse of the like branch: a count of 5 becomes 4 and
                                    // hasLiked becomes false.
                                    btnLike.setImageResource(R.drawable.activity_details_bottom_comment_praise);
                                    comment.setLikeCount(comment.getLikeCount() - 1);
                                    likedCount.setText(comment.getLikeCount() + "");
                                    comment.setHasLiked(false);

                                }

                            });


                        }
                    }
                }
            });

            // This listener is also rebuilt on every bind, and it needs a non-empty session token
            // before it acts.
            btnAddReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(Session.getInstance().token)) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        // The adapter holds one id for all rows, so the last reply button tapped
                        // decides which comment addComment quotes.
                        replyCommentId = comment.getCommentId();
                        // Posting sticky lets a subscriber that registers after this post still
                        // receive it.
                        EventBusUtil.postSticky(new BusEvent(EVENT_OPEN_POPWINDOW));
                    }
                }
            });

        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 添加回复
     *
     * @param content
     * @param activityId
     */
    public void addComment(String content, String activityId) {
        // Builds a JSON POST to /comments/add. If no reply button was tapped, replyCommentId is
        // null and is sent as "" instead of being left out.
        final ApiRequest request = new ApiRequest("/comments/add");
        request.addParam("activityId", activityId);
        request.addParam("activityType", activityType);
        request.addParam("commentContent", content);
        request.addParam("replyCommentId", TextUtils.isEmpty(replyCommentId) ? "" : replyCommentId);

        HttpClient.postString().url(request.getUrl())
                .addHeader("Cookie", Session.getInstance().cookie)
                .content(new Gson().toJson(request.getParams()))
                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                .build()
                .execute(new ResponseCallback() {
                    // Errors also post the close event, so the popup closes whatever the outcome;
                    // only success shows the toast.
                    @Override
                    public void onError(Call call, Exception e, int id, int code, String message) {
                        EventBusUtil.postSticky(new BusEvent(EVENT_CLOSE_POPWINDOW));
                    }

                    @Override
                    public void onResponse(ApiResponse response, int id) {
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
                        EventBusUtil.postSticky(new BusEvent(EVENT_CLOSE_POPWINDOW));
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, so the cast assumes that adapter holds
        // Comment items. Rows without a reply entity ignore the click.
        Comment entity = (Comment) parent.getAdapter().getItem(position);
        if (entity.getReplyResEntity() != null) {
            Intent intent;
            // Type "2" opens ActDetailActivity, and any other type, null included, opens
            // ActPersonDetailActivity. Both receive the act id of the replied entity.
            if ("2".equals(entity.getType())) {
                intent = new Intent(context, ActDetailActivity.class);
            } else {
                intent = new Intent(context, ActPersonDetailActivity.class);
            }
            intent.putExtra("extra_act_id", entity.getReplyResEntity().getActId());
            context.startActivity(intent);
        }
    }
}
