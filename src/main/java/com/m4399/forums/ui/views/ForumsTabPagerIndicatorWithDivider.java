/*
 * Draws a thin vertical divider between neighbouring tabs on top of the tab indicator drawn by the
 * superclass. The init method sets up the divider paint and inset once. Each draw pass adds the
 * tab widths from the left and draws a line at the right edge of every tab except the last. Every
 * pager scroll callback asks for a redraw.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.m4399.forums.R;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forumslib.utils.DensityUtils;

/**
 * 带分割线的指示器
 */
public class ForumsTabPagerIndicatorWithDivider extends ForumsTabPagerIndicator implements SkinMarker{

    private Paint dividerPaint;
    private int dividerPadding;

    public ForumsTabPagerIndicatorWithDivider(Context context){
        super(context);
        init(context);
    }

    public ForumsTabPagerIndicatorWithDivider(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        Resources resources = context.getResources();
        // Keeps each divider 8dp away from the top and bottom edges of the indicator.
        dividerPadding = DensityUtils.dip2px(context, 8);
        dividerPaint = new Paint();
        dividerPaint.setColor(resources.getColor(R.color.m4399_hui_dddfe1));
        dividerPaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas){
        // The superclass draws the tabs first so the dividers are painted over them.
        super.dispatchDraw(canvas);

        // The divider count comes from the pager adapter, so the adapter must be set before the
        // first draw.
        int tabCount = getViewPager().getAdapter().getCount();
        int height = getHeight();
        int dividerLeft = 0;
        if (tabCount > 1){
            for (int i = 0; i < tabCount - 1; i++){
                // Cumulative tab widths give each divider's x position; with tab widths 120, 100
                // and 120 the two lines fall at x=120 and x=220.
                dividerLeft += getTab(i).getMeasuredWidth();
                canvas.drawLine(dividerLeft, dividerPadding, dividerLeft, height - dividerPadding, dividerPaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2){
        super.onPageScrolled(i, v, i2);
        // Requests a redraw on each scroll step so the dividers are drawn again with the moving
        // indicator.
        invalidate();
    }
}
