/*
 * Fluent builder for one image load. Each setter stores an option and returns the same instance,
 * and an into call turns the options into a Glide request through buildRequest. buildRequest
 * returns null when there is no url or file, when the context is destroyed, or when the network
 * setting blocks an http url. into(ImageView) then shows the error or placeholder image instead,
 * while the other into forms do nothing. The optional requestListener is read by
 * ProvideRequestListener, which forwards Glide's callbacks to it.
 */
package com.m4399.framework.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;

import java.io.File;
import java.util.UUID;

/**
 * 图片加载类
 * 
 */
public class ImageProvide {
    private Context context = null;
    private String url;
    private File file;

    private int placeholderResId;
    private Drawable placeholderDrawable;
    private int errorResId;
    private int rotateDegrees;

    /**
     * Defaults: disk and memory caching on, the Wi-Fi gate on, no fade, and a static image rather
     * than a GIF.
     */
    private boolean diskCacheable = true;
    private boolean memoryCacheable = true;
    private boolean wifiLoadOnly = true;
    private boolean animate = false;
    private boolean asGif = false;

    /**
     * Zero, the default, or a negative value means no thumbnail request.
     */
    private float thumbnailMultiplier;
    // -1：默认，1：centerCrop，2：fitCenter
    private int scaleType = -1;

    /**
     * Both must be non-zero for the size to be applied; otherwise Glide sizes the image from the
     * target.
     */
    private int overrideWidth, overrideHeight;

    /**
     * Package-private so ProvideRequestListener can call it.
     */
    ImageRequestListener requestListener;

    private ImageProvide(Context context) {
        this.context = context;
    }

    public static ImageProvide with(Context context) {
        return new ImageProvide(context);
    }

    public ImageProvide load(String url) {
        this.url = url;
        return this;
    }

    /**
     * When a non-empty url is also set, buildRequest loads the url and ignores this file.
     */
    public ImageProvide load(File file) {
        this.file = file;

        return this;
    }

    public ImageProvide asBitmap() {
        asGif = false;
        return this;
    }

    public ImageProvide asGif() {
        asGif = true;
        return this;
    }

    public ImageProvide placeholder(int resourceId) {
        placeholderResId = resourceId;
        return this;
    }

