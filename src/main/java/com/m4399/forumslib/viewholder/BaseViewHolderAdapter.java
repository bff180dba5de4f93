/*
 * Generic adapter base that pairs items of type T with holders of type H. It adds nothing of its
 * own and passes the context, data list and layout ids unchanged to BaseViewAdapter.
 */
package com.m4399.forumslib.viewholder;

import android.content.Context;

import com.m4399.forumslib.adapter.BaseViewAdapter;
import com.m4399.forumslib.adapter.ViewHolder;

import java.util.List;

/**
 * Adapter whose rows keep their child views in a {@link ViewHolder} stored in the row's tag.
 */
public abstract class BaseViewHolderAdapter<T, H extends ViewHolder> extends BaseViewAdapter<T, H> {

    public BaseViewHolderAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }
}
