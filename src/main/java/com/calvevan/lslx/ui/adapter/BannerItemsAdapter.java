/*
 * Feeds a circular banner pager with image-only pages built from a list of URLs. The adapter keeps
 * its own copy of the list, which setItems refreshes. instantiateRealItem inflates a booth page
 * for an index into that list, loads the URL into its picture cropped to fill, and attaches the
 * page to the container.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.widget.CircularPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BannerItemsAdapter extends CircularPagerAdapter {

    List<String> items = new ArrayList<>();
    LayoutInflater inflater;

    public BannerItemsAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BannerItemsAdapter(Context context, List<String> items) {
        this(context);
        // Copies the entries, so later changes to the caller's list are not seen.
        this.items.addAll(items);
    }

    /**
     * Replaces the contents and notifies the pager; a null list throws at addAll.
     */
    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateRealItem(ViewGroup container, int position) {
        // position is an index into items, so it must lie in 0..getRealCount()-1.
        String url = items.get(position);
        View view = inflater.inflate(R.layout.item_main_op_booth, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.pic);

        GlideHelper
                .getRequestManager(mContext)
                .load(url)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        // The page is added to the container and returned as its own key, which isViewFromObject
        // relies on.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
