/*
 * Draws a thin solid line under each visible list item after the children are drawn. Each line
 * spans the child's left to right edge, half a divider height below its bottom. Header rows get no
 * line, and setDrawLastLine(false) drops the line under the final adapter position.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

public class DashDividedListView extends ListView {
    private Paint dividerPaint;
    private boolean drawLastLine = true;

    public DashDividedListView(Context context) {
        super(context);
        initDivider(context);
    }

    public DashDividedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDivider(context);
    }

    private void initDivider(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(context.getResources().getColor(R.color.m4399_hui_dddfe1));
        int oneDP = DensityUtils.dip2px(context, 0.5f);
        dividerPaint.setStrokeWidth(oneDP);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn when only headers are visible.
        if (getChildCount() == getHeaderViewsCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Half the divider height places the line in the middle of the gap the list leaves
            // between items.
            int bound_top = child.getBottom() + getDividerHeight() / 2;
            int itemPositionInAdapter = getPositionForView(child);
            if (itemPositionInAdapter < getAdapter().getCount()
                    && itemPositionInAdapter >= getHeaderViewsCount()) {
                // The last adapter position gets a line only while drawLastLine is true, which is
                // the default.
                if (itemPositionInAdapter != getAdapter().getCount() - 1 || drawLastLine) {
                    canvas.drawLine(child.getLeft(), bound_top, child.getRight(), bound_top, dividerPaint);
                }
            }
        }
    }

    public void setDrawLastLine(boolean drawLastLine) {
        this.drawLastLine = drawLastLine;
    }
}
