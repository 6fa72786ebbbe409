/*
 * Feeds a circular pager of banners, each page showing a title and a cropped picture from a
 * BannerItem. The adapter keeps its own copy of the items, which setItems refreshes with a notify.
 * A tap opens ActDetailActivity with the banner's activity id when the banner has no link, and
 * WebViewActivity with the link otherwise. Both use the extra keys those screens read, the same
 * ones ActListAdapter uses.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.BannerItem;
import com.calvevan.lslx.ui.activity.ActDetailActivity;
import com.calvevan.lslx.ui.activity.WebViewActivity;
import com.calvevan.lslx.widget.CircularPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OPItemsAdapter extends CircularPagerAdapter {

    List<BannerItem> items = new ArrayList<>();
    LayoutInflater inflater;

    public OPItemsAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    public OPItemsAdapter(Context context, List<BannerItem> items) {
        this(context);
        // Copies the given items; a null list throws at addAll.
        this.items.addAll(items);
    }

    public void setItems(List<BannerItem> items) {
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
        // Held as final so the click listener below uses this page's banner, even after setItems
        // replaces the list.
        final BannerItem banner = items.get(position);
        View view = inflater.inflate(R.layout.item_main_op_booth, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.pic);
        TextView textView = (TextView) view.findViewById(R.id.title);
        textView.setText(banner.getTitle());
        GlideHelper
                .getRequestManager(mContext)
                .load(banner.getImageUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null url picks the in-app detail screen, e.g. a banner with actId 7
                // and no url opens ActDetailActivity with extra_act_id 7; any non-empty url goes
                // to the web view.
                if (TextUtils.isEmpty(banner.getUrl())){
                    Intent intent = new Intent(mContext,ActDetailActivity.class);
                    intent.putExtra("extra_act_id",banner.getActId());
                    mContext.startActivity(intent);
                }else {
                    mContext.startActivity(new Intent(mContext,WebViewActivity.class).putExtra("extra_uri",banner.getUrl()));
                }
            }
        });
        // Added to the container and returned as its own key, matching isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
