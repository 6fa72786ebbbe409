/*
 * Shows topic activities as rows that are only an image, loaded with Glide, center-cropped and
 * cached on disk as the source download. Tapping a row opens the activity list for that topic. The
 * click reads the tapped item through the parent's adapter, so the listener has to be used with a
 * list backed by TopicActivity items.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.TopicActivity;
import com.calvevan.lslx.ui.activity.ActListActivity;

/**
 * 专题活动adapter
 */
public class ThemeActAdapter extends BaseListViewAdapter<TopicActivity> implements AdapterView.OnItemClickListener {

    public ThemeActAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_theme_act;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
        // Inflates item_theme_act when the holder is untagged or its tag differs from
        // item_theme_act, and attaches a newly tagged holder to the view.
        if (holder.getTag() == null
                || !holder.getTag().equals(R.layout.item_theme_act)) {
            convertView = inflater.inflate(R.layout.item_theme_act, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_image);
            convertView.setTag(holder);
        }

        TopicActivity item = getItem(position);

        ImageView img = holder.findView(convertView, R.id.img);
        // No placeholder is set, so the image view shows nothing loaded for this row until Glide
        // delivers the bitmap.
        GlideHelper.getRequestManager(context)
                .load(item.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(img);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a topic opens ActListActivity with the topic id as "id", the key it reads, and
        // type fixed at 3.
        TopicActivity item = (TopicActivity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, ActListActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("type", 3);
        context.startActivity(intent);
    }
}
