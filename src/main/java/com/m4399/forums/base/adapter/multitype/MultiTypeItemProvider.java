package com.m4399.forums.base.adapter.multitype;

import android.content.Context;

import com.m4399.forumslib.adapter.ViewHolder;

/**
 * 单个类型列表项
 */
public interface MultiTypeItemProvider<T, H extends ViewHolder> {

    /**
     * 获取布局文件id列表
     *
     * @return 布局文件资源id
     */
    int[] getLayoutIds();

    /**
     * 获取列表项类型
     *
     * @param item 数据源
     * @return 若返回-1，表示不能处理该数据源，否则返回其相应的类型
     */
    int getItemType(T item);

    /**
     * 绑定列表项
     *
     * @param holder  列表项
     * @param item    数据源
     * @param context 上下文
     * @return 该列表项是否是由该Provider处理
     */
    boolean bindItem(H holder, T item, Context context);

}
