/*
 * Glide target that puts a loaded Bitmap or Drawable into its ImageView itself, then notifies an
 * optional ImageUtils listener. It also passes start and failure events on to that listener.
 */
package com.m4399.framework.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

final class ViewLoadTarget extends SimpleTarget<Object> {

    final ImageUtils.ImageRequestListener listener;
    final ImageView view;

    ViewLoadTarget(ImageUtils.ImageRequestListener listener, ImageView view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onBefore();
        }
    }

    @Override
    public void onResourceReady(Object object, GlideAnimation<? super Object> glideAnimation) {

        // A Bitmap is set with setImageBitmap, and anything else is treated as a Drawable. The
        // view is set before the listener runs, so the listener sees the image already shown.
        if (object instanceof Bitmap) {
            view.setImageBitmap((Bitmap) object);
        } else {
            view.setImageDrawable((Drawable) object);
        }

        if (listener != null) {
            // Both flags are passed as false because SimpleTarget does not supply them.
            listener.onResourceReady(object, false, false);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (listener != null) {
            listener.onException(e);
        }
    }
}
