/*
 * Renders a list of activity items in one of two row layouts and opens their detail screens on
 * tap. bindView picks the layout for each item: type "1" gets the personal layout (poster avatar,
 * name and picture), and any other type gets the main layout (cover, price, place). It reinflates
 * when the recycled row was built for the other layout. The mode set at construction shows the
 * collection button only in collection mode, where tapping it sends an HTTP DELETE and then posts
 * a sticky bus event with the row position. onItemClick routes taps by the same type check.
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
import com.calvevan.lslx.model.ActItem;
import com.calvevan.lslx.model.ListItem;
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

public class ActListAdapter extends BaseListViewAdapter<ListItem> implements AdapterView.OnItemClickListener{
    /**
     * The values are 1, 2 and 3, and mode is compared with ==, never masked.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_PERSON = 1<<1;
    public static final int MODE_COLLECTION = 3;
    private int mode;

    /**
     * Mode 0 matches none of the constants, so the collection button stays hidden and
     * getItemLayout returns the main layout.
     */
    public ActListAdapter(Context context) {
        this(0,context);
    }

    public ActListAdapter(int mode,Context context){
        super(context);
        this.mode = mode;
    }


    @Override
    public int getItemLayout(int position) {
        // Only MODE_PERSON reports the personal layout; bindView itself switches layouts by each
        // item's type regardless of this value.
        return mode == MODE_PERSON?R.layout.item_person_act:R.layout.item_main_act;
    }

    @Override
    protected View bindView(final int position, View convertView, ViewGroup parent, BaseListViewAdapter.ViewHolder holder) {
        // The cast assumes every ListItem held by this adapter is an ActItem.
        final ActItem item = (ActItem) getItem(position);
        if ("1".equalsIgnoreCase(item.getActivityType())){
            // The holder tag records which layout the row was inflated from; a missing or
            // different tag means the recycled view can't hold this row, so a fresh view and
            // holder are built and linked with setTag.
            if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_person_act)) {
                convertView = inflater.inflate(R.layout.item_person_act, parent, false);
                holder = new BaseListViewAdapter.ViewHolder();
                holder.setTag(R.layout.item_person_act);
                convertView.setTag(holder);
            }
            TextView title = holder.findView(convertView,R.id.act_title);
            TextView location = holder.findView(convertView,R.id.poi);
            TextView date = holder.findView(convertView,R.id.date);
            RoundImageView roundImageView = holder.findView(convertView,R.id.user_icon);
            TextView name = holder.findView(convertView,R.id.user_name);
            ImageView imageView = holder.findView(convertView,R.id.img);
            ImageView btnCollection = holder.findView(convertView,R.id.btn_collection);
            TextView time = holder.findView(convertView,R.id.time);
            TextView body = holder.findView(convertView,R.id.user_text);
            // The body line is a fixed label meaning "published an activity".
            body.setText("发布了活动");
            title.setText(item.getTitle());
            location.setText(item.getLocation());
            date.setText(item.getDate());
            // The cover is cropped to fill; the avatar shows the default mine picture until it
            // loads. Both cache the transformed result on disk.
            GlideHelper.getRequestManager(context).load(item.getImageUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().into(imageView);
            GlideHelper.getRequestManager(context).load(item.getUserAvatar()).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().placeholder(R.drawable.mine_default).into(roundImageView);
            name.setText(item.getNickName());
            // A blank createdAt or the literal text "null" in any case, e.g. "NULL", hides the
            // time view; any other value is shown as is.
            if (!TextUtils.isEmpty(item.getCreatedAt()) && !"null".equalsIgnoreCase(item.getCreatedAt())){
                time.setText(item.getCreatedAt());
                time.setVisibility(View.VISIBLE);
            }else {
                time.setVisibility((View.GONE));
            }
            // Only collection mode shows the remove-from-collection button.
            if (mode == MODE_COLLECTION){
                btnCollection.setVisibility(View.VISIBLE);
            }else {
                btnCollection.setVisibility(View.GONE);
            }
            btnCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The path carries the item id and its activity type, e.g. id 42 with type 1
                    // gives /activities/42/collections/1, and the DELETE is sent with the session
                    // cookie.
                    ApiRequest apiRequest = new ApiRequest(String.format("/activities/%s/collections/%s",item.getId(),item.getActivityType()));
                    HttpClient.delete().url(apiRequest.getUrl()).addHeader("Cookie", Session.getInstance().cookie).build().execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            // Posts the row position captured at bind time under
                            // "event_notify_collection_cancel"; because the event is sticky, a
                            // subscriber that registers later still receives it.
                            EventBusUtil.postSticky(new BusEvent("event_notify_collection_cancel",position));
                        }
                    });
                }
            });
        }else {
            // Same layout-tag check as the personal branch, here for the main row layout.
            if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_main_act)) {
                convertView = inflater.inflate(R.layout.item_main_act, parent, false);
                holder = new BaseListViewAdapter.ViewHolder();
                holder.setTag(R.layout.item_main_act);
                convertView.setTag(holder);
            }
            RoundImageView roundImageView = holder.findView(convertView,R.id.act_pic);
            TextView title = holder.findView(convertView,R.id.title);
            TextView subTitle = holder.findView(convertView,R.id.subtitle);
            TextView poi = holder.findView(convertView,R.id.poi);
            TextView price = holder.findView(convertView,R.id.price);
            TextView date = holder.findView(convertView,R.id.date);
            ImageView btnCollection = holder.findView(convertView,R.id.btn_collection);
            TextView time = holder.findView(convertView,R.id.time);

            // Same createdAt rule as the personal branch: blank or "null" hides the time.
            if (!TextUtils.isEmpty(item.getCreatedAt()) && !"null".equalsIgnoreCase(item.getCreatedAt())){
                time.setText(item.getCreatedAt());
                time.setVisibility(View.VISIBLE);
            }else {
                time.setVisibility(View.GONE);
            }
            if (mode == MODE_COLLECTION){
                btnCollection.setVisibility(View.VISIBLE);
            }else {
                btnCollection.setVisibility(View.GONE);
                // Outside collection mode the subtitle shows the short location; in collection
                // mode it is not set here.
                subTitle.setText(item.getShortLocation());
            }

            btnCollection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApiRequest apiRequest = new ApiRequest(String.format("/activities/%s/collections/%s",item.getId(),item.getActivityType()));
                    HttpClient.delete().url(apiRequest.getUrl()).addHeader("Cookie", Session.getInstance().cookie).build().execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id, int code, String message) {

                        }

                        @Override
                        public void onResponse(ApiResponse response, int id) {
                            EventBusUtil.postSticky(new BusEvent("event_notify_collection_cancel",position));
                        }
                    });
                }
            });
            //设置显示的数据源
            GlideHelper.getRequestManager(context).load(item.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(roundImageView);
            title.setText(item.getTitle());
            poi.setText(item.getLocation());
            date.setText(item.getDate());
            price.setText(StringUtil.buildPriceText(context,item.getPrice(),item.getMaxPrice(),18));
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks the item up through the adapter set on the clicked list, so position is resolved
        // in that adapter's numbering.
        ActItem item = (ActItem) parent.getAdapter().getItem(position);
        Intent intent;
        // Type "1" opens the personal detail screen; other types open the general detail screen,
        // which also receives whether the user has joined under "has_joined".
        if ("1".equalsIgnoreCase(item.getActivityType())){
            intent = new Intent(context,ActPersonDetailActivity.class);
        }else {
            intent = new Intent(context,ActDetailActivity.class);
            intent.putExtra("has_joined",item.getHasJoined());
        }
        // Both screens get the activity id under "extra_act_id", the same key OPItemsAdapter uses
        // for banners.
        intent.putExtra("extra_act_id",item.getId());
        context.startActivity(intent);
    }
}