    public ImageProvide placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        return this;
    }

    public ImageProvide error(int resourceId) {
        errorResId = resourceId;
        return this;
    }

    public ImageProvide diskCacheable(boolean diskCacheable) {
        this.diskCacheable = diskCacheable;
        return this;
    }

    public ImageProvide memoryCacheable(boolean memoryCacheable) {
        this.memoryCacheable = memoryCacheable;
        return this;
    }

    public ImageProvide animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public ImageProvide override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;

        return this;
    }

    public ImageProvide rotateTrans(int degrees) {
        rotateDegrees = degrees;
        return this;
    }

    public ImageProvide listener(ImageRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public ImageProvide fitCenter() {
        scaleType = 2;
        return this;
    }

    public ImageProvide centerCrop() {
        scaleType = 1;
        return this;
    }

    public ImageProvide wifiLoad(boolean wifiLoadOnly) {
        this.wifiLoadOnly = wifiLoadOnly;
        return this;
    }

    public ImageProvide thumbnail(float multiplier) {
        this.thumbnailMultiplier = multiplier;
        return this;
    }

    /**
     * Does nothing for a null view. When no request is built, the fallback order is the error
     * resource, then the placeholder resource, then the placeholder drawable. With none of these
     * set, the view keeps its current image.
     */
    public ImageProvide into(ImageView imageView) {
        if (imageView != null) {
            GenericRequestBuilder requestBuilder = buildRequest();
            if (requestBuilder == null) {
                if (errorResId > 0) {
                    imageView.setImageResource(errorResId);
                } else if (this.placeholderResId > 0) {
                    imageView.setImageResource(placeholderResId);
                } else if (this.placeholderDrawable != null) {
                    imageView.setImageDrawable(placeholderDrawable);
                }
            } else {
                requestBuilder.into(imageView);
            }
        }
        return this;
    }

    public ImageProvide into(Target target) {
        GenericRequestBuilder requestBuilder = buildRequest();
        if (requestBuilder != null) {
            requestBuilder.into(target);
        }
        return this;
    }

    /**
     * Loads without a view at the given size. A zero or negative dimension skips the load
     * entirely.
     */
    public ImageProvide into(int width, int height) {
        if (width > 0 && height > 0) {
            GenericRequestBuilder requestBuilder = buildRequest();
            if (requestBuilder != null) {
                requestBuilder.into(width, height);
            }
        }
        return this;
    }

    private GenericRequestBuilder buildRequest() {
        GenericRequestBuilder builder = null;
        // No request is built without a source, or once the context counts as destroyed.
        if ((!TextUtils.isEmpty(url) || file != null) && !ActivityStateUtil.isDestroy(context)) {

            // Only http: urls are gated, not https: urls or local paths. When the network type is
            // not 999 and IS_WIFI_LOAD_IMAGE is true, null is returned before any listener
            // callback fires.
            if (wifiLoadOnly && !TextUtils.isEmpty(url) && url.startsWith("http:")) {
                boolean isWifiLoadImageAllowed = (boolean) Config.getValue(SysConfigKey.IS_WIFI_LOAD_IMAGE);
                boolean isWifi = (NetworkStatusManager.getCurrentNetwork().getNetworkType() == 999);
                if (!isWifi && isWifiLoadImageAllowed) {
                    return null;
                }
            }

            DrawableTypeRequest request;
            if (!TextUtils.isEmpty(url)) {
                // http: urls get a fixed referer header through a GlideUrl; other strings go to
                // Glide unchanged.
                if (url.startsWith("http:")) {
                    GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("referer", "http://www.portal.example").build());
                    request = Glide.with(context)
                                    .load(glideUrl);
                } else {
                    request = Glide.with(context)
                                    .load(url);
                }
            } else {
                request = Glide.with(context)
                                .load(file);
            }

            if (asGif) {
                builder = buildGifRequest(request);
            } else {
                builder = buildBitmapRequest(request);
            }

            if (diskCacheable) {
                builder.diskCacheStrategy(DiskCacheStrategy.ALL);
            } else {
                // A random UUID signature gives each load a unique cache key, so no earlier cached
                // copy is reused.
                builder.diskCacheStrategy(DiskCacheStrategy.NONE)
                        .signature(new StringSignature(UUID.randomUUID().toString()));
            }
            if (!memoryCacheable) {
                builder.skipMemoryCache(true);
            }

            if (overrideWidth != 0 && overrideHeight != 0) {
                builder.override(overrideWidth, overrideHeight);
            }
            // Only positive angles rotate; 0 or a negative value leaves the image as loaded.
            if (rotateDegrees > 0) {
                builder.transform(new RotateTransformation(context, rotateDegrees));
            }
            // For example, 0.25 first shows a quarter-size version while the full image loads.
            if (thumbnailMultiplier > 0) {
                builder.thumbnail(thumbnailMultiplier);
            }

            if (animate) {
                builder.animate(new FadeInAnimator(this));
            } else {
                builder.dontAnimate();
            }
            if (requestListener != null) {
                // onBefore fires synchronously here, while the request is still being built and
                // before Glide starts it.
                requestListener.onBefore();
                builder.listener(new ProvideRequestListener(this));
            }

            // A placeholder resource wins over a placeholder drawable when both are set.
            if (placeholderResId > 0) {
                builder.placeholder(placeholderResId);
            } else if (placeholderDrawable != null) {
                builder.placeholder(placeholderDrawable);
            }

            if (errorResId > 0) {
                builder.error(errorResId);
            }
        }

        return builder;
    }

    /**
     * scaleType 2 picks fitCenter, 1 picks centerCrop, and -1 or any other value keeps Glide's
     * default. buildBitmapRequest uses the same mapping.
     */
    private GenericRequestBuilder buildGifRequest(DrawableTypeRequest request) {
        if (scaleType == 2) {
            return request.asGif().fitCenter();
        }

        if (scaleType == 1) {
            return request.asGif().centerCrop();
        }
        return request.asGif();
    }

    private GenericRequestBuilder buildBitmapRequest(DrawableTypeRequest request) {
        if (scaleType == 2) {
            return request.asBitmap().fitCenter();
        }

        if (scaleType == 1) {
            return request.asBitmap().centerCrop();
        }
        return request.asBitmap();
    }

    /**
     * Cancels any pending load for the view and releases what Glide holds for it.
     */
    public static void clear(View imageView) {
        Glide.clear(imageView);
    }

    /**
     * Unlike ImageUtils.ImageRequestListener, these callbacks return booleans, which
     * ProvideRequestListener hands back to Glide.
     */
    public interface ImageRequestListener<R> {
        void onBefore();

        boolean onException(Exception e);

        boolean onResourceReady(R resource, boolean isFromMemoryCache, boolean isFirstResource);
    }
}
