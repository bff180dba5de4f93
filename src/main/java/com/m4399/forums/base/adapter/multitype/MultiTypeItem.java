/*
 * Base for providers over TopicSimpleDataModel rows. It holds the layout-id-to-index map that
 * LayoutIdMerger fills and subclasses read in getItemType, plus a title that subclasses send with
 * click events.
 */
package com.m4399.forums.base.adapter.multitype;

import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.models.topic.TopicSimpleDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象实现
 */
public abstract class MultiTypeItem implements MultiTypeItemProvider<TopicSimpleDataModel, ForumsViewHolder> {

    /**
     * 资源索引映射表
     */
    protected Map<Integer, Integer> layoutIndexMap;
    /**
     * 标题
     */
    private String title;

    /**
     * 指定资源索引
     *
     * @param layoutId 资源文件id
     * @param index    布局在列表中的索引
     */
    public void mapLayoutIndex(int layoutId, int index) {
        // The map is created lazily and stays null until the first mapLayoutIndex call, so a
        // subclass reading it before merging gets a NullPointerException.
        if (layoutIndexMap == null) {
            layoutIndexMap = new HashMap<>();
        }
        // Mapping the same layoutId again overwrites the earlier index.
        layoutIndexMap.put(layoutId, index);
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
