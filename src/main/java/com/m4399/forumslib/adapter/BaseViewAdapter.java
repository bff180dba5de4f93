/*
 * Only forwards its constructor arguments to AdapterBase and leaves row building to subclasses.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;

import java.util.List;

/**
 * Adapter that builds each row view from a layout id.
 */
public abstract class BaseViewAdapter<T, H extends ViewHolder> extends AdapterBase<T, H> {

    public BaseViewAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }
}
