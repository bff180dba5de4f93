/*
 * Bridges Glide's request callbacks to the listener held by an ImageProvide. It drops the model
 * and target and returns the listener's boolean, which tells Glide whether the event was handled
 * or should still go to the target.
 */
package com.m4399.framework.utils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ProvideRequestListener implements RequestListener<Object, Object> {
    final ImageProvide provide;

    /**
     * Built only when the ImageProvide's requestListener is non-null, which both callbacks rely
     * on.
     */
    ProvideRequestListener(ImageProvide provide) {
        this.provide = provide;
    }

    @Override
    public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
        return provide.requestListener.onException(e);
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return provide.requestListener.onResourceReady(resource, isFromMemoryCache, isFirstResource);
    }
}
