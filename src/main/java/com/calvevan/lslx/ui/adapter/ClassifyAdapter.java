/*
 * Shows category images in a list and, on tap, opens the activity list for that category.
 * FindAdapter creates one of these for each header bind, fills it and sets it as both the adapter
 * and the item-click listener of the horizontal category list.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.ClassifyItem;
import com.calvevan.lslx.ui.activity.ActListActivity;

/**
 * 分类Adapter
 *
 */

public class ClassifyAdapter extends BaseListViewAdapter<ClassifyItem> implements AdapterView.OnItemClickListener {


    public ClassifyAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_classify;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // Reinflates only when the recycled view was not built from item_classify; otherwise it
        // reuses the holder's cached lookups.
        if (holder.getTag() == null || !holder.getTag().equals(R.layout.item_classify)) {
            convertView = inflater.inflate(R.layout.item_classify, parent, false);
            holder = new ViewHolder();
            holder.setTag(R.layout.item_classify);
            convertView.setTag(holder);
        }
        ClassifyItem classifyItem = getItem(position);

        // The category image is loaded with Glide and center-cropped into this view.
        ImageView imageView = holder.findView(convertView,R.id.img);

        //使用Glide加载图片
        GlideHelper.getRequestManager(context).load(classifyItem.getImage()).asBitmap().centerCrop().into(imageView);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

        // The item is read through parent.getAdapter(), so a position that counts header views
        // still maps to the right category.
        ClassifyItem classifyItem = (ClassifyItem) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, ActListActivity.class);
        intent.putExtra("id", classifyItem.getId());
        intent.putExtra("title", classifyItem.getTitle());
        // The list screen receives the category id, its title, and TYPE_CATEGORY to say what kind
        // of id it was given.
        intent.putExtra("type", ActListActivity.TYPE_CATEGORY);

        context.startActivity(intent);
    }
}
