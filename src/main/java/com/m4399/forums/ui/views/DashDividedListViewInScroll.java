/*
 * List variant with its vertical scrollbar hidden. It measures with a very large AT_MOST height,
 * Integer.MAX_VALUE >> 2 to stay within the MeasureSpec size bits, so the list takes the height of
 * all its rows instead of the parent's limit.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class DashDividedListViewInScroll extends DashDividedListView {
    public DashDividedListViewInScroll(Context context) {
        super(context);
        setVerticalScrollBarEnabled(false);
    }

    public DashDividedListViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
