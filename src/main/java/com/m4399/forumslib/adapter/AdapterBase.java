/*
 * Adds nothing to ForumsListAdapter. It only passes the context, data list and layout ids up the
 * hierarchy.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * Base of the adapters whose rows are plain item views.
 */
public abstract class AdapterBase<T, H extends ViewHolder> extends ForumsListAdapter<T, H> {

    public AdapterBase(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }
}
