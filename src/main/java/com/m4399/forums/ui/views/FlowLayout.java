/*
 * Lays children out left to right and wraps to a new row when the next child, margins included,
 * would pass the width inside the horizontal padding. onMeasure measures each child and sums the
 * row heights to size the layout. onLayout groups the children into rows again, filling rows,
 * rowHeights and rowOffsets, then places each row. Layout gravity positions rows horizontally and
 * the whole block vertically, while each child's FlowLayoutParams gravity positions that child
 * inside its row. Gravity comes from the first FlowLayout attribute or from setGravity, which
 * fills in a missing horizontal or vertical part.
 */
package com.m4399.forums.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.forums.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动换行
 */

@TargetApi(14)
public class FlowLayout extends ViewGroup {

    /**
     * 子视图的布局参数，带有 gravity 属性
     */
    public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * -1 means no gravity was given; otherwise it is read from the first FlowLayout_Layout
         * attribute.
         */
        public int gravity = -1;


        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }

        public FlowLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);


            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }
    }
    /**
     * Defaults to start and top, using START on API 14 and later and LEFT before that.
     */
    private int gravity = (isIcsOrLater() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;
    /**
     * Parallel lists rebuilt on each onLayout, holding the children in each row, the row's tallest
     * height with margins, and the row's left edge.
     */
    private final List<List<View>> rows = new ArrayList<List<View>>();
    private final List<Integer> rowHeights = new ArrayList<Integer>();
    private final List<Integer> rowOffsets = new ArrayList<Integer>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);

        try {
            int indexedGravity = a.getInt(0, -1);
            // Only positive values are applied, so 0 or a missing attribute keeps the default
            // gravity.
            if (indexedGravity > 0) {
                setGravity(indexedGravity);
            }
        } finally {
            a.recycle();
        }
    }

    private static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions, which makes onLayout
        // remeasure them to their row height.
        return new FlowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new FlowLayoutParams(params);
    }

    @Override
    public FlowLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }
    
    public int getGravity() {
        return gravity;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cleared so the lists hold only this pass's rows.
        rows.clear();
        rowHeights.clear();
        rowOffsets.clear();

        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Full height, padding included, used only for vertical gravity.
        final int height = getHeight();

        // Accumulates paddingTop plus every row height, giving the content bottom used for
        // vertical gravity.
        int linePadding = getPaddingTop();

        List<View> row = new ArrayList<View>();
        float childXOffsetMultiplier = 0f;
        // The mask drops the relative-direction bit, so START counts as LEFT and END as RIGHT; any
        // other value leaves the multiplier at 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                childXOffsetMultiplier = 0f;
                break;
            case Gravity.CENTER_HORIZONTAL:
                childXOffsetMultiplier = .5f;
                break;
            case Gravity.RIGHT:
                childXOffsetMultiplier = 1f;
                break;
        }

        int rowWidth = 0;
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) continue;

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            final int childMeasuredWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int childMeasuredHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            final int childAndMarginHeight = childMeasuredHeight;
            final int childAndMarginWidth = childMeasuredWidth;

            // A first child wider than the whole width still triggers this with rowWidth 0, so an
            // empty row of height 0 is recorded before it.
            if (rowWidth + childAndMarginWidth > width) {
                rowHeights.add(rowHeight);
                rows.add(row);
                // The free space is multiplied by the gravity factor: a 380-pixel row in 500
                // pixels adds 0, 60 or 120 to paddingLeft for left, center or right.
                rowOffsets.add((int)((width - rowWidth) * childXOffsetMultiplier) + getPaddingLeft());
                linePadding += rowHeight;

                row = new ArrayList<View>();
                rowWidth = 0;
                rowHeight = 0;
            }

            rowWidth += childAndMarginWidth;
            rowHeight = Math.max(rowHeight, childAndMarginHeight);

            row.add(child);
        }

        // The open row is never closed inside the loop, so it is recorded here; if every child is
        // GONE, a single empty row is recorded.
        rowHeights.add(rowHeight);
        rows.add(row);
        rowOffsets.add((int)((width - rowWidth) * childXOffsetMultiplier) + getPaddingLeft());

        linePadding += rowHeight;

        int extraVerticalSpace = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                extraVerticalSpace = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                // Example: height 400, top padding 10 and rows of 100 and 80 give linePadding 190,
                // so centering shifts the rows down by 105 and bottom gravity by 210.
                extraVerticalSpace = (height - linePadding) / 2;
                break;
            case Gravity.BOTTOM:
                extraVerticalSpace = height - linePadding;
                break;
        }


        final int rowCount = rows.size();
        int childTop = getPaddingTop();

        for (int i = 0; i < rowCount; i++) {
            final int rowHeightActual = rowHeights.get(i);
            
            row = rows.get(i);
            int xOffset = rowOffsets.get(i);

            final int viewCount = row.size();

            for (int j = 0; j < viewCount; j++) {
                View child = row.get(j);

                if (child.getVisibility() == GONE) continue;

                final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

                // Children that match the parent's height are remeasured to fill their row's
                // height inside their vertical margins.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    int oHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        rowHeightActual - lp.topMargin - lp.bottomMargin,
                        MeasureSpec.EXACTLY);

                    int oWidthMeasureSpec;
                    if (lp.width == LayoutParams.MATCH_PARENT) {
                        // rowWidth here still holds the width of the last row computed above, for
                        // every row.
                        final int widthLimit = rowWidth;
                        oWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthLimit, MeasureSpec.EXACTLY);
                    }
                    else {
                        if (lp.width < 0) {
                            final int widthLimit = rowWidth;
                            oWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthLimit, MeasureSpec.AT_MOST);
                        }
                        else {
                            oWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                        }
                    }
                    child.measure(oWidthMeasureSpec, oHeightMeasureSpec);
                }

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                int childVerticalPadding = 0;

                // lp.gravity is compared whole in the switch, so the default -1 or a combined
                // value such as CENTER_VERTICAL | LEFT matches no case and leaves the child at the
                // top of its row.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.TOP:
                            childVerticalPadding = 0;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            // Centers the child in the space the row height leaves after the
                            // child's height and vertical margins.
                            childVerticalPadding = (rowHeightActual - childHeight - lp.topMargin- lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            childVerticalPadding = rowHeightActual - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                    }
                }

                final int childLeftOffset = lp.leftMargin;
                final int childTopOffset = lp.topMargin;

                // The left edge is the row offset plus the left margin; the top adds the row top,
                // top margin, in-row gravity offset and the block shift from vertical gravity.
                child.layout (
                    xOffset + childLeftOffset,
                    childTop + childTopOffset + childVerticalPadding + extraVerticalSpace,
                    xOffset + childWidth + childLeftOffset,
                    childTop + childHeight + childTopOffset + childVerticalPadding + extraVerticalSpace
                );

                // The next child starts after this one's width and both margins.
                xOffset += childWidth + lp.leftMargin + lp.rightMargin;
            }

            childTop += rowHeightActual;

        }
    }
    
    /**
     * Measures every non-GONE child, breaking rows the same way onLayout does, and reports the
     * widest row and the summed row heights plus padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base class measures first, and setMeasuredDimension below replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width excludes horizontal padding, while height is the full spec size.
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int rowWidth = 0;
        int rowHeight = 0;

        int totalHeight = getPaddingTop() + getPaddingBottom();
        int maxRowWidth = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // 最后一个子视图
            final boolean lastChild = (i == childCount - 1);

            // A GONE last child still has to close the open row so that row's height is counted.
            if (child.getVisibility() == GONE) {
                if (lastChild) {
                    maxRowWidth = Math.max(maxRowWidth, rowWidth);
                    totalHeight += rowHeight;
                }
                continue;
            }

            int previousRowWidth = rowWidth;

            // This first measure leaves out the rowWidth and totalHeight already used; the measure
            // below replaces its result with specs based on the child's own params.
            measureChildWithMargins(
                child,
                widthMeasureSpec,
                rowWidth,
                heightMeasureSpec,
                totalHeight
            );

            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            int childWidthMode = MeasureSpec.AT_MOST;
            int childWidthSize = widthSize;
            int childHeightMode = MeasureSpec.AT_MOST;
            int childHeightSize = heightSize;

            // MATCH_PARENT takes the whole inner width minus margins; WRAP_CONTENT may use up to
            // the inner width with margins not subtracted; a fixed size is used exactly.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMode = MeasureSpec.EXACTLY;
                childWidthSize = widthSize - (lp.leftMargin + lp.rightMargin);
            }
            else if (lp.width < 0) {
                childWidthMode = MeasureSpec.AT_MOST;
                childWidthSize = widthSize;
            }
            else {
                childWidthMode = MeasureSpec.EXACTLY;
                childWidthSize = lp.width;
            }
            
            if (lp.height >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
                childHeightSize = lp.height;
            }
            else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightMode = MeasureSpec.UNSPECIFIED;
                childHeightSize = 0;
            }
            else {
            	childHeightMode = MeasureSpec.AT_MOST;
            	childHeightSize = heightSize;
            }

            child.measure(
                MeasureSpec.makeMeasureSpec(childWidthSize, childWidthMode),
                MeasureSpec.makeMeasureSpec(childHeightSize, childHeightMode)
            );

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;

            rowWidth += childWidth;

            // Example with an inner width of 300 and children 120, 120 and 100 wide: the third
            // brings the row to 340, so the first row closes at 240 and a new row starts at 100;
            // the last child then keeps the max, 240.
            if (rowWidth > widthSize) {
                maxRowWidth = Math.max(maxRowWidth, previousRowWidth);
                totalHeight += rowHeight;
                rowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                rowWidth = childWidth;
            }
            else {
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }

            // The last child closes the open row, whether or not it wrapped.
            if (lastChild) {
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
                totalHeight += rowHeight;
            }
        }

        maxRowWidth += getPaddingLeft() + getPaddingRight();

        // Only an EXACTLY spec overrides the content size; in AT_MOST and UNSPECIFIED modes the
        // content size is reported as computed.
        setMeasuredDimension(
            widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxRowWidth,
            heightMode == MeasureSpec.EXACTLY ? heightSize : totalHeight
        );
    }

    /**
     * Fills a missing horizontal part with START (LEFT before API 14) and a missing vertical part
     * with TOP, then requests layout; a value equal to the current one does nothing.
     */
    @TargetApi(14)
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // RELATIVE_HORIZONTAL_GRAVITY_MASK includes the relative-direction bit, so START or
            // END alone counts as a horizontal part.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= isIcsOrLater() ? Gravity.START : Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }
}
