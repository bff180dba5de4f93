/*
 * Draws a flat progress bar as two thick lines through the vertical centre: a full-width track in
 * the background colour, and over it a line from the left edge whose length is progress divided by
 * max of the width. Line thickness is 3 dp, and without size constraints the view measures 200 dp
 * wide and 4 dp high.
 */
package com.m4399.forums.ui.widgets.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.DensityUtils;

public class CommonHorizontalProgressBar extends View {

    private Paint paint;
    /**
     * The default is 100, set in every constructor, so progress reads as a percentage unless
     * setMax changes it.
     */
    private int max;
    private int progress;
    private int progressColor;
    private int backgroundColor;

    public CommonHorizontalProgressBar(Context context) {
        super(context);
        this.paint = new Paint();
        this.max = 100;
        init(context);
    }

    public CommonHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.max = 100;
        init(context);
    }

    public CommonHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.max = 100;
        init(context);
    }

    private void init(Context context) {
        paint.setStrokeWidth(DensityUtils.dip2px(context, 3));
        backgroundColor = context.getResources().getColor(R.color.m4399_bai_fffaffff);
        progressColor = context.getResources().getColor(R.color.m4399_lan_007DBC);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(backgroundColor);
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);

        paint.setColor(progressColor);
        // Multiplying by 1.0f makes the division floating point; example: width 600, progress 30,
        // max 100 gives a line ending at x = 180.
        canvas.drawLine(0, getHeight() / 2, getWidth() * progress * 1.0f / max, getHeight() / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // A width is only invented when the parent gives no limit; AT_MOST uses the offered size
        // in full.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = DensityUtils.dip2px(getContext(), 200);
        }
        // Any height that is not exact becomes 4 dp, enough for the 3 dp stroke.
        if (heightMode != MeasureSpec.EXACTLY) {
            heightSize = DensityUtils.dip2px(getContext(), 4);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Doesn't redraw; the new maximum shows on the next draw, for example after setProgress.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Doesn't redraw either; the colour applies from the next draw.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }
}
