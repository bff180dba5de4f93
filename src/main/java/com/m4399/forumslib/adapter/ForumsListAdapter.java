/*
 * Forwards the context, data list and layout ids to ListDataAdapter without adding any behavior of
 * its own.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * List adapter of the forum pages; the animated adapters and the view-holder adapters both
 * derive from it.
 */
public abstract class ForumsListAdapter<T, H extends ViewHolder> extends ListDataAdapter<T, H> {

    public ForumsListAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }
}
