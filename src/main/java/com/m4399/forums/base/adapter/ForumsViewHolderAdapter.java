/*
 * Ties the generic view-holder adapter to ForumsViewHolder: getViewHolder passes each position's
 * convertView to ForumsViewHolder.obtain, which reuses the holder tagged on a recycled view or
 * builds one for layoutId.
 */
package com.m4399.forums.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forumslib.adapter.ViewHolderAdapter;

import java.util.List;

public abstract class ForumsViewHolderAdapter<T> extends ViewHolderAdapter<T, ForumsViewHolder> {

    public ForumsViewHolderAdapter(Context context, List<T> datas, int... layoutIdArray) {
        super(context, datas, layoutIdArray);
    }

    @Override
    protected ForumsViewHolder getViewHolder(int position, View convertView, ViewGroup parent, int layoutId) {
        return ForumsViewHolder.obtain(context, convertView, parent, layoutId,position);
    }
}
