/*
 * Fades a bitmap in over a placeholder. While animating is true, draw paints the placeholder and
 * then the bitmap, with its alpha rising linearly from 0 to the stored alpha over 200 ms from
 * startTimeMillis. After that the placeholder is dropped and the bitmap draws normally. setAlpha,
 * setColorFilter and bounds changes are applied to the placeholder as well, so both layers stay in
 * step.
 */
package com.m4399.forums.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

/**
 * Fades the bitmap in over a placeholder drawable.
 */
final class PicassoDrawable extends BitmapDrawable {
    Drawable placeholder;
    long startTimeMillis;
    boolean animating;
    int alpha = 0xFF;

    @Override
    public void draw(Canvas canvas) {
        if (!animating) {
            super.draw(canvas);
        } else {
            // For example, 50 ms after the start normalized is 0.25, so with alpha 255 the bitmap
            // draws at 63.
            float normalized = (SystemClock.uptimeMillis() - startTimeMillis) / 200f;
            if (normalized >= 1f) {
                animating = false;
                placeholder = null;
                super.draw(canvas);
            } else {
                if (placeholder != null) {
                    placeholder.draw(canvas);
                }
                int partialAlpha = (int) (alpha * normalized);
                super.setAlpha(partialAlpha);
                super.draw(canvas);
                // Restores the stored alpha so the partial fade value is not left on the drawable
                // between frames.
                super.setAlpha(alpha);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    // Request another frame on old platform versions.
                    invalidateSelf();
                }
            }
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (placeholder != null) {
            placeholder.setBounds(bounds);
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (placeholder != null) {
            placeholder.setAlpha(alpha);
        }
        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (placeholder != null) {
            placeholder.setColorFilter(cf);
        }
        super.setColorFilter(cf);
    }
}
