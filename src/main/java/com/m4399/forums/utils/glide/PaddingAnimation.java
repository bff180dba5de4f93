/*
 * Wraps a Glide animation so that, when it runs, its view adapter is a PaddingViewAdapter built
 * from the incoming drawable's intrinsic width and height, which insets the drawable being
 * replaced to that size.
 */
package com.m4399.forums.utils.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * glide的默认交叉渐变会导致图片变形，此处主要是解决这样的问题
 */
public class PaddingAnimation<T extends Drawable> implements GlideAnimation<T> {
    private final GlideAnimation<? super T> delegate;

    public PaddingAnimation(GlideAnimation<? super T> delegate) { this.delegate = delegate; }

    @Override
    public boolean animate(T current, ViewAdapter adapter) {
        int width = current.getIntrinsicWidth();
        int height = current.getIntrinsicHeight();
        return delegate.animate(current, new PaddingViewAdapter(adapter, width, height));
    }
}
