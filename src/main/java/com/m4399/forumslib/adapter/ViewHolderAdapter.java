/*
 * Connects BaseViewHolderAdapter's createViewHolder hook to the abstract getViewHolder. Subclasses
 * then decide for each row whether to reuse the holder of convertView or to build one from
 * layoutId.
 */
package com.m4399.forumslib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forumslib.viewholder.BaseViewHolderAdapter;

import java.util.List;

/**
 * View-holder adapter whose subclasses supply the holder of each row through
 * {@link #getViewHolder}: a recycled row gives back its holder, a new row inflates the layout.
 */
public abstract class ViewHolderAdapter<T, H extends ViewHolder> extends BaseViewHolderAdapter<T, H> {

    public ViewHolderAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }

    @Override
    protected H createViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        return getViewHolder(position, convertView, parent, layoutId);
    }

    /**
     * Receives exactly the arguments createViewHolder got, unchanged.
     */
    protected abstract H getViewHolder(int position, View convertView, ViewGroup parent, int layoutId);
}
