/*
 * Grid variant that measures with a very large AT_MOST height, Integer.MAX_VALUE >> 2 so it still
 * fits in a MeasureSpec, letting the grid take its content height instead of the parent's limit.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.util.AttributeSet;

public class DashDividedGridViewInScroll extends DashDividedGridView {
    public DashDividedGridViewInScroll(Context context) {
        super(context);
    }

    public DashDividedGridViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
