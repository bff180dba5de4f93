/*
 * Adapter that lets a list of providers claim list items, falling back to the base adapter's view
 * type and to convertDefault when none does. The view type comes from the first provider whose
 * getItemType is not -1, and binding goes to the first provider whose bindItem returns true. These
 * are two separate loops over the same list, so the provider that picks the type is not
 * necessarily the one that binds. List order sets precedence in both loops.
 */
package com.m4399.forums.base.adapter.multitype;

import android.content.Context;

import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ScaleAnimationAdapter;

import java.util.List;

/**
 * 支持多种类型数据的Adapter，通过{@link MultiTypeItemProvider}声明对每种数据类型的处理方式
 */
public abstract class MultiTypeAdapter<T> extends ScaleAnimationAdapter<T> {

    /**
     * Stays null when the three-argument constructor is used, and then every item takes the base
     * adapter's type and convertDefault.
     */
    private List<? extends MultiTypeItemProvider> providers;

    public MultiTypeAdapter(Context context, List<T> dataList, int... layoutIds) {
        super(context, dataList, layoutIds);
    }

    public MultiTypeAdapter(Context context, List<T> dataList, List<? extends MultiTypeItemProvider> providers, int... layoutIds) {
        this(context, dataList, layoutIds);
        this.providers = providers;
    }

    @Override
    public int getItemViewType(int position) {
        if (providers != null && !providers.isEmpty()) {
            for (MultiTypeItemProvider provider : providers) {
                int itemType = provider.getItemType(dataList.get(position));
                // -1 means this provider declines the item, so the next one is asked; if all
                // decline, the base adapter decides.
                if (itemType == -1) {
                    continue;
                }
                return itemType;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * 默认转换实现
     *
     * @param convertView ViewHolder
     * @param item        数据项
     */
    protected abstract void convertDefault(ForumsViewHolder convertView, T item);

    @Override
    protected void convert(ForumsViewHolder convertView, T item) {
        if (providers != null && !providers.isEmpty()) {
            for (MultiTypeItemProvider provider : providers) {
                // A false result passes the item to the next provider; the first true ends
                // binding, so convertDefault runs only when every provider refuses.
                if (provider.bindItem(convertView, item, context)) {
                    return;
                }
            }
        }
        convertDefault(convertView, item);
    }
}
