/*
 * Read-only access to a list widget's layout state: the visible range, item and child counts, the
 * header count, and child lookup by index or position.
 */
package com.m4399.forums.utils.animation;

import android.view.View;
import android.view.ViewGroup;

/**
 * 列表控件的包装，动画只通过它读取列表状态
 */
public interface ListViewWrapper {

    ViewGroup getListView();

    int getFirstVisiblePosition();

    int getLastVisiblePosition();

    int getCount();

    int getChildCount();

    View getChildAt(int index);

    int getHeaderViewsCount();

    int getPositionForView(View view);
}
