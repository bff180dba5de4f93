/*
 * Glide target for download-only requests. It receives the downloaded file, decodes it into a
 * Bitmap, and forwards start, success and failure to an optional ImageUtils listener.
 */
package com.m4399.framework.utils;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * FileTarget
 *
 */
final class FileBitmapTarget extends SimpleTarget<File> {

    final ImageUtils.ImageRequestListener listener;

    FileBitmapTarget(ImageUtils.ImageRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onBefore();
        }
    }

    @Override
    public void onResourceReady(File object, GlideAnimation<? super File> glideAnimation) {
        if (listener != null) {
            // The memory-cache and first-resource flags are passed as false because a SimpleTarget
            // callback does not receive them.
            listener.onResourceReady(BitmapFactory.decodeFile(object.getAbsolutePath()), false, false);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (listener != null) {
            listener.onException(e);
        }
    }
}
