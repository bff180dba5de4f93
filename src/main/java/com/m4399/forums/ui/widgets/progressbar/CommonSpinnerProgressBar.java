package com.m4399.forums.ui.widgets.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.BitmapUtils;

/**
 * Draws one bitmap, decoded once from a drawable resource, rotated about its own centre. Each draw
 * while the view is VISIBLE advances the angle by rotationStep degrees and requests another draw,
 * so the icon spins one step per frame. The view always measures to the bitmap's size.
 */
public class CommonSpinnerProgressBar extends View {

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private Paint paint;

    private int rotationAngle = 0;
    private int rotationStep = 8;

    public CommonSpinnerProgressBar(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init();
    }

    public CommonSpinnerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init();
    }

    public CommonSpinnerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        init();
    }

    private void init() {
        bitmap = BitmapUtils.decodeStreamABitmap(getContext(), R.drawable.m4399_ic_launcher);
        // Integer division, so for odd sizes the pivot is rounded down by half a pixel.
        centerX = bitmap.getWidth() / 2;
        centerY = bitmap.getHeight() / 2;

        // The view size depends on the bitmap, so layout is requested once it is loaded.
        requestLayout();
    }

    private void drawSpinner(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationAngle, centerX, centerY);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        // The self-invalidation loop continues only while the view is VISIBLE; otherwise drawing
        // stops at the current angle.
        if (getVisibility() == VISIBLE) {
            rotationAngle += rotationStep;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSpinner(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always uses the bitmap's pixel size.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }
}
