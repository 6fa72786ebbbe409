/*
 * Shows the users who joined an activity, one row per user with nickname and avatar, in a mode
 * fixed at construction. In JoinedUserActivity.TYPE_DEFAULT the confirm button stays hidden. In
 * any other mode its look follows the user's sign status: "3" makes it post a sign-in confirmation
 * for that user and actId, "4" shows it as already confirmed, and any other status hides it.
 * Tapping a row's layout opens that user's detail screen in every mode.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.JoinedUserRow;
import com.calvevan.lslx.ui.activity.JoinedUserActivity;
import com.calvevan.lslx.ui.activity.OtherUserDetailActivity;
import com.calvevan.lslx.widget.RoundImageView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiConfig;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;

import okhttp3.Call;
import okhttp3.MediaType;

public class JoinedUserAdapter extends BaseListViewAdapter<JoinedUserRow> {
    private String actId;//进行确认操作的活动id
    private int mode;//区分是普通查看还是确认状态

    public JoinedUserAdapter(Context context, int mode, String actId) {
        super(context);
        this.mode = mode;
        this.actId = actId;
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_joined_user;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        // A fresh holder from the base getView has a null tag, so the first bind of each row
        // inflates the layout again and tags a new holder with the layout id; rows recycled after
        // that carry the tag and are reused as they are.
        if (viewHolder.getTag() == null || !viewHolder.getTag().equals(R.layout.item_joined_user)) {
            convertView = inflater.inflate(R.layout.item_joined_user, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setTag(R.layout.item_joined_user);
            convertView.setTag(viewHolder);
        }
        final JoinedUserRow user = getItem(position);
        TextView nick = viewHolder.findView(convertView, R.id.nick);
        RoundImageView icon = viewHolder.findView(convertView, R.id.user_icon);
        final TextView btnConfirm = viewHolder.findView(convertView, R.id.btn_confirm);
        RelativeLayout layout = viewHolder.findView(convertView, R.id.view_layout);
        // The confirm label is reset on every bind because a recycled row may still show the
        // confirmed text from an earlier user.
        btnConfirm.setText(context.getString(R.string.confirm));
        nick.setText(user.getNickname());
        // The avatar is centre-cropped, shows a placeholder until it loads, and RESULT keeps the
        // transformed bitmap in Glide's disk cache.
        GlideHelper.getRequestManager(context)
                .load(user.getAvatar())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .placeholder(R.drawable.mine_default)
                .into(icon);
        if (mode == JoinedUserActivity.TYPE_DEFAULT) {
            btnConfirm.setVisibility(View.GONE);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, OtherUserDetailActivity.class).putExtra("extra_user_id", user.getId()));
                }
            });
        } else {
            // Visibility is set again on each bind because the last branch hides the button on a
            // row that may later be recycled.
            btnConfirm.setVisibility(View.VISIBLE);
            if ("3".equals(user.getSignStatus())) {
                btnConfirm.setText(context.getString(R.string.confirm));
                // A recycled row may carry the confirmed look and the disabled state.
                btnConfirm.setEnabled(true);
                btnConfirm.setTextColor(context.getResources().getColor(R.color.main_white));
                btnConfirm.setBackgroundResource(R.color.main_blue);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user id and actId go into the path and, through the request params,
                        // into the JSON body sent with the session cookie.
                        final ApiRequest request = new ApiRequest(String.format("/users/confirm/%s/signin/for/activity/%s", user.getId(), actId));
                        request.addParam("userId", user.getId());
                        request.addParam("activityId", actId);
                        HttpClient.postString().url(request.getUrl())
                                .addHeader("Cookie", Session.getInstance().cookie)
                                .content(new com.google.gson.Gson().toJson(request.getParams()))
                                .mediaType(MediaType.parse(ApiConfig.MEDIA_TYPE))
                                .build()
                                .execute(new ResponseCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id, int code, String message) {

                                    }

                                    @Override
                                    public void onResponse(ApiResponse response, int id) {
                                        Toast.makeText(context, "确认成功", Toast.LENGTH_SHORT).show();
                                        btnConfirm.setText("已确认");
                                        btnConfirm.setTextColor(context.getResources().getColor(R.color.main_tip));
                                        btnConfirm.setBackgroundResource(R.drawable.sign_in_bg);
                                        btnConfirm.setEnabled(false);
                                    }
                                });
                    }
                });
            } else if ("4".equals(user.getSignStatus())) {
                // This is the same look as after a successful confirm, but the button is not
                // disabled here; its click confirms nobody.
                btnConfirm.setOnClickListener(null);
                btnConfirm.setText("已确认");
                btnConfirm.setTextColor(context.getResources().getColor(R.color.main_tip));
                btnConfirm.setBackgroundResource(R.drawable.sign_in_bg);
            } else {
                btnConfirm.setVisibility(View.GONE);
            }
        }
        // Set on every bind in both modes, so a row tap always opens the detail screen with the id
        // under extra_user_id.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, OtherUserDetailActivity.class).putExtra("extra_user_id", user.getId()));
            }
        });

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
