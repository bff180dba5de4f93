/*
 * Wraps Glide as a lazily created singleton that configures Glide's caches once and then loads
 * images from URL strings, local files and resource ids into views whose context must be a live
 * Activity. getInstance runs setupGlide, which fills the disk cache factory, the referer headers
 * and the default listener. Later loads read these fields, and the default listener is used
 * whenever a load is given no listener of its own. URL and file loads return early when the view's
 * tag already holds a completed request for the same source, and URL loads switch to bitmap-only,
 * memory-cache-free loading while MemoryHandler reports low memory. Static helpers cancel
 * requests, start or stop animated drawables across a view tree, and find a view's disk cache file
 * by reading Glide's private fields through reflection.
 */
package com.m4399.forums.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.util.ByteArrayPool;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.cache.CacheDirs;
import com.m4399.forumslib.exception.ForumsException;
import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.AsyncHttpDownloadClientUtil;
import com.m4399.forumslib.utils.BitmapUtils;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;
import com.m4399.forumslib.utils.ViewUtils;
import com.m4399.framework.utils.FileUtils;
import com.makeramen.RoundedImageView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.http.Header;

/**
 * Glide 的使用类，图像的加载，暂停，销毁，清除缓存等操作。
 *
 */
@SuppressWarnings("unchecked")
public class GlideUtil {
    /**
     * Created by the first getInstance call and never reset here; every instance method depends on
     * the fields that setupGlide fills.
     */
    private static GlideUtil instance;

    /**
     * Disk LRU cache at CacheDirs.getCachePath() capped at CacheDirs.cacheSize; it reaches Glide
     * only if Glide was not already set up.
     */
    private DiskCache.Factory diskCacheFactory;
    /**
     * Default listener, used whenever a load is given none; its behaviour is defined in
     * setupGlide.
     */
    private RequestListener requestListener;
    /**
     * Referer header attached to every http or https URL that is wrapped in a GlideUrl.
     */
    private Headers headers;

    /**
     * 私有化构造函数
     */
    private GlideUtil() {
        // 私有构造函数
    }

    /**
     * 获取GlideUtil的实例
     *
     * @return 返回GlideUtil实例
     */
    public static synchronized GlideUtil getInstance() {
        // Because the method is synchronized, setupGlide runs exactly once, and it finishes before
        // any caller receives the instance.
        if (null == instance) {
            instance = new GlideUtil();
            instance.setupGlide();
        }
        return instance;
    }

    /**
     * Must run before any load, since loads read headers and requestListener, which stay null
     * until this method has run.
     */
    private void setupGlide() {
        final ForumsApplication context = ForumsApplication.getApplication();
        /** 初始化缓存 **/
        final MemorySizeCalculator memorySizeCalculator = new MemorySizeCalculator(context);
        // Memory cache and bitmap pool sizes both come from Glide's MemorySizeCalculator for this
        // device.
        LruResourceCache memoryCache = new LruResourceCache(memorySizeCalculator.getMemoryCacheSize());
        // On HONEYCOMB and below, the memory cache is replaced by one of size 0 whose put stores
        // nothing and returns null, so decoded resources are never kept in memory there.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB) {
            memoryCache = new LruResourceCache(0) {

                @Override
                public Resource<?> put(Key key, Resource<?> value) {
                    return null;
                }
            };
        }

