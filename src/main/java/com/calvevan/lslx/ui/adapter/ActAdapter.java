/*
 * Binds activity feed rows for a list and opens the matching detail screen when a row is tapped.
 * Each row picks one of two layouts from its activity type: type "1" gets the personal-activity
 * layout and any other type gets the general one. The holder tag records which layout a recycled
 * view was built from. The mode given at construction only changes the declared layout, the
 * subtitle and whether the collection button shows. Pressing that button sends a cancel request
 * and, on success, posts a sticky bus event carrying the row position.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.event.BusEvent;
import com.calvevan.lslx.event.EventBusUtil;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.ActivityItem;
import com.calvevan.lslx.model.FeedItem;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.widget.RoundImageView;
import com.tordatro.calvevan.libs.http.HttpClient;
import com.tordatro.calvevan.libs.http.callback.ResponseCallback;
import com.tordatro.calvevan.libs.http.request.ApiRequest;
import com.tordatro.calvevan.libs.http.response.ApiResponse;
import com.tordatro.calvevan.libs.session.Session;
import com.tordatro.calvevan.libs.util.StringUtil;

import okhttp3.Call;

/**
 * 活动的adapter
 *
 */
public class ActAdapter extends BaseListViewAdapter<FeedItem> implements AdapterView.OnItemClickListener {
    public static final int MODE_LIST = 1;  //精选模式
    public static final int MODE_PERSON = 2; //个人活动模式
    public static final int MODE_COLLECTION = 3; //收藏模式

    /**
     * Fixed at construction. getItemLayout reads it to pick the declared layout, and bindView
     * reads it to decide the collection button and the subtitle.
     */
    private int mode;

    public ActAdapter(Context context) {
        // Mode 0 matches none of the constants, so by default getItemLayout reports the general
        // layout and bindView keeps the collection button hidden.
        this(0,context);
    }

    public ActAdapter(int mode, Context context) {
        super(context);
        this.mode = mode;
    }

    @Override
    public int getItemLayout(int position) {
        // Only the declared layout depends on mode. bindView picks the layout it actually inflates
        // from each item's activity type, so in MODE_PERSON a general activity still gets
        // item_main_act.
        return mode == MODE_PERSON ? R.layout.item_person_act : R.layout.item_main_act;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // The cast assumes every row handed to this method is an ActivityItem; FindAdapter
        // forwards only its act rows here.
        final ActivityItem activityItem = (ActivityItem) getItem(position);

        // Activity type "1" selects the personal-activity layout. Any other value, including null,
        // falls to the general branch because the constant is the receiver of equalsIgnoreCase.
        if("1".equalsIgnoreCase(activityItem.getActivityType())) {  //个人活动

            // A recycled view with no tag, or one built from another layout, is replaced by a
            // fresh inflation and a new holder; otherwise the cached view lookups are reused.
            // Without this check the lookups below would search a view of the wrong layout.
            if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_person_act)) {
                convertView = inflater.inflate(R.layout.item_person_act, parent, false);
                holder = new ViewHolder();
                holder.setTag(R.layout.item_person_act);
                convertView.setTag(holder);
            }

            TextView actTitle = holder.findView(convertView, R.id.act_title);
            TextView location = holder.findView(convertView, R.id.poi);
            TextView date = holder.findView(convertView, R.id.date);
            RoundImageView userIcon = holder.findView(convertView, R.id.user_icon);
            TextView userName = holder.findView(convertView, R.id.user_name);
            ImageView img = holder.findView(convertView, R.id.img);
            ImageView btnCollection = holder.findView(convertView,R.id.btn_collection);
            TextView time = holder.findView(convertView,R.id.time);

            TextView tvUser = holder.findView(convertView,R.id.user_text);
            // Fixed caption for this row type; MixedItemAdapter writes a different caption into
            // the same view of the same layout.
            tvUser.setText("发布了活动");


            actTitle.setText(activityItem.getTitle());
            location.setText(activityItem.getLocation());
            date.setText(activityItem.getDate());

