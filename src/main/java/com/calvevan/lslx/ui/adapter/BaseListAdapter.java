/*
 * Base for RecyclerView adapters that show a list of T in one row layout. Subclasses supply
 * bindItem. onCreateViewHolder builds a CommonViewHolder from layoutResId for every view type, and
 * onBindViewHolder passes it on with the item at that position. Every mutator that changes the
 * list calls notifyDataSetChanged, so each change rebinds all visible rows without item
 * animations.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvevan.lslx.ui.holder.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items = new ArrayList<>();
    protected int layoutResId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a CommonViewHolder; a subclass that
        // overrides createHolder must keep that type.
        bindItemAt((CommonViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on, but the default createHolder ignores it.
        return createHolder(parent, viewType);
    }

    public BaseListAdapter(Context context, int layoutResId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    public void add(T item) {
        if (item != null){
            // Appends by inserting at the end; null items are dropped without notice.
            insert(items.size(), item);
        }
    }

    public void insert(int position, T item) {
        if (item != null){
            // position must be in 0..size, or ArrayList throws IndexOutOfBoundsException.
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove the specific element of {@code position}.
     *
     * @param position Position of the item need to be removed
     */
    public boolean removeAt(int position) {
        // remove throws for a position outside the list, so an element (null ones too, which
        // addAll keeps) is gone here.
        items.remove(position);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Remove the specific element.
     *
     * @param item item need to be removed
     */
    public boolean remove(T item) {
        boolean result = false;
        if (item != null) {
            // Matching uses equals, and indexOf then finds the first equal element again, so with
            // duplicates only the first goes; e.g. removing a from [a,b,a] leaves [b,a].
            int index = -1;
            for (T t : items) {
                if (t.equals(item)) {
                    index = items.indexOf(t);
                    break;
                }
            }
            // An item not in the list leaves it untouched, sends no notification and returns
            // false.
            if (index >= 0) {
                items.remove(index);
                result = true;
                notifyDataSetChanged();
            }
        }

        return result;
    }

    public void addAll(List<T> data) {
        // Null or empty input is ignored without a refresh; null elements inside a non-empty list
        // are kept.
        if (data == null || data.isEmpty()) return;
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        // Skips the refresh when the list is already empty.
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout given to the constructor.
        return CommonViewHolder.create(context, parent, layoutResId);
    }

    public void bindItemAt(CommonViewHolder holder, int position) {
        // position comes from RecyclerView and lies within 0..getItemCount()-1.
        bindItem(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定数据
     *
     * @param holder CommonViewHolder
     * @param model  item data
     */
    public abstract void bindItem(CommonViewHolder holder, T model);

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * 设置单个item的点击事件
     *
     * @param listener OnItemClickListener
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 获取item的点击事件
     *
     * @return OnItemClickListener
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return this.itemClickListener;
    }

}
