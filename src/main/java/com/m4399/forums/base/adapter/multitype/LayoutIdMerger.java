/*
 * Builds one flat array of layout resource ids for a multi-type adapter: the default ids come
 * first, then each provider's ids in list order. While appending, it tells each provider the index
 * its layout will take, so that provider's getItemType can later return that index as the view
 * type.
 */
package com.m4399.forums.base.adapter.multitype;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局文件ID合并器，将各个Item Provider对应的layout合并到一起
 */
public class LayoutIdMerger {

    /**
     * 将各个Item Provider对应的layout合并到一起，并为每个Provider记录其layout在合并后列表中的索引
     *
     * @param providers       Item Provider
     * @param defaultLayoutId 默认layout ID
     */
    public static int[] mergeLayoutIds(List<MultiTypeItem> providers, int... defaultLayoutId) {
        List<Integer> layoutIds = new ArrayList<>();
        for (int id : defaultLayoutId) layoutIds.add(id);
        for (MultiTypeItem provider : providers) {
            int[] itemLayoutIds = provider.getLayoutIds();
            for (int layoutId : itemLayoutIds) {
                // The index is read before the add, so it equals the layout's final position; with
                // two default ids and a provider returning {A, B}, A maps to 2 and B to 3.
                provider.mapLayoutIndex(layoutId, layoutIds.size());
                layoutIds.add(layoutId);
            }
        }
        int[] layoutIdsArray = new int[layoutIds.size()];
        for (int i = 0; i < layoutIds.size(); i++) {
            layoutIdsArray[i] = layoutIds.get(i);
        }
        return layoutIdsArray;
    }
}
