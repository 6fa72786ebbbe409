/*
 * Shows a grid of image URLs, each with a delete button that removes its entry and refreshes the
 * grid. setItemAt lets a caller replace an image in place or append a new one.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;

/**
 * 图片加载
 *
 */

public class GridImageAdapter extends BaseListViewAdapter<String> {

    public GridImageAdapter(Context context) {
        super(context);
    }


    @Override
    public int getItemLayout(int position) {
        return R.layout.item_grid_image;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // Reinflates only when the recycled view came from another layout.
        if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_grid_image)) {
            convertView = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_grid_image);
            convertView.setTag(holder);
        }

        String url = getItem(position);

        ImageView btnDel = holder.findView(convertView,R.id.btn_del);
        ImageView imageView = holder.findView(convertView,R.id.img);

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured at bind time. notifyDataSetChanged then rebinds
                // the rows, so the remaining buttons get their new positions.
                items.remove(position);
                notifyDataSetChanged();
            }
        });

        //使用Glide加载图片
        GlideHelper.getRequestManager(context).load(url).asBitmap().centerCrop().into(imageView);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItemAt(String url, int position) {
        // Any out-of-range index appends. With 3 items, positions 3 and -1 both add a fourth item,
        // while position 1 replaces the second.
        if(position >= items.size() || position < 0) {
            items.add(url);
        } else {
            items.set(position,url);
        }
        notifyDataSetChanged();
    }
}
