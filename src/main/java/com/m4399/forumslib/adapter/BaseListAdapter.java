/*
 * Exposes the list held by HolderListAdapter as dataList.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * Base of the list adapters the list pages hand to their list view: rows are built through a
 * {@link ViewHolder} and bound by {@link #convert}. The data list is kept as given, so changes
 * made to it show after notifyDataSetChanged().
 */
public abstract class BaseListAdapter<T, H extends ViewHolder> extends HolderListAdapter<T, H> {

    protected final List<T> dataList;

    public BaseListAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
        // Read from items only after super(...) returns, so dataList is whatever list the parent
        // stored.
        this.dataList = items;
    }
}
