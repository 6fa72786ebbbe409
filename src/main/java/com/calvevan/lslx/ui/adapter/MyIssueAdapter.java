/*
 * Binds MyActivity rows with title, subtitle, place, date, first picture and a joined-count
 * button, and also serves as the list's item-click listener. The count button opens the
 * joined-user list in TYPE_SECONDARY mode for that activity, while a row tap opens the activity's
 * detail screen. Statuses 8 and 7 swap the count button and divider for an offline or ended badge.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;
import com.calvevan.lslx.model.MyActivity;
import com.calvevan.lslx.ui.activity.ActPersonDetailActivity;
import com.calvevan.lslx.ui.activity.JoinedUserActivity;

public class MyIssueAdapter extends BaseListViewAdapter<MyActivity> implements AdapterView.OnItemClickListener {

    public MyIssueAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_my_issue_act;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder) {
        // As in the other adapters here, a holder not tagged with this layout id is replaced by a
        // freshly inflated row, so the cached child views always come from this layout.
        if (viewHolder.getTag() == null || !viewHolder.getTag().equals(R.layout.item_my_issue_act)) {
            convertView = inflater.inflate(R.layout.item_my_issue_act, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.setTag(R.layout.item_my_issue_act);
            convertView.setTag(viewHolder);
        }
        final MyActivity item = getItem(position);
        TextView title = viewHolder.findView(convertView, R.id.title);
        TextView subTitle = viewHolder.findView(convertView, R.id.subtitle);
        TextView poi = viewHolder.findView(convertView, R.id.poi);
        TextView date = viewHolder.findView(convertView, R.id.date);
        ImageView actPic = viewHolder.findView(convertView, R.id.act_pic);
        TextView clickJoin = viewHolder.findView(convertView, R.id.btn_join);
        ImageView imgOffline = viewHolder.findView(convertView, R.id.img_offline);
        View line = viewHolder.findView(convertView, R.id.line);

        title.setText(item.getTitle());
        subTitle.setText(item.getSubtitle());
        poi.setText(item.getPoi());
        date.setText(item.getDate());

        // The count is inserted with %s, so it appears exactly as getJoinedCount returns it; the
        // listener is replaced on each bind so it targets this row's item.
        clickJoin.setText(String.format("已有%s人参加，点击查看", item.getJoinedCount()));
        clickJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, JoinedUserActivity.class).putExtra("type",JoinedUserActivity.TYPE_SECONDARY).putExtra("extra_act_id", item.getId()));
            }
        });

        // Only the first picture is loaded. With a null or empty list no image load is started,
        // and a recycled row's picture (or its pending load) is cleared.
        if (item.getPictures() != null && !item.getPictures().isEmpty()){
            GlideHelper.getRequestManager(context)
                    .load(item.getPictures().get(0))
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(actPic);
        } else {
            Glide.clear(actPic);
        }

        // Both badge branches hide the divider and the count button, so the last branch must show
        // them again and hide the badge, since a recycled row may come from a badged item.
        if (item.getStatus() == 8){
            imgOffline.setVisibility(View.VISIBLE);
            imgOffline.setImageResource(R.drawable.out_of_line);
            line.setVisibility(View.GONE);
            clickJoin.setVisibility(View.GONE);
        }else if (item.getStatus() == 7){
            imgOffline.setVisibility(View.VISIBLE);
            imgOffline.setImageResource(R.drawable.end);
            line.setVisibility(View.GONE);
            clickJoin.setVisibility(View.GONE);
        }else {
            imgOffline.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            clickJoin.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyActivity item = (MyActivity) parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, ActPersonDetailActivity.class);
        intent.putExtra("extra_act_id", item.getId());
        context.startActivity(intent);
    }
}
