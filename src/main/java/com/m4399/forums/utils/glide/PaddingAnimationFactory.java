/*
 * Creates one PaddingAnimation per call by asking the wrapped DrawableCrossFadeFactory for its
 * animation with the same memory-cache and first-resource flags, so the delegate still chooses the
 * cross-fade while padding is added.
 */
package com.m4399.forums.utils.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.GlideAnimationFactory;

/**
 * glide的默认交叉渐变会导致图片变形，此处主要是解决这样的问题
 */
public class PaddingAnimationFactory<T extends Drawable> implements GlideAnimationFactory<T> {
    private final DrawableCrossFadeFactory<T> delegate;

    public PaddingAnimationFactory(DrawableCrossFadeFactory<T> delegate) { this.delegate = delegate; }

    @Override
    public GlideAnimation<T> build(boolean isFromMemoryCache, boolean isFirstResource) {
        return new PaddingAnimation<>(delegate.build(isFromMemoryCache, isFirstResource));
    }
}
