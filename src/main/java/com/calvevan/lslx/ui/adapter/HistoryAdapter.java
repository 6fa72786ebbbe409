/*
 * Lists Building items by putting each one's name into the title view of a history row.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.Building;

public class HistoryAdapter extends BaseListViewAdapter<Building> {

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_history;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        // A fresh item_history row is inflated when the holder passed in has no tag or is tagged
        // with another layout id. The new holder is tagged with this layout and attached to the
        // view, so the same row can be reused later.
        if (holder.getTag() == null
                || !holder.getTag().equals(R.layout.item_history)) {

            convertView = inflater.inflate(R.layout.item_history, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_history);
            convertView.setTag(holder);
        }

        Building item = getItem(position);

        TextView title = holder.findView(convertView, R.id.title);
        title.setText(item.getName());

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
