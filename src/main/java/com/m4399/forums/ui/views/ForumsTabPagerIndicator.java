/*
 * Draws a sliding underline beneath the selected tab and recolors tab text on selection.
 * onPageScrolled records the page position and scroll fraction, then invalidates. dispatchDraw
 * paints the underline over the children, blended between the current and next tab. setCurrentItem
 * gives the selected tab's text the m4399_lan_00a2ff color and every other tab m4399_hei_333333.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forumslib.utils.DensityUtils;
import com.viewpagerindicator.TabPageIndicator;

public class ForumsTabPagerIndicator extends TabPageIndicator implements SkinMarker {

    private Paint paint;

    /**
     * Underline thickness in pixels, derived from 2dp so it scales with screen density.
     */
    private int indicatorHeight;
    private int currentPosition;
    private float positionOffset;

    public ForumsTabPagerIndicator(Context context) {
        super(context);
        initPaint(context);
    }

    public ForumsTabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        indicatorHeight = DensityUtils.dip2px(context, 2.0F);

        int color = context.getResources().getColor(R.color.m4399_lan_00a2ff);
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(10f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        final View currentTab = getTab(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Blends only while the pager is partway toward the next page; at a whole page the line
        // sits exactly under the current tab.
        if (positionOffset > 0f && positionOffset < getTabCount() - 1) {
            View nextTab = getTab(currentPosition + 1);
            if (nextTab == null) {
                return;
            }
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend of edges: with an offset of 0.25, a current left edge of 0 and a next
            // left edge of 200, lineLeft = 0.25*200 + 0.75*0 = 50.
            lineLeft = positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft;
            lineRight = positionOffset * nextTabRight + (1f - positionOffset) * lineRight;
        }
        final int height = getHeight();
        // Drawn after super.dispatchDraw so it sits on top of the tabs, along the bottom
        // indicatorHeight pixels of the view.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        currentPosition = position;
        this.positionOffset = positionOffset;
        // Requests a redraw so the underline follows the finger during a swipe.
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
        Resources res = getContext().getResources();
        int lanColor = res.getColor(R.color.m4399_lan_00a2ff);
        setTabTextColor(item, lanColor);
        int count = getTabCount();
        int heiColor = res.getColor(R.color.m4399_hei_333333);
        // Resets every tab other than the selected one, so no previously selected tab keeps the
        // highlight color.
        for (int i = 0; i < count; i++) {
            if (i != item) {
                setTabTextColor(i, heiColor);
            }
        }

    }
}
