/*
 * Image span that centres its drawable vertically on the line's text. getDrawable prefers a bitmap
 * drawable given later through setDrawable, and getSize measures through a weakly held cache, so
 * setDrawable refreshes both. getSize reserves the full drawable height above the baseline, and
 * draw positions it using the paint's font metrics.
 */
package com.m4399.forums.utils.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan implements Cloneable {

    /**
     * Set only by setDrawable; while it is null, getDrawable falls back to the ImageSpan's own
     * drawable.
     */
    private Drawable drawable;

    private WeakReference<Drawable> drawableRef;

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = drawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Null when the reference was never set or its drawable was collected; it is then fetched
        // again and re-cached.
        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    public CenteredImageSpan(Drawable b, int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, Bitmap b, int verticalAlignment, TextView t) {
        super(context, b, verticalAlignment);
    }

    public CenteredImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    /**
     * Implementation of Cloneable interface
     */
    @Override
    public CenteredImageSpan clone() {
        try {
            // super.clone copies fields, so the copy shares drawable and drawableRef with this
            // span.
            return (CenteredImageSpan) super.clone();
        } catch (CloneNotSupportedException ignored) {
            return new CenteredImageSpan(drawable, mVerticalAlignment);
        }
    }

    /**
     * Text centre is the midpoint of baseline+descent and baseline+ascent, and adding half the
     * drawable height gives its bottom edge, capped at bottom. With y 100, ascent -40, descent 10
     * and a 30-high drawable: (110+60)/2+15 = 100.
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, Paint paint) {
        // get the drawable to draw
        Drawable b = getDrawable();

        // calculate font metrics
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // center the drawable on the text, but not below the line bottom
        int shiftY = ((y + fm.descent + y + fm.ascent) / 2
                + b.getBounds().height() / 2) > bottom ? bottom : ((y + fm.descent + y
                + fm.ascent) / 2 + b.getBounds().height() / 2);
        // baseline equals bottom: center between top and bottom instead
        if (y == bottom) {
            shiftY = ((bottom + top) / 2 + b.getBounds().height() / 2);
        }
        // Turns the bottom edge into a top offset: 100 - 30 = 70, so the image spans 70 to 100
        // around the centre 85.
        shiftY -= b.getBounds().bottom;

        // apply transformations and draw the image
        canvas.save();
        canvas.translate(x, shiftY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            return super.getDrawable();
        }
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // Makes the line's ascent the drawable height with nothing below the baseline. With a null
        // fm, only the width bounds.right is reported.
        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        return rect.right;
    }

    public void setDrawable(Context context, Bitmap bitmap) {
        drawable = context != null ? new BitmapDrawable(context.getResources(), bitmap)
                : new BitmapDrawable(bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0) {
            width = 0;
        }
        if (height <= 0) {
            height = 0;
        }
        // Bounds take the bitmap size from 0,0, and getSize and draw use them for the width and
        // the vertical offset.
        drawable.setBounds(0, 0, width, height);
        // Replaces the cache so getSize sees this drawable rather than an older one that is still
        // reachable.
        drawableRef = new WeakReference<Drawable>(drawable);
    }
}
