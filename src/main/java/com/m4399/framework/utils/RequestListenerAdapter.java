/*
 * Adapts an optional ImageUtils listener to Glide's RequestListener. onException always returns
 * false, so Glide still goes on to show its error image.
 */
package com.m4399.framework.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

final class RequestListenerAdapter implements RequestListener<Object, Object> {
    final ImageUtils.ImageRequestListener listener;

    RequestListenerAdapter(ImageUtils.ImageRequestListener listener){
        this.listener = listener;
    }

    @Override
    public boolean onException(Exception e, Object model, Target<Object> target, boolean isFirstResource) {
        if (listener != null) {
            listener.onException(e);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target<Object> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // A null result or a recycled Bitmap returns true, which marks the event as handled, so
        // the target never receives an unusable image.
        if (resource == null || (resource instanceof Bitmap && ((Bitmap) resource).isRecycled())) {
            return true;
        }
        // Success is reported only for loads into an ImageView target; other targets get the image
        // without a listener call.
        if (listener != null && target instanceof ImageViewTarget) {
            listener.onResourceReady(resource, isFromMemoryCache, isFirstResource);
        }
        return false;
    }
}
