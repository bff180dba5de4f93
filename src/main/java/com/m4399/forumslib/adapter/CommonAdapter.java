/*
 * Base list adapter for rows that need no holder subclass: it passes a single layout id to
 * HolderListAdapter and builds each row's holder through ViewHolder.get, so subclasses only
 * implement convert.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 统一使用{@link ViewHolder}作为ViewHolder的子类实现
 */

public abstract class CommonAdapter<T> extends HolderListAdapter<T, ViewHolder> {

    /**
     * 根据实例化时传入的{@code layoutId}填充布局
     *
     * @param context context
     * @param data    data
     * @param layouId 对应一种样式的itemview的布局id
     */
    public CommonAdapter(Context context, List<T> data, int layouId) {
        super(context, data, layouId);
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        // With one layout id every recycled view already has this layout, so reusing the holder
        // tagged on it stays consistent.
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }
}
