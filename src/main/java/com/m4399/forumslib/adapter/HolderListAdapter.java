/*
 * Adapts a list of items to ListView rows through holder objects. For each row getView picks a
 * layout by view type, asks the subclass's createViewHolder for a holder, calls the holder's
 * bindData and then the subclass's convert, and returns the holder's root view. Every data-change
 * notification goes through refresh, which subclasses can override.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存viewHolder的adapter
 */
public abstract class HolderListAdapter<T, H extends ViewHolder> extends BaseAdapter {
    /**
     * The caller's list is kept rather than copied, so changes to it appear after a notification;
     * a null list becomes an empty ArrayList.
     */
    protected final List<T> items;
    protected final Context context;
    /**
     * Indexed by getItemViewType, so at least one id is required: the default view type 0 reads
     * layoutIds[0].
     */
    protected final int[] layoutIds;

    public HolderListAdapter(Context context, List<T> items, int... layoutId) {
        this.items = items == null ? new ArrayList<T>() : items;
        this.context = context;
        this.layoutIds = layoutId;
    }

    public void refresh(boolean onlyVisibleItemsAdded) {
        // Must call the super method, because this class's notifyDataSetChanged calls refresh and
        // calling it here would recurse without end.
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        // Positions at or past the end give null instead of throwing; a negative index still
        // reaches the list.
        if (i >= items.size()) {
            return null;
        }

        return items.get(i);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H holder = createViewHolder(position, convertView, parent, layoutIds[
                getItemViewType(position)
                ]);
        T item = getItem(position);
        // bindData runs before convert, so convert sees anything the holder set while binding.
        holder.bindData(item);
        convert(holder, item);
        return holder.getConvertView();
    }



    protected abstract H createViewHolder(int position, View convertView, ViewGroup parent, int layoutId);

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows past the end of the list report as disabled.
        return position < items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        refresh(false);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped instead of being passed to BaseAdapter.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    protected abstract void convert(H holder, T item);

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

}