        BitmapPool bitmapPool = new LruBitmapPool(memorySizeCalculator.getBitmapPoolSize());
        // Below HONEYCOMB, a stricter test than the memory cache's, any bitmap handed back to the
        // pool is destroyed through BitmapUtils and put returns false, so no bitmap is reused.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            bitmapPool = new BitmapPoolAdapter() {
                @Override
                public boolean put(Bitmap bitmap) {
                    BitmapUtils.destroyBitmap(bitmap);
                    return false;
                }
            };
        }

        diskCacheFactory = new DiskLruCacheFactory(CacheDirs.getCachePath(), CacheDirs.cacheSize);
        GlideBuilder builder = new GlideBuilder(context);
        builder.setDiskCache(diskCacheFactory);
        builder.setMemoryCache(memoryCache);
        builder.setBitmapPool(bitmapPool);
        // One header set is built here and shared by every GlideUrl, so all http requests carry
        // the same referer.
        headers = new LazyHeaders.Builder()
                .addHeader("referer", "http://app.forums.example/")
                .build();

        // Glide.setup only takes effect before Glide is first used; if Glide was already
        // initialised, these caches are not applied, but the headers, the disk factory field and
        // the listener are still assigned.
        if (!Glide.isSetup()) {
            Glide.setup(builder);
        }

        // Failures are logged and return false, so Glide still shows the request's error image.
        requestListener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                MyLog.w(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean fromMemoryCache, boolean isFirstResource) {
                // Only the first resource delivered to an ImageView target is handled here; every
                // other case returns false, and Glide then sets the image itself and runs its
                // animation.
                if (target instanceof ImageViewTarget && isFirstResource) {
                    final View view = ((ImageViewTarget) target).getView();
                    // A RoundedImageView gets the image set directly, and returning true keeps
                    // Glide from setting it again or running its transition on that view.
                    if (view instanceof RoundedImageView) {
                        // Bitmap results come from asBitmap loads such as the low-memory path;
                        // other results arrive as Drawables.
                        if (resource instanceof Bitmap) {
                            ((RoundedImageView) view).setImageBitmap((Bitmap) resource);
                            return true;
                        } else if (resource instanceof Drawable) {
                            ((RoundedImageView) view).setImageDrawable((Drawable) resource);
                            return true;
                        }
                    } else if (MemoryHandler.isLowMemory()) {
                        if (view instanceof ImageView) {
                            // 低内存时，gif只显示第一帧并停止播放
                            if (resource instanceof GifDrawable) {
                                final GifDrawable gifDrawable = (GifDrawable) resource;
                                ((ImageView) view).setImageBitmap(gifDrawable.getFirstFrame());
                                gifDrawable.stop();
                                // Returning true keeps Glide from putting the animated GifDrawable
                                // into the view after its first frame has been set.
                                return true;
                            }

                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Cancels each view's Glide request and, for an ImageView, removes its drawable; because the
     * try wraps the whole loop, any throwable silently stops the remaining views from being
     * cleared.
     */
    public static void clear(View... target) {
        try {
            for (View view : target) {
                Glide.clear(view);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(null);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Works like the view variant but takes Glide targets, and leaves every drawable untouched.
     */
    public static void clear(Target... target) {
        try {
            for (Target t : target) {
                Glide.clear(t);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 取得view当前请求对应的磁盘缓存文件
     */
    public static File getCachedImageFile(View view) {
        // Returns null when the tag is not a request, when a private field or class is absent, or
        // when nothing is cached under the key; every failure is logged rather than thrown.
        File file = null;
        try {
            // Stock Glide keeps the source cache key, the engine and its disk cache private: the
            // key is built as Glide builds it (the model's id and the request's signature).
            GenericRequest request = (GenericRequest) view.getTag();
            // Only the source entry is looked up, so a file can be found only for requests that
            // cache their source, such as loadImage calls given a transformation or a disk
            // strategy.
            Object model = readField(request, "model");
            // GlideUrl models use getCacheKey, so the headers do not take part in the key; every
            // other model uses its string form.
            String id = model instanceof GlideUrl ? ((GlideUrl) model).getCacheKey() : String.valueOf(model);
            Constructor<?> keyConstructor = Class.forName("com.bumptech.glide.load.engine.OriginalKey").getConstructor(String.class, Key.class);
            // setAccessible lets reflection build Glide's internal key class from outside Glide's
            // package.
            keyConstructor.setAccessible(true);
            Key key = (Key) keyConstructor.newInstance(id, readField(request, "signature"));
            // The disk cache is reached through Glide's engine and then its disk cache provider,
            // each read with readField; a null at any step throws and is caught below.
            Object diskCacheProvider = readField(readField(Glide.get(view.getContext()), "engine"), "diskCacheProvider");
            Method getDiskCache = diskCacheProvider.getClass().getMethod("getDiskCache");
            getDiskCache.setAccessible(true);
            // DiskCache.get returns null when no file is stored under the key.
            file = ((DiskCache) getDiskCache.invoke(diskCacheProvider)).get(key);
        } catch (Exception e) {
            MyLog.w(e);
        }
        return file;
    }

    /**
     * Starts or stops the animated drawables in the ImageViews that ViewUtils.recursionChildView
     * visits.
     */
    public static void updateState(ViewGroup container, final boolean start) {
        ViewUtils.recursionChildView(container, new ViewUtils.RecursionChildViewHandler() {
            @Override
            public boolean handle(View view) {
                final Drawable drawable;
                // Assigning inside the condition reads the drawable only once, and views without a
                // drawable are skipped.
                if (view instanceof ImageView && (drawable = ((ImageView) view).getDrawable()) != null) {
                    rUpdateState(drawable, start);
                    if (drawable instanceof TransitionDrawable) {
                        // Each layer of a TransitionDrawable is also checked, from last to first,
                        // because a cross-fade can leave the loaded animated drawable inside a
                        // TransitionDrawable layer.
                        for (int idx = ((TransitionDrawable) drawable).getNumberOfLayers() - 1; idx >= 0; idx--) {
                            rUpdateState(((TransitionDrawable) drawable).getDrawable(idx), start);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Drawables that are not Animatable, including null, are ignored.
     */
    public static void rUpdateState(Drawable drawable, boolean start) {
        if (drawable instanceof Animatable) {
            if (start) {
                ((Animatable) drawable).start();
            } else {
                ((Animatable) drawable).stop();
            }
        }
    }

    /**
     * Empties the whole Glide memory cache reached through this context; Glide requires this call
     * on the main thread.
     */
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * 直接用httpClient下载图片，成功后再加载下载的文件
     *
     * @param target 目标view
     * @param url    图片的key
     */
    public void loadByHttpClient(final ImageView target, final String url) {
        // Downloads the image outside Glide: the handler writes the response to a file, and on
        // success that file goes through the file overload of loadImage, which turns off Glide's
        // disk cache.
        FileAsyncHttpResponseHandler responseHandler = new FileAsyncHttpResponseHandler(target.getContext()) {
            @Override
            public void onFailure(int httpCode, Header[] header, Throwable throwable, File file) {
                MyLog.error("AsyncHttpDownloadClientUtil 加载图片失败, url:{},httpCode:{},错误信息:{}", url, httpCode, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                MyLog.debug("loadByHttpClient handleDownloadSuccess httpCode:{},header:{},file:{}", statusCode, headers, file);
                if (file != null) {
                    MyLog.debug("file.exists:{},file.length:{}", file.exists(), file.length());
                }
                // A missing or zero-length file counts as a failure and is only logged, so the
                // view keeps whatever it was showing.
                if (file != null && file.exists() && file.length() > 0) {
                    loadImage(target, file, true);
                } else {
                    MyLog.error("loadByHttpClient 加载图片失败");
                }
            }
        };

        final AsyncHttpClientUtil asyncHttpClient = AsyncHttpDownloadClientUtil.getInstence();
        // Adds the same referer that Glide's headers carry to the client returned by getInstence,
        // before the GET is sent.
        asyncHttpClient.addHeader("referer", "http://app.forums.example/");
        asyncHttpClient.get(url, null, responseHandler);
    }

    /**
     * @param target {@link ImageView}
     * @param url    图片的key
     */
    public void loadImage(ImageView target, String url, boolean loadImmediately) {
        // Uses one colour resource as both the placeholder and the error image, with the default
        // listener and no transformation.
        loadImage(target, url, loadImmediately, R.color.m4399_hui_f3f4f5, R.color.m4399_hui_f3f4f5, null, null);
    }

    /**
     * @param target   {@link ImageView}
     * @param url      图片的key
     * @param listener 加载监听器
     */
    public void loadImage(ImageView target, String url, boolean loadImmediately, RequestListener listener) {
        // Same defaults as the overload above, except that the caller's listener replaces the
        // default one.
        loadImage(target, url, loadImmediately, R.color.m4399_hui_f3f4f5, R.color.m4399_hui_f3f4f5, listener, null);
    }

    /**
     * 加载带边框的圆形头像，加载失败时直接用httpClient进行图片加载
     *
     * @param target       目标view
     * @param url          图片的key
     * @param gifImageView 非gif图片显示用的view，可为空
     */
    public void loadUserIconWithBorder(final ImageView target, String url, float isGaussian, final RoundedImageView gifImageView) {
        // Loads through Glide with a circular crop; the listener below moves static results into
        // gifImageView and falls back to a direct HTTP download when Glide fails.
        MyLog.debug("start load userIcon url:{}", url);
        // Passing a transformation makes loadImage cache the source on disk and apply
        // CropCircleTransformation, except under low memory, where that branch sets no
        // transformation.
        loadImage(target, url, true, R.drawable.m4399_ic_default_user_head_icon, R.drawable.m4399_ic_default_user_head_icon, new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target requestTarget, boolean isFirstResource) {
                MyLog.warn("加载图片失败:{},msg:{}", model, e);
                MyLog.w(e);
                // Only URL models fall back: when gifImageView is present, the Glide view is
                // hidden and the download goes into gifImageView; otherwise the download goes into
                // target itself.
                if (model instanceof GlideUrl) {
                    if (gifImageView != null) {
                        target.setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        MyLog.debug("loadUserIconWithBorder into normalTarget");
                        loadByHttpClient(gifImageView, ((GlideUrl) model).toStringUrl());
                    } else {
                        MyLog.debug("normalTarget is null loadUserIconWithBorder into gifTarget");
                        loadByHttpClient(target, ((GlideUrl) model).toStringUrl());
                    }
                }
                // Returning false lets Glide show the default head icon as the error image until
                // the download finishes.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean fromMemoryCache, boolean isFirstResource) {
                // Here target is Glide's target and shadows the outer ImageView. Static bitmaps
                // (GlideBitmapDrawable), and any result below JELLY_BEAN, move into gifImageView
                // while the Glide view is hidden; GIF results on newer versions stay in the Glide
                // view.
                if (target instanceof ImageViewTarget && isFirstResource && gifImageView != null) {
                    if (resource instanceof GlideBitmapDrawable || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        ((ImageViewTarget) target).getView().setVisibility(View.GONE);
                        gifImageView.setVisibility(View.VISIBLE);
                        if (resource instanceof Bitmap) {
                            gifImageView.setImageBitmap((Bitmap) resource);
                        } else {
                            gifImageView.setImageDrawable((Drawable) resource);
                        }
                        MyLog.debug("normalTarget Drawable");
                        // Returning true stops Glide from also setting the image into the view
                        // that is now hidden.
                        return true;
                    }
                }
                return false;
            }
        }, new CropCircleTransformation(target.getContext(), R.color.m4399_bai_FFFFFFFF, isGaussian));
    }

    /**
     * @param target {@link ImageView}
     * @param url    图片的key
     */
    public void loadUserIcon(ImageView target, String url, boolean loadImmediately) {
        // No listener and no transformation are passed, so the default listener applies.
        loadImage(target, url, loadImmediately, R.drawable.m4399_ic_default_user_head_icon, R.drawable.m4399_ic_default_user_head_icon);
    }

    public void loadUserIcon(ImageView target, String url) {
        // Behaves like the overload above with loadImmediately set to true.
        loadImage(target, url, true, R.drawable.m4399_ic_default_user_head_icon, R.drawable.m4399_ic_default_user_head_icon);
    }

    /**
     * @param target {@link ImageView}
     * @param url    图片的key
     */
    public DrawableTypeRequest loadImage(ImageView target, String url, boolean loadImmediately, int errorImage, int placeholderImage) {
        return loadImage(target, url, loadImmediately, errorImage, placeholderImage, null, null);
    }

    /**
     * @param target {@link ImageView}
     * @param url    图片的key
     */
    public void loadImage(ImageView target, String url, boolean loadImmediately, RequestListener requestListener, int errorImage, int placeholderImage) {
        // The argument order differs from the overload above it: the listener comes before the two
        // image ids.
        loadImage(target, url, loadImmediately, errorImage, placeholderImage, requestListener, null);
    }

    /**
     * @param target {@link ImageView}
     * @param file   图片的file
     */
    public void loadImage(final ImageView target, File file, boolean loadImmediately) {
        // Uses the same colour resource as both the placeholder and the error image for a local
        // file.
        loadImage(target, file, R.color.m4399_hui_f3f4f5, R.color.m4399_hui_f3f4f5, loadImmediately);
    }

    public DrawableTypeRequest loadImage(ImageView target, String url, boolean loadImmediately, int errorImage, int placeholderImage,
                                         RequestListener listener, Transformation transformation) {
        // Passes no disk strategy, so Glide's default disk caching applies unless a transformation
        // is given.
        return loadImage(target, url, loadImmediately, errorImage, placeholderImage, listener, transformation, null);
    }

    public DrawableTypeRequest loadImage(ImageView target, String url, boolean loadImmediately, int errorImage, int placeholderImage,
            RequestListener listener, Transformation transformation, DiskCacheStrategy diskCacheStrategy) {
        // The load animation stays on unless a caller passes false to the full overload.
        return loadImage(target, url, loadImmediately, errorImage, placeholderImage, listener, transformation, diskCacheStrategy, true);
    }

    /**
     * @param target            {@link ImageView}
     * @param url               图片的key
     * @param loadImmediately   是否立即加载
     * @param errorImage        加载失败的图片
     * @param placeholderImage  loading的图片
     * @param listenter         加载监听器
     * @param transformation    显示图像转换
     * @param diskCacheStrategy 不为空时使用SOURCE磁盘缓存
     * @param runAnimation      是否显示加载动画
     */
    public DrawableTypeRequest loadImage(ImageView target, String url, boolean loadImmediately, int errorImage, int placeholderImage,
                                         RequestListener listenter, Transformation transformation, DiskCacheStrategy diskCacheStrategy, boolean runAnimation) {
        // Every early exit returns null; otherwise the built request is returned, even when into
        // threw and was caught.
        DrawableTypeRequest drawableTypeRequest = null;
        if (null == target) {
            return drawableTypeRequest; // target为空，则不进行加载
        }
        Context activity = target.getContext();
        // Requests are bound to an Activity's lifecycle through Glide.with, so any other context,
        // such as the application, is rejected with a ForumsException.
        if (!(activity instanceof Activity)) {
            throw new ForumsException("target context must be activity instance");
        }

        // Nothing is loaded into an Activity that ActivityStateUtil reports as destroyed.
        if (ActivityStateUtil.isDestroy(activity)) {
            return drawableTypeRequest;
        }

        // A null or blank URL shows errorImage at once and clears the view tag, dropping the
        // stored request reference.
        if (StringUtils.isBlank(url)) {
            target.setImageResource(errorImage);
            target.setTag(null);
            return drawableTypeRequest;
        }

        // Glide keeps the view's current request in the view's tag; if that request has completed
        // for the same URL string, the call returns without starting a new load.
        final Object tag = target.getTag();
        if (tag instanceof GenericRequest) {
            final GenericRequest request = (GenericRequest) tag;
            final Object model = readField(request, "model");
            // Only GlideUrl models can match, so content URIs and plain strings are loaded again
            // on every call.
            if (model instanceof GlideUrl) {
                if (request.isComplete() && StringUtils.equals(url, ((GlideUrl) model).toStringUrl())) {
                    return drawableTypeRequest;
                }
            }
        }

        try {
            // The "http" prefix also covers https, and only these URLs get the referer headers;
            // "content" strings become a Uri, and anything else goes to Glide as a plain string.
            if (url.startsWith("http")) {
                drawableTypeRequest = Glide.with(activity).load(new GlideUrl(url, headers));
            } else if (url.startsWith("content")) {
                drawableTypeRequest = Glide.with(activity).load(Uri.parse(url));
            } else {
                drawableTypeRequest = Glide.with(activity).load(url);
            }

            // 低内存时以asBitmap加载，并跳过内存缓存
            if (MemoryHandler.isLowMemory()) {
                // Decoding as a Bitmap keeps only a still image; this branch sets only the
                // listener, the error image, the placeholder and the memory-cache skip.
                drawableTypeRequest.asBitmap()
                        .listener(listenter == null ? requestListener : listenter).error(errorImage)
                        .skipMemoryCache(true).placeholder(placeholderImage)
                        .into(target);
            } else {
                // Any transformation switches disk caching to SOURCE and is applied through
                // bitmapTransform.
                if (transformation != null) {
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                    drawableTypeRequest.bitmapTransform(transformation);
                }
                // Only whether a strategy was passed matters: SOURCE is set whatever value the
                // caller gave.
                if (diskCacheStrategy != null) {
                    drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                }
                if (!runAnimation) {
                    drawableTypeRequest.dontAnimate();
                }

                // The listener falls back to the default one, and into starts the load into the
                // view.
                drawableTypeRequest
                    .listener(listenter == null ? requestListener : listenter).error(errorImage).placeholder(placeholderImage)
                    .into(target);
            }
        } catch (Exception e) {
            // Failures while building or starting the request are logged, not thrown.
            MyLog.e(e);
        }

        return drawableTypeRequest;
    }

    /**
     * @param target           {@link ImageView}
     * @param file             图片的file
     * @param errorImage       加载失败的图片
     * @param placeholderImage loading的图片
     */
    public void loadImage(final ImageView target, File file, int errorImage, int placeholderImage, boolean loadImmediately) {
        // Passes the default listener along with the caller's image ids.
        loadImage(target, file, requestListener, errorImage, placeholderImage, loadImmediately);
    }

    /**
     * @param target           {@link ImageView}
     * @param file             图片的file
     * @param placeholderImage loading的图片
     * @param listener         加载监听器
     */
    public void loadImage(final ImageView target, File file, RequestListener listener, int errorImage, Drawable placeholderImage, boolean loadImmediately) {
        // target must not be null, because its context is read first, before any other check.
        Context activity = target.getContext();
        if (!(activity instanceof Activity)) {
            throw new ForumsException("target context must be activity instance");
        }

        if (ActivityStateUtil.isDestroy(activity)) {
            return;
        }

        // An empty path shows errorImage and clears the tag, as a blank URL does.
        if (TextUtils.isEmpty(file.getPath())) {
            target.setImageResource(errorImage);
            target.setTag(null);
            return;
        }

        // A completed request whose File model equals this file, with File.equals comparing paths,
        // is left as it is.
        final Object tag = target.getTag();
        if (tag instanceof GenericRequest) {
            final GenericRequest request = (GenericRequest) tag;
            final Object model = readField(request, "model");
            MyLog.debug("check reload file model:{},file:{},equals:{}", model, file, file.equals(model));
            if (model instanceof File) {
                if (request.isComplete() && model.equals(file)) {
                    return;
                }
            }
        }

        try {
            // The source is already on disk, so Glide's disk cache is turned off with NONE, while
            // the memory cache still applies.
            GenericRequestBuilder<File, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> request = Glide.with(activity)
                    .load(file)
                    .listener(listener == null ? requestListener : listener)
                    .error(errorImage)
                    .placeholder(placeholderImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            if (FileUtils.getImageType(file.getAbsolutePath()) == ImageHeaderParser.ImageType.GIF) {
                // gif文件不使用加载动画
                request.dontAnimate();
            }
            // into starts the load; any exception from building or starting it is logged below.
            request.into(target);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

    /**
     * @param target           {@link ImageView}
     * @param file             图片的file
     * @param placeholderImage loading的图片
     * @param listenter        加载监听器
     */
    public void loadImage(final ImageView target, File file, RequestListener listenter, int errorImage, int placeholderImage, boolean loadImmediately) {
        // Resolves the placeholder id to a Drawable through the view's resources before delegating
        // to the Drawable overload.
        loadImage(target, file, listenter, errorImage, target.getResources().getDrawable(placeholderImage), loadImmediately);
    }

    /**
     * 用于加载本地图片资源
     *
     * @param target 加载目标view
     * @param resId  需要加载的图片资源id
     */
    @SuppressWarnings("unchecked")
    public Target loadImage(final ImageView target, int resId) {
        // Local resources skip both the memory and the disk cache and get no reload check; the
        // method returns Glide's target, or null when the Activity is destroyed or the load
        // throws.
        Context activity = target.getContext();
        if (!(activity instanceof Activity)) {
            throw new ForumsException("target context must be activity instance");
        }

        if (ActivityStateUtil.isDestroy(activity)) {
            return null;
        }

        try {
            return Glide.with(activity)
                    .load(resId)
                    .listener(requestListener)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(target);
        } catch (Exception e) {
            MyLog.e(e);
        }
        return null;
    }

    /**
     * 用于加载本地图片
     *
     * @param view 加载目标view
     * @param resId  需要加载的图片资源id
     */
    public Target loadImage(final View view, int resId) {
        // An ImageView goes to the overload above, which repeats the Activity checks; any other
        // view gets the resource decoded as a Bitmap and set as its background.
        Context activity = view.getContext();
        if (!(activity instanceof Activity)) {
            throw new ForumsException("target context must be activity instance");
        }

        if (ActivityStateUtil.isDestroy(activity)) {
            return null;
        }

        if (view instanceof ImageView) {
            return loadImage((ImageView) view, resId);
        } else {
            try {
                final View container = view;
                // Glide calls onResourceReady with the decoded bitmap, which becomes the view's
                // background through a BitmapDrawable.
                ViewTarget target = new ViewTarget<View, Bitmap>(container) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        container.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                };
                return Glide.with(activity)
                        .load(resId)
                        .asBitmap()
                        .listener(requestListener)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(target);
            } catch (Exception e) {
                MyLog.e(e);
            }
        }

        return null;
    }

    /**
     * Reads a private field of a Glide object (stock Glide has no getters for these); null when it
     * cannot be read.
     */
    private static Object readField(Object object, String name) {
        try {
            // getDeclaredField searches only the object's own runtime class, not its superclasses,
            // so a field declared in a parent class yields null.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 低内存时清理字节数组池和内存缓存
     */
    public void onDestroy(Activity activity) {
        // Acts only while MemoryHandler reports low memory: it clears Glide's ByteArrayPool and
        // then the memory cache reached through this Activity.
        if (MemoryHandler.isLowMemory()) {
            ByteArrayPool.get().clear();
            clearMemoryCache(activity);
        }
    }
}
