/*
 * Binds a list that mixes activity rows with user rows. Activity rows are handed to
 * ActListAdapter. User rows reuse the personal-activity layout to show a building join with the
 * joiner's avatar, nickname, place and an optional time. The view type, the declared layout and
 * the binding all branch on the item's type, so they must stay in step when a type is added.
 * Tapping a user row opens BuildingDetailActivity for that item's id.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.BuildingJoinItem;
import com.calvevan.lslx.model.ListItem;
import com.calvevan.lslx.ui.activity.BuildingDetailActivity;
import com.calvevan.lslx.widget.RoundImageView;

/**
 * 混合列表的item
 *
 */

public class MixedItemAdapter extends ActListAdapter {

    /**
     * View type ids returned by getItemViewType; each must stay below getViewTypeCount.
     */
    final static int VIEW_TYPE_ACTIVITY = 0;
    final static int VIEW_TYPE_ITEM = 1;
    final static int VIEW_TYPE_USER = 2;

    public MixedItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Five types are declared while getItemViewType returns only 0 or 2. The framework
        // requires every returned type to be below this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        int type = VIEW_TYPE_ACTIVITY;
        // User rows get their own view type, so a recycled activity view is not offered for them.
        // Every other type, including unknown ones, shares type 0.
        switch (item.getItemType()) {
            case activity:
                type = VIEW_TYPE_ACTIVITY;
                break;
            case user:
                type = VIEW_TYPE_USER;
                break;
        }
        return type;
    }

    @Override
    public int getItemLayout(int position) {

        ListItem item = getItem(position);
        int layout;
        // User rows declare item_person_act; activity rows and any other type defer to
        // ActListAdapter.
        switch (item.getItemType()) {
            case activity:
                layout = super.getItemLayout(position);
                break;
            case user:
                layout = R.layout.item_person_act;
                break;
            default:
                layout = super.getItemLayout(position);
                break;
        }
        return layout;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        ListItem item = getItem(position);

        // Types other than activity and user match no case, so convertView is returned as passed
        // in, unbound.
        switch (item.getItemType()) {
            case activity:
                convertView = super.bindView(position,convertView,parent,holder);

                break;
            case user:

                // Reinflates when the recycled view was not built from item_person_act.
                if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_person_act)) {
                    convertView = inflater.inflate(R.layout.item_person_act, parent, false);
                    holder = new ViewHolder();
                    holder.setTag(R.layout.item_person_act);
                    convertView.setTag(holder);
                }

                // User items must be BuildingJoinItem, or this cast throws ClassCastException.
                final BuildingJoinItem activityItem = (BuildingJoinItem) getItem(position);

                TextView actTitle = holder.findView(convertView, R.id.act_title);
                TextView location = holder.findView(convertView, R.id.poi);
                TextView date = holder.findView(convertView, R.id.date);
                RoundImageView userIcon = holder.findView(convertView, R.id.user_icon);
                TextView userName = holder.findView(convertView, R.id.user_name);
                ImageView img = holder.findView(convertView, R.id.img);
                final ImageView itemIcon = holder.findView(convertView, R.id.item_icon);
                TextView time = holder.findView(convertView, R.id.time);

                TextView tvUser = holder.findView(convertView,R.id.user_text);
                // Caption differs from ActAdapter's personal rows, which use the same layout.
                tvUser.setText("加入");


                // The time view is hidden when the text is null or empty and shows the text
                // otherwise.
                if(TextUtils.isEmpty(activityItem.getTime())) {
                    time.setVisibility(View.GONE);
                } else {
                    time.setVisibility(View.VISIBLE);
                    time.setText(activityItem.getTime());
                }


                actTitle.setText(activityItem.getTitle());
                location.setText(activityItem.getPoi());
                // Join rows have no date or cover image, so those views are hidden rather than
                // left showing recycled content.
                date.setVisibility(View.GONE);


                //使用Glide加载图片
                GlideHelper.getRequestManager(context).load(activityItem.getAvatar()).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.mine_default).centerCrop().into(userIcon);
                img.setVisibility(View.GONE);
                userName.setText(activityItem.getNickName());
                // Marks the row with the building icon.
                itemIcon.setImageResource(R.drawable.main_building_building);

                // The listener is set on the row view itself and replaced on every bind, so it
                // always opens the item currently shown.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BuildingDetailActivity.class);
                        intent.putExtra("id", activityItem.getId());
                        context.startActivity(intent);
                    }
                });
                break;
        }


        return convertView;
    }

}
