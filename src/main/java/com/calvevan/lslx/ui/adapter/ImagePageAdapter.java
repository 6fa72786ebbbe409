/*
 * Shows a list of image URLs as ViewPager pages, each one an ImageView that fits the picture and
 * shows black while it loads. A tap goes to the listener given to the constructor, or else to a
 * PicturesClickListener built with the current URLs and that page's position. setUrls and
 * removeItem change the list and notify. Because getItemPosition returns POSITION_NONE, the pager
 * rebuilds every page after such a change, so positions and tap targets stay in step with the
 * list.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.ui.photo.PicturesClickListener;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter implements ItemLayoutSource {

    Context context;
    ImageView.ScaleType scaleType = null;
    ArrayList<String> urls = new ArrayList<>();
    View.OnClickListener clickListener;

    public ImagePageAdapter(Context context) {
        this.context = context;
    }

    public ImagePageAdapter(ArrayList<String> urls, Context context, View.OnClickListener listener) {
        this.context = context;
        // A null list leaves the adapter empty; otherwise the URLs are copied.
        if (null != urls)
            this.urls.addAll(urls);
        this.clickListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Replaces the list unless the new one is the same URLs in the same order. Holding [a,b,c],
     * setUrls([a,b]) leaves [a,b].
     */
    public void setUrls(ArrayList<String> urls) {
        if (!this.urls.equals(urls)) {
            this.urls.clear();
            this.urls.addAll(urls);
            this.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // A position at or past the end is ignored with no refresh.
        if (position < urls.size()) {
            urls.remove(position);
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getLayoutId(int viewType) {
        return R.drawable.perm_group_calendar;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page is destroyed and re-instantiated on notifyDataSetChanged; e.g. after
        // item 0 is removed, the old second page reappears as page 0 with position 0 in its click
        // listener.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String url = urls.get(position);
        // The inflated layout's root is cast to ImageView, so item_image_view_page must have an
        // ImageView as its root.
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_image_view_page, container, false);
        GlideHelper.getRequestManager(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).fitCenter().placeholder(R.color.black).into(imageView);
        imageView.setOnClickListener(clickListener != null ? clickListener : new PicturesClickListener(context, urls, position, false));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

}
