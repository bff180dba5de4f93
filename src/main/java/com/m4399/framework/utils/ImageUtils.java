package com.m4399.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.glide.GlideManager;
import com.m4399.framework.manager.network.NetworkStatusManager;

/**
 * 图片加载工具类
 *
 */
public class ImageUtils {

    /**
     * 加载图片
     * @param context
     * @param imageView
     * @param url
     * @param defaultResID 缺省的图片资源ID
     */
    public static void loadImage(Context context, ImageView imageView, String url, final int defaultResID) {
        // Defaults along this chain: no animation, disk cache on, memory cache off.
        loadImage(context, imageView, url, defaultResID, false);
    }

    /**
     * 加载图片
     * @param context
     * @param view
     * @param url
     * @param defaultResId 缺省的图片资源ID
     * @param animation true：动画 false：无动画
     */
    public static void loadImage(Context context, ImageView view, String url, int defaultResId, boolean animation) {
        loadImage(context, view, url, defaultResId, animation, true);
    }

    /**
     * 加载图片
     * @param context
     * @param view
     * @param url
     * @param defaultResId 缺省的图片资源ID
     * @param animation true：动画 false：无动画
     * @param diskCacheable true : 缓存磁盘 false : 无磁盘缓存
     */
    public static void loadImage(Context context, ImageView view, String url, int defaultResId, boolean animation, boolean diskCacheable) {
        loadImage(context, view, url, defaultResId, animation, diskCacheable, false);
    }

    /**
     * 加载图片
     * @param context
     * @param view
     * @param url
     * @param defaultResId 缺省的图片资源ID
     * @param animation true：动画 false：无动画
     * @param diskCacheable true : 缓存磁盘 false : 无磁盘缓存
     * @param memoryCacheable 是否能缓存到内存
     */
    public static void loadImage(Context context, ImageView view, String url, int defaultResId, boolean animation, boolean diskCacheable, boolean memoryCacheable) {
        GlideManager.getInstance().loadImage(context, view, url, defaultResId, animation, diskCacheable, memoryCacheable);
    }

    public static void loadImage(Context context, ImageView view, ImageRequestListener listener, String url, int defaultResId) {
        loadImage(context, view, listener, url, defaultResId, false);
    }

    public static void loadImage(Context context, ImageView view, ImageRequestListener listener, String url, int defaultResId, boolean animation) {
        // The listener overloads use the same defaults: no animation, disk cache on, memory cache
        // off.
        loadImage(context, view, listener, url, defaultResId, animation, true, false);
    }

    public static void loadImage(Context context, ImageView view, ImageRequestListener listener, String url, int defaultResId, boolean animation, boolean diskCacheable) {
        loadImage(context, view, listener, url, defaultResId, animation, diskCacheable, false);
    }

    /**
     *
     * @param context
     * @param view
     * @param listener 请求监听回调
     * @param url
     * @param defaultResId
     * @param animation
     * @param diskCacheable
     * @param memoryCacheable
     */
    public static void loadImage(Context context, ImageView view, ImageRequestListener listener, String url, int defaultResId, boolean animation, boolean diskCacheable, boolean memoryCacheable) {
        boolean isWifiLoadImageAllowed = (boolean) Config.getValue(SysConfigKey.IS_WIFI_LOAD_IMAGE);
        boolean isWifi = (NetworkStatusManager.getCurrentNetwork().getNetworkType() == 999);
        // Loads when on Wi-Fi or when the Wi-Fi-only setting is off, for any URL scheme. Otherwise
        // the default image is shown and the listener gets no callback.
        if (isWifi || !isWifiLoadImageAllowed) {

            // The adapter accepts a null listener.
            RequestListenerAdapter listenerAdapter = new RequestListenerAdapter(listener);
            GlideManager.getInstance().loadImage(context, view, listenerAdapter, url, defaultResId, animation, diskCacheable, memoryCacheable);

        } else {
            if (view != null) view.setImageResource(defaultResId);
        }
    }


    public static void localOnly(Context context, ImageView imageView, String url) {
        localOnly(context, imageView, null, url);
    }

    /**
     * 加载本地图片
     */
    public static void localOnly(Context context, ImageView imageView, ImageRequestListener listener, String url) {
        // A null view skips the load, and the listener then hears nothing.
        if (imageView != null) {
            ViewLoadTarget target = new ViewLoadTarget(listener, imageView);
            GlideManager.getInstance().localOnly(context, target, url);
        }
    }

    /**
     * The listener receives a Bitmap decoded from the downloaded file, not the file itself.
     */
    public static void downloadOnly(Context context, ImageRequestListener<Bitmap> listener, String url) {
        FileBitmapTarget target = new FileBitmapTarget(listener);
        GlideManager.getInstance().downloadOnly(context, target, url);
    }

    /**
     * These callbacks return void, so, unlike ImageProvide's listener, they cannot stop Glide's
     * default handling.
     */
    public interface ImageRequestListener<R> {
        void onBefore();

        void onException(Exception e);

        void onResourceReady(R resource, boolean isFromMemoryCache, boolean isFirstResource);
    }
}
