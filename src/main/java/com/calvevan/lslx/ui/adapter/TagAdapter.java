/*
 * Shows each tag's name in an item_tag text view; FindAdapter uses it to fill the hot-tag flow
 * layout.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.TagItem;

/**
 * 标签Adapter
 *
 */

public class TagAdapter extends BaseListViewAdapter<TagItem> {


    public TagAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_tag;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // No layout check or inflation happens here, so the convertView passed in must already
        // contain R.id.item_tag.
        TagItem item = getItem(position);
        TextView tvTag = holder.findView(convertView, R.id.item_tag);
        tvTag.setText(item.getName());


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
