/*
 * Holds one display row of up to two group models. convert2LineItem leaves the right one null when
 * the count is odd, and either side can be replaced after construction.
 */
package com.m4399.forums.utils.group;

import com.m4399.forums.models.group.GroupSimpleDataModel;

public class LineItem {
    private GroupSimpleDataModel leftItem;
    private GroupSimpleDataModel rightItem;

    public LineItem(GroupSimpleDataModel left, GroupSimpleDataModel right) {
        this.leftItem = left;
        this.rightItem = right;
    }

    public GroupSimpleDataModel getLeftItem() {
        return leftItem;
    }

    public GroupSimpleDataModel getRightItem() {
        return rightItem;
    }

    public void setLeftItem(GroupSimpleDataModel item) {
        this.leftItem = item;
    }

    public void setRightItem(GroupSimpleDataModel item) {
        this.rightItem = item;
    }
}
