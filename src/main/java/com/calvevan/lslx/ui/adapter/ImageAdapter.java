/*
 * Shows one center-cropped image per URL in the list, using the item_image layout.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;

/**
 * 大图adapter
 * list中存的是图片地址
 *
 */

public class ImageAdapter extends BaseListViewAdapter<String> {

    public ImageAdapter(Context context) {
        super(context);
    }


    @Override
    public int getItemLayout(int position) {
        return R.layout.item_image;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // Reinflates only when the recycled view was built from a different layout, so the cached
        // image lookup stays valid.
        if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_image)) {
            convertView = inflater.inflate(R.layout.item_image, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_image);
            convertView.setTag(holder);
        }

        String url = getItem(position);

        ImageView imageView = holder.findView(convertView,R.id.image);

        //使用Glide加载图片
        GlideHelper.getRequestManager(context).load(url).asBitmap().centerCrop().into(imageView);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever items are inserted or removed.
        return position;
    }
}
