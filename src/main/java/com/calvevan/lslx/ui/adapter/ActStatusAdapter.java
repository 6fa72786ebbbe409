/*
 * Binds each ActSummary row: the title and image come from the item, and the status view gets a
 * label and background picked by the item's status.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.ActSummary;
import com.calvevan.lslx.ui.holder.CommonViewHolder;

public class ActStatusAdapter extends BaseListAdapter<ActSummary> {

    public static final int STATUS_ENDED = 2;//已结束

    public ActStatusAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    public void bindItem(CommonViewHolder holder, ActSummary item) {
        holder.setText(R.id.act_title, item.getTitle());
        holder.setImageUrl(R.id.act_img, item.getImageUrl());
        // Only status 2 counts as ended; every other value, unknown ones included, gets the
        // in-progress label and the price background.
        if (item.getStatus() == STATUS_ENDED) {
            holder.setText(R.id.status, "已结束");
            holder.setBackgroundResource(R.id.status, R.drawable.act_offline_bg);
        } else {
            holder.setText(R.id.status, "进行中");
            holder.setBackgroundResource(R.id.status, R.drawable.act_price_bg);
        }
    }
}