            //使用Glide加载图片
            GlideHelper.getRequestManager(context).load(activityItem.getImageUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(img);
            // Like the cover image above, the avatar is cached on disk as the transformed result,
            // and it shows the default mine drawable while loading.
            GlideHelper.getRequestManager(context).load(activityItem.getUserAvatar()).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().placeholder(R.drawable.mine_default).into(userIcon);

            userName.setText(activityItem.getNickName());
            // The time is shown only when the created-at text is non-empty and is not the literal
            // word "null", so "null" hides the view. Because views are recycled, both branches
            // must set the visibility.
            if(!TextUtils.isEmpty(activityItem.getCreatedAt()) && !"null".equalsIgnoreCase(activityItem.getCreatedAt())) {
                time.setText(activityItem.getCreatedAt());
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // The collection button appears only in MODE_COLLECTION, but the listener below is
            // attached in every mode.
            if(mode == MODE_COLLECTION) {
                btnCollection.setVisibility(View.VISIBLE);
            } else {
                btnCollection.setVisibility(View.GONE);
            }

            btnCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path embeds the id and the activity type, e.g. id 42 and type "1" give
                    // /activities/42/collections/1. It is sent as a GET carrying the session
                    // cookie.
                    ApiRequest request = new ApiRequest(String.format("/activities/%s/collections/%s", activityItem.getId(),activityItem.getActivityType()));

                    HttpClient.get()
                            .url(request.getUrl())
                            .addHeader("Cookie", Session.getInstance().cookie)
                            .build()
                            .execute(new ResponseCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id, int retCode, String retMsg) {

                                }

                                // The error callback is empty, so a failed request posts nothing.
                                // On success the sticky event carries this row's position for
                                // whichever subscriber handles the cancel.
                                @Override
                                public void onResponse(ApiResponse response, int id) {
                                    //取消收藏成功
                                    EventBusUtil.postSticky(new BusEvent("event_notify_collection_cancel",position));
                                }
                            });
                }
            });

        } else {    //通用活动

            // Same layout check as the personal branch, here for item_main_act.
            if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_main_act)) {
                convertView = inflater.inflate(R.layout.item_main_act, parent, false);
                holder = new ViewHolder();
                holder.setTag(R.layout.item_main_act);
                convertView.setTag(holder);
            }

            RoundImageView actPic = holder.findView(convertView, R.id.act_pic);
            TextView tvTitle = holder.findView(convertView, R.id.title);
            TextView tvSubtitle = holder.findView(convertView, R.id.subtitle);
            TextView tvLocation = holder.findView(convertView, R.id.poi);
            TextView tvPrice = holder.findView(convertView, R.id.price);
            final TextView tvDate = holder.findView(convertView, R.id.date);
            ImageView btnCollection = holder.findView(convertView,R.id.btn_collection);
            TextView time = holder.findView(convertView,R.id.time);

            // Same created-at rule as the personal branch: empty text or the word "null" hides the
            // time.
            if(!TextUtils.isEmpty(activityItem.getCreatedAt()) && !"null".equalsIgnoreCase(activityItem.getCreatedAt())) {
                time.setText(activityItem.getCreatedAt());
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }


            // The subtitle receives the recommend reason only outside collection mode; in
            // collection mode it is not written here.
            if(mode == MODE_COLLECTION) {
                btnCollection.setVisibility(View.VISIBLE);
            } else {
                btnCollection.setVisibility(View.GONE);
                tvSubtitle.setText(activityItem.getRecommendReason());
            }

            btnCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same cancel request and success event as the personal branch.
                    ApiRequest request = new ApiRequest(String.format("/activities/%s/collections/%s", activityItem.getId(),activityItem.getActivityType()));

                    HttpClient.get()
                            .url(request.getUrl())
                            .addHeader("Cookie", Session.getInstance().cookie)
                            .build()
                            .execute(new ResponseCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id, int retCode, String retMsg) {

                                }

                                @Override
                                public void onResponse(ApiResponse response, int id) {

                                    //取消收藏成功
                                    EventBusUtil.postSticky(new BusEvent("event_notify_collection_cancel",position));
                                }
                            });


                }
            });





            //使用Glide加载图片
            GlideHelper.getRequestManager(context).load(activityItem.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(actPic);

            tvTitle.setText(activityItem.getTitle());
            tvLocation.setText(activityItem.getLocation());
            tvDate.setText(activityItem.getDate());

            // The price text is built by StringUtil.buildPriceText from the item's min and max
            // price.
            tvPrice.setText(StringUtil.buildPriceText(context,activityItem.getMinPrice(),activityItem.getMaxPrice(),18));
        }


        // Returns the possibly replaced view, so the caller receives the newly inflated view
        // whenever the layout changed.
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Going through parent.getAdapter() keeps the position right when the list has header
        // views, because the wrapping adapter accounts for them. FindAdapter's header row is no
        // activity, so a tap on its blank part opens nothing.
        if (!(parent.getAdapter().getItem(position) instanceof ActivityItem)) return;
        ActivityItem activityItem = (ActivityItem) parent.getAdapter().getItem(position);
        //需要跳转到活动详情页面
        Intent intent = null;

        // Personal activities open ActPersonDetailActivity with only the id. Other activities open
        // ActDetailActivity and also pass has_joined.
        if("1".equalsIgnoreCase(activityItem.getActivityType())) {
            intent = new Intent(context, ActPersonDetailActivity.class);
        } else {
            intent = new Intent(context, ActDetailActivity.class);
            intent.putExtra("has_joined",activityItem.getHasJoined());
        }
        intent.putExtra("extra_act_id", activityItem.getId());
        context.startActivity(intent);

    }
}
