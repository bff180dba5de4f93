/*
 * When cropTop is on and a drawable is present, each frame change sets the image matrix to a
 * uniform scale from the top-left corner, just large enough for the image to cover the frame. The
 * image is enlarged only when the frame exceeds it in either dimension, so the top-left part stays
 * and the overflow is cut on the right or bottom.
 */
package com.m4399.forums.ui.widgets.crop;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropTopImageView extends ImageView {

    private boolean cropTop = false;

    public CropTopImageView(Context context) {
        super(context);
    }

    public CropTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CropTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Applied on the next setFrame, that is, at the next layout.
     */
    public void setCropTop(boolean cropTop) {
        this.cropTop = cropTop;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable = getDrawable();

        if(!cropTop || drawable == null) {
            return super.setFrame(l, t, r, b);
        }

        final int containerWidth = r - l;
        final int containerHeight = b - t;
        final float drawableWidth = drawable.getIntrinsicWidth();
        final float drawableHeight = drawable.getIntrinsicHeight();

        float factor = 1.0f;
        if (containerWidth > drawableWidth || containerHeight > drawableHeight) {
            // Example: a 400 by 300 frame and a 200 by 200 drawable give the factors 2 and 1.5, so
            // the image is scaled by 2.
            factor = Math.max(containerWidth / drawableWidth, containerHeight / drawableHeight);
        }
        Matrix m = getImageMatrix();
        m.setScale(factor, factor, 0, 0);
        setImageMatrix(m);
        return super.setFrame(l, t, r, b);
    }
}
