/*
 * Generic ListView adapter that keeps its rows in one ArrayList, redraws through
 * notifyDataSetChanged after its edit methods change that list, and owns view recycling. getView
 * inflates a new row from getItemLayout and tags it with a fresh ViewHolder, or takes the holder
 * back from a recycled row's tag. It then leaves filling the row to the subclass's bindView, whose
 * holder caches child views by id so repeated binds skip findViewById.
 */
package com.calvevan.lslx.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<T> items = new ArrayList<T>();

    public BaseListViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Read only when getView has no view to recycle, so a recycled row keeps whatever layout it
     * was first built with.
     */
    public abstract int getItemLayout(int position);

    protected abstract View bindView(int position, View convertView, ViewGroup parent, ViewHolder viewHolder);


    public void addItem(T item) {
        if (item != null)
            insertItem(items.size(), item);
    }

    /**
     * The position must lie in 0..size or ArrayList.add throws IndexOutOfBoundsException; a null
     * item is dropped with no redraw.
     */
    public void insertItem(int position, T item) {
        if (item != null) {
            items.add(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * An out-of-range position throws rather than returning false; false comes back only when the
     * stored element was null, and then no redraw is sent.
     */
    public boolean removeItemAt(int position) {
        boolean removed = items.remove(position) != null;
        if (removed)
            notifyDataSetChanged();
        return removed;
    }

    /**
     * Only the first element equal to item is removed, so with duplicates each call takes out one
     * copy; a null item gives false.
     */
    public boolean removeItem(T item) {
        boolean isRemoved = false;
        if (item != null) {
            int pos = -1;
            for (T i : items) {
                if (i.equals(item)) {
                    pos = items.indexOf(i);
                    break;
                }
            }
            if (pos >= 0) {

                items.remove(pos);
                notifyDataSetChanged();
                isRemoved = true;
            }
        }

        return isRemoved;
    }

    public void addItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds a page of items after those already loaded (none when page is null) and redraws. Its
     * callers page with it and clear the adapter themselves before page 1, and the counts they
     * check are running totals over the pages loaded so far.
     */
    public void addPage(List<T> page) {
        if (page != null) items.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * This is the live backing list, so edits made through it are not followed by a redraw unless
     * the caller calls notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Positions outside 0..size-1, negative ones included, yield null instead of throwing.
     */
    public T getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(getItemLayout(position), parent, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        return bindView(position, convertView, parent, viewHolder);
    }


    /**
     * convertView的Holder的简易封装
     */
    public static class ViewHolder {
        public SparseArray<View> views = new SparseArray<>();
        public SparseArray<View> inflatedViews = new SparseArray<>();
        protected Object tag;

        /**
         * Checks the cache before findViewById; an id that is not found caches null, so the search
         * runs again on the next call. The cast is unchecked, so asking for the wrong view type
         * fails where the result is used.
         */
        public <T extends View> T findView(View view, int id) {
            View v = views.get(id);
            if (v == null) {
                v = view.findViewById(id);
                views.put(id, v);
            }
            return (T) v;
        }

        /**
         * 按布局id缓存在当前item中加载的其它布局
         */
        public View inflateView(Context context, int layoutId, ViewGroup parent) {
            View view = inflatedViews.get(layoutId);
            if (view == null) {
                view = LayoutInflater.from(context).inflate(layoutId, parent, false);
                inflatedViews.put(layoutId, view);
            }
            return view;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }
}
