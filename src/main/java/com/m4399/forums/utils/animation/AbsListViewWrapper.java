/*
 * Adapts an AbsListView to ListViewWrapper by passing each query straight to the wrapped view.
 * Animation code can then read list state without knowing the concrete widget type.
 */
package com.m4399.forums.utils.animation;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * AbsListView（ListView、GridView）的包装
 */
public class AbsListViewWrapper implements ListViewWrapper {

    private final AbsListView absListView;

    public AbsListViewWrapper(AbsListView absListView) {
        this.absListView = absListView;
    }

    @Override
    public AbsListView getListView() {
        return absListView;
    }

    @Override
    public int getFirstVisiblePosition() {
        return absListView.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return absListView.getLastVisiblePosition();
    }

    @Override
    public int getCount() {
        return absListView.getCount();
    }

    @Override
    public int getChildCount() {
        return absListView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return absListView.getChildAt(index);
    }

    @Override
    public int getHeaderViewsCount() {
        // Only ListView has header views. Other AbsListView types, such as GridView, report 0, so
        // callers see no header rows for them.
        if (absListView instanceof ListView) {
            return ((ListView) absListView).getHeaderViewsCount();
        }
        return 0;
    }

    @Override
    public int getPositionForView(View view) {
        // AbsListView reports AdapterView.INVALID_POSITION when the view is not one of its rows.
        return absListView.getPositionForView(view);
    }
}
