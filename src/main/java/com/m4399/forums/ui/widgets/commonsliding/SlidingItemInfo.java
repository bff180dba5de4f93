/*
 * Plain holder pairing an item with its page, row and column indexes.
 */
package com.m4399.forums.ui.widgets.commonsliding;

import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;

public class SlidingItemInfo {
    public PositionAware item;
    public int pageIndex;
    public int rowIndex;
    public int columnIndex;
}
