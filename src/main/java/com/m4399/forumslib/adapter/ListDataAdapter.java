/*
 * Only passes its constructor arguments on to BaseListAdapter and adds no members.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * List adapter over a list of data items.
 */
public abstract class ListDataAdapter<T, H extends ViewHolder> extends BaseListAdapter<T, H> {

    public ListDataAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }
}
