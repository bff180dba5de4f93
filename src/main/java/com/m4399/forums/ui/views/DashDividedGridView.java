/*
 * Draws dashed divider lines over a HeaderGridView after its children are drawn: a horizontal line
 * under each visible item outside the last numColumns adapter positions, and vertical lines
 * between columns. The column count comes from getNumColumns on API 11 and later, or from the view
 * width divided by the first child's width before that. Column width is measuredWidth, saved in
 * onMeasure, divided by the column count.
 */
package com.m4399.forums.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

public class DashDividedGridView extends HeaderGridView {
    private int measuredWidth;
    private Rect hitRect = new Rect();
    private Paint dividerPaint;
    private int dividerInset;

    public DashDividedGridView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(context.getResources().getColor(R.color.m4399_hui_dddfe1));
        // The stroke width is DensityUtils.dip2px of 0.5.
        int oneDP = DensityUtils.dip2px(context, 0.5f);
        dividerPaint.setStrokeWidth(oneDP);
        // Dashes and gaps alternate between 5 and 2 pixels long, starting 1 pixel into the
        // pattern.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5.0f, 2.0f, 5.0f, 2.0f}, 1);
        dividerPaint.setPathEffect(dashPathEffect);
        // The view is drawn on a software layer that uses this paint.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, dividerPaint);

        // Each horizontal line is shortened by this inset at both ends, and each vertical line
        // starts and stops this far inside its range.
        dividerInset = DensityUtils.dip2px(context, 10f);
    }

    private int getNumColumnsCompat() {
        int numColumns = 0;
        if (Build.VERSION.SDK_INT >= 11) {
            numColumns = getNumColumnsCompat11();
        } else {
            final int columnWidth;
            final int childCount = getChildCount();
            if (childCount > 0 && (columnWidth = getChildAt(0).getMeasuredWidth()) > 0) {
                numColumns = getWidth() / columnWidth;
            }
        }
        // Zero columns, meaning no children yet or a zero-width first child, is reported as -1.
        return numColumns > 0 ? numColumns : -1 /* AUTO_FIT */;
    }

    @TargetApi(11)
    private int getNumColumnsCompat11() {
        return getNumColumns();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int numColumns = getNumColumnsCompat();
        // Example: 720 pixels wide with 3 columns gives 240 per column, so vertical lines sit at x
        // 240 and 480.
        float dividerWidth = 1 * 1.0f * measuredWidth / numColumns;

        //header size
        int headerCount = getHeaderViewCount() * numColumns;

        // Nothing is drawn when only header children are on screen.
        if (getChildCount() == headerCount) {
            return;
        }

        int childHeight = 0;
        View firstChild = getChildAt(headerCount);
        firstChild.getHitRect(hitRect);
        childHeight = hitRect.height();
        //number of rows
        int row = (getLastVisiblePosition() - headerCount) / numColumns + 1;
        int bound_bottom = row * childHeight;
        int itemCount = getAdapter().getCount();
        //horizontal line
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int bound_top = child.getBottom();
            int itemPositionInAdapter = getPositionForView(child);

            // Header positions and the last numColumns adapter positions get no line below them.
            if (itemPositionInAdapter < getAdapter().getCount() - numColumns && itemPositionInAdapter >= headerCount) {
                // A first-column child gets a line across its own column; any other child gets one
                // line from the second column to the right edge.
                if (i % numColumns == 0) {
                    canvas.drawLine(0 + dividerInset, bound_top, dividerWidth - dividerInset, bound_top, dividerPaint);
                } else {
                    canvas.drawLine(dividerWidth + dividerInset, bound_top, dividerWidth * numColumns - dividerInset, bound_top, dividerPaint);
                }
            }
        }
        //on the last item, vertical lines end above the footers
        if (getLastVisiblePosition() == itemCount - 1 && getLastVisiblePosition() > 4) {
            int footViewHeight = 0;
            for (HeaderGridView.FixedViewInfo fixedViewInfo : getmFooterViewInfos()) {
                footViewHeight += fixedViewInfo.view.getMeasuredHeight();
            }
            bound_bottom = getMeasuredHeight() - footViewHeight;
        }
        //vertical lines
        for (int i = 1; i < numColumns; i++) {
            canvas.drawLine(dividerWidth * i, dividerInset, dividerWidth * i, bound_bottom - dividerInset, dividerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec size, not the measured width, is what dispatchDraw divides into columns.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

    }

    public DashDividedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
