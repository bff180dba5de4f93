/*
 * Loads images into views and targets through Glide with shared settings. loadImage checks its
 * inputs and the context's state, then builds a request whose form depends on whether the URL is a
 * GIF. applyRequest then sets the caching mode and the optional fade-in before binding the request
 * to the ImageView. URLs beginning with "http:" get a fixed referer header through GlideUrl, and
 * downloadOnly always adds it. One lazily created instance holds the header set and the animator
 * that every request reuses.
 */
package com.m4399.framework.manager.glide;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.framework.utils.FilenameUtils;

import java.util.UUID;

/**
 * Glide加载图片
 */
public class GlideManager {

    private static GlideManager instance;
    /**
     * Applied only to URLs starting with "http:"; https URLs do not match that prefix and load
     * without it.
     */
    private Headers headers = new LazyHeaders.Builder().addHeader("referer", "http://www.referer.example").build();
    private ViewPropertyAnimation.Animator fadeInAnimator = new ViewPropertyAnimation.Animator() {

        @Override
        public void animate(View view) {
            // Below API 11 the view shows up without a fade; from 11 on alpha is reset to 0 and
            // then animated to 1 over 1500 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                view.setAlpha(0);
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
                fadeAnim.setDuration(1500);
                fadeAnim.start();
            }
        }
    };

    public static GlideManager getInstance() {
        // Locks on every call, not just the first, so at most one instance is ever created across
        // threads.
        synchronized (GlideManager.class) {
            if (instance == null)
                instance = new GlideManager();
        }
        return instance;
    }

    private GlideManager() {
    }

    private GenericRequestBuilder buildRequest(Context context, String imageUrl, final int resId) {
        GenericRequestBuilder request;

        // GIF detection is left to FilenameUtils.isGif on the URL string.
        if (!FilenameUtils.isGif(imageUrl)) {
            request = buildBitmapRequest(context, imageUrl, resId);
        } else {
            request = buildGifRequest(context, imageUrl, resId);
        }

        return request;
    }

    /**
     * 生成静态图片的Glide请求
     */
    private GenericRequestBuilder buildBitmapRequest(Context context, String imageUrl, final int resId) {
        //如果图片的URL带有“http:”判断有添加Header
        if (imageUrl.startsWith("http:")) {
            return Glide.with(context)
                    .load(new GlideUrl(imageUrl, headers))
                    .asBitmap()
                    .fitCenter()
                    .placeholder(resId);
        } else {
            return Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .fitCenter()
                    .placeholder(resId);
        }
    }

    private GenericRequestBuilder buildGifRequest(Context context, String imageUrl, final int resId) {
        //如果图片的URL带有“http:”判断有添加Header
        if (imageUrl.startsWith("http:")) {
            // No asGif call here; SIZE_ORIGINAL on both axes makes Glide decode at the source size
            // instead of the view size.
            return Glide.with(context)
                    .load(new GlideUrl(imageUrl, headers))
                    .override(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL)
                    .fitCenter()
                    .placeholder(resId);
        } else {
            return Glide.with(context)
                    .load(imageUrl)
                    .override(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL)
                    .fitCenter()
                    .placeholder(resId);
        }
    }

    private void applyRequest(ImageView imageView, GenericRequestBuilder request, final boolean clearDisk, final boolean useCache, final boolean animate) {
        if (request != null) {
            if (useCache) {
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
                // With caching off, a random UUID signature gives each load its own cache key, so
                // no earlier cached result matches and the image is fetched again.
                request.signature(new StringSignature(UUID.randomUUID().toString()));
            }
            if (animate) {
                request.animate(fadeInAnimator);
            }
            // into starts the load, so every setting must be applied before this call.
            request.into(imageView);
        }
    }

    public void loadImage(final Context context, final ImageView imageView, final String imageUrl, final int resId,
                          final boolean clearDisk, final boolean useCache, final boolean animate) {
        // Invalid input returns silently and no placeholder is shown.
        if (context == null || imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // The context check also covers Glide.with, which is only reached for a context that is
        // still usable.
        if (ActivityStateUtil.isDestroy(context)) {
            // Context被回收后无法再使用Glide
            return;
        }
        GenericRequestBuilder request = buildRequest(context, imageUrl, resId);
        applyRequest(imageView, request, clearDisk, useCache, animate);
    }

    public void loadImage(final Context context, final ImageView imageView, final RequestListener listener, final String imageUrl, final int resId,
                          final boolean clearDisk, final boolean useCache, final boolean animate) {
        if (context == null || imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (ActivityStateUtil.isDestroy(context)) {
            // Context被回收后无法再使用Glide
            return;
        }
        GenericRequestBuilder request = buildRequest(context, imageUrl, resId);
        // The listener is set before applyRequest calls into, so it receives this load's result.
        request.listener(listener);
        applyRequest(imageView, request, clearDisk, useCache, animate);
    }

    public void localOnly(final Context context, final BaseTarget target,
                          final String imageUrl) {
        if (context == null || target == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (ActivityStateUtil.isDestroy(context)) {
            return;
        }
        // Unlike loadImage, no placeholder, cache strategy, animation or referer header is
        // applied; GIFs load with asGif at original size.
        if (!FilenameUtils.isGif(imageUrl)) {
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .into(target);
        } else {
            Glide.with(context)
                    .load(imageUrl)
                    .asGif()
                    .override(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL)
                    .into(target);
        }
    }

    public void downloadOnly(final Context context, final BaseTarget target, String imageUrl) {
        if (context == null || target == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (ActivityStateUtil.isDestroy(context)) {
            // Context被回收后无法再使用Glide
            return;
        }
        // Always wraps the URL in GlideUrl with the referer header, whatever its scheme, and
        // delivers the downloaded result to target without binding any view.
        Glide.with(context)
                .load(new GlideUrl(imageUrl, headers))
                .downloadOnly(target);
    }
}
