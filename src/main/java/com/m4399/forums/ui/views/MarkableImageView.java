/*
 * Draws a filled red dot over the picture whenever the mark is switched on. The dot's radius is
 * fixed at 4dp when the view is built, and switching the mark redraws only on a real change.
 */
package com.m4399.forums.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.m4399.forumslib.utils.DensityUtils;

/**
 * ImageView that can carry a mark: a small red dot at its top-right corner, shown for example
 * while pictures are attached.
 */
public class MarkableImageView extends ImageView {
    private boolean showMark;
    private Paint markPaint;
    /**
     * Radius in pixels, converted from dp once in initView.
     */
    private int markRadius;

    public MarkableImageView(Context context) {
        super(context);
        initView(context);
    }

    public MarkableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MarkableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.RED);
        markRadius = DensityUtils.dip2px(context, 4);
    }

    public void setShowMark(boolean showMark) {
        // An unchanged value skips invalidate, so repeated calls cost no redraw.
        if (this.showMark != showMark) {
            this.showMark = showMark;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showMark) {
            // Drawn after super so it lies over the picture. The centre is inset by the radius
            // from the padded top-right corner: width 100px, no padding and radius 8px give a
            // centre of (92, 8).
            canvas.drawCircle(getWidth() - getPaddingRight() - markRadius, getPaddingTop() + markRadius, markRadius, markPaint);
        }
    }
}
