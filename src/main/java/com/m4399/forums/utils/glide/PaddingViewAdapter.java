/*
 * Passes every call to a wrapped Glide view adapter, except that the drawable currently shown is
 * returned inset to the new image's size, and on Android M and later a TransitionDrawable is set
 * to stack its layers.
 */
package com.m4399.forums.utils.glide;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * glide的默认交叉渐变会导致图片变形，此处主要是解决这样的问题
 */
public class PaddingViewAdapter implements GlideAnimation.ViewAdapter {
    private final GlideAnimation.ViewAdapter delegate;
    private final int width;
    private final int height;

    public PaddingViewAdapter(GlideAnimation.ViewAdapter delegate, int width, int height) {
        this.delegate = delegate;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getCurrentDrawable() {
        Drawable current = delegate.getCurrentDrawable();
        int horizontalPadding = 0;
        int verticalPadding = 0;
        if (current != null) {
            // For example, a new image of 200x100 and an old drawable of 100x100 give 50 on the
            // left and right and 0 at the top and bottom; an old drawable larger than the new
            // image gives 0.
            horizontalPadding = Math.max(0, width - current.getIntrinsicWidth()) / 2;
            verticalPadding = Math.max(0, height - current.getIntrinsicHeight()) / 2;
            if (horizontalPadding > 0 || verticalPadding > 0) {
                current = new InsetDrawable(current, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            }
        }

        return current;
    }

    @Override
    public View getView() {
        return delegate.getView();
    }

    @Override
    public void setDrawable(final Drawable drawable) {
        // Stack mode stops the second layer from being inset by the first layer's padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && drawable instanceof TransitionDrawable) {
            ((TransitionDrawable) drawable).setPaddingMode(TransitionDrawable.PADDING_MODE_STACK);
        }
        delegate.setDrawable(drawable);
    }
}
