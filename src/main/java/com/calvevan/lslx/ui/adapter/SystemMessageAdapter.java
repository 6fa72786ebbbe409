/*
 * Shows system messages as rows, each with a formatted date and the message content.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.model.SystemMessageItem;
import com.tordatro.calvevan.libs.util.DateUtils;

public class SystemMessageAdapter extends BaseListViewAdapter<SystemMessageItem> {

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_system_message;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        // The row is rebuilt only when the holder is untagged or was tagged for another layout. In
        // that case the new holder is tagged with item_system_message and stored on the view, so
        // it matches on the next bind.
        if (holder.getTag() == null
                || !holder.getTag().equals(R.layout.item_system_message)) {
            convertView = inflater.inflate(R.layout.item_system_message, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_system_message);
            convertView.setTag(holder);
        }

        SystemMessageItem item = getItem(position);

        // The raw date is shown only after DateUtils.formatChineseDateTime formats it.
        TextView date = holder.findView(convertView, R.id.date);
        TextView content = holder.findView(convertView, R.id.content);

        date.setText(DateUtils.formatChineseDateTime(item.getDate()));
        // The content is set as it is, with no formatting.
        content.setText(item.getContent());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
