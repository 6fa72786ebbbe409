/*
 * A RecyclerView holder that looks up child views by id, keeps them in a SparseArray after the
 * first lookup and exposes chainable setters for text, colour, images, click listeners, visibility
 * and enabled state. Every setter goes through the private findView, so repeated binds of the same
 * holder skip findViewById. Holders are made either by wrapping an existing view or by inflating a
 * layout into the parent without attaching it. The stored Context is used to resolve colour
 * resources and to get the Glide request manager.
 */
package com.calvevan.lslx.ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calvevan.lslx.R;
import com.calvevan.lslx.image.GlideHelper;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Maps a view id to the child found under itemView; the map is filled lazily by findView.
     */
    private SparseArray<View> views;
    private Context context;

    public CommonViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        views = new SparseArray<>();
    }

    /**
     * Wraps a view the caller already has, with no inflation.
     */
    public static CommonViewHolder createFromView(Context context, View convertView) {
        return new CommonViewHolder(context, convertView);
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false, which leaves adding the view to the RecyclerView itself; the
        // parent only supplies the layout params.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, view);
    }

    /**
     * Quick findViewById
     */
    private <T extends View> T findView(int resId) {
        // The first call for an id searches itemView and caches the result. The cast is unchecked,
        // so a view of the wrong type only fails with a ClassCastException where the caller
        // assigns it.
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }

        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public CommonViewHolder setText(int resId, String text) {
        TextView view = findView(resId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int resId, int backgroundRes) {
        // The id has to point to a TextView, because the cast happens before the background is
        // set.
        TextView view = findView(resId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public CommonViewHolder setTextColor(int resId, int colorId) {
        TextView view = findView(resId);
        // colorId is a colour resource id, resolved through the context's Resources rather than
        // used as an ARGB value.
        view.setTextColor(context.getResources().getColor(colorId));
        return this;
    }

    public CommonViewHolder setImageResource(int resId, int imgId) {
        ImageView view = findView(resId);
        view.setImageResource(imgId);
        return this;
    }

    public CommonViewHolder setImageDrawable(int resId, Drawable drawable) {
        ImageView view = findView(resId);
        view.setImageDrawable(drawable);
        return this;
    }

    public CommonViewHolder setImageUrl(int resId, String imgUrl) {
        ImageView view = findView(resId);
        // The default avatar drawable shows while the URL loads, and the source download is cached
        // on disk.
        GlideHelper.getRequestManager(context)
                .load(imgUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.mine_default)
                .centerCrop()
                .into(view);
        return this;
    }

    public CommonViewHolder setOnClickListener(int resId, View.OnClickListener listener) {
        View view = findView(resId);
        view.setOnClickListener(listener);
        return this;
    }

    /**
     * Hiding uses GONE, so the view also gives up its space in the layout instead of leaving a
     * gap.
     */
    public CommonViewHolder setVisible(int resId, boolean visible) {
        View view = findView(resId);
        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public CommonViewHolder setEnabled(int resId, boolean enabled) {
        View view = findView(resId);
        if (enabled) {
            view.setEnabled(true);
        } else {
            view.setEnabled(false);
        }
        return this;
    }
}
