/*
 * Detects devices with a small heap and clears references that framework classes keep to a
 * destroyed activity's views. The fix methods read hidden fields through ReflectUtil and return
 * early when the value read isn't of the expected kind. releaseResource walks a window's or
 * fragment's view tree through rReleaseResource, detaching drawables and optionally recycling
 * their bitmaps. Call these only when the screen is going away, since the views stop showing their
 * images.
 */
package com.m4399.forumslib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.m4399.forumslib.ApplicationBase;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Map;

/**
 * 内存相关处理：低内存判断，以及释放界面资源、修复系统类持有 Activity 造成的内存泄漏
 */
public class MemoryHandler {

    /**
     * 进程可用堆内存不超过该值（64MB）时视为低内存设备
     */
    private static final long LOW_MEMORY_THRESHOLD = 64L * 1024 * 1024;

    /**
     * Computed once when the class loads, from the VM's heap limit. A 64MB limit counts as low
     * memory and a 96MB limit does not.
     */
    private static final boolean lowMemory = Runtime.getRuntime().maxMemory() <= LOW_MEMORY_THRESHOLD;

    /**
     * 是否低内存设备（按进程的最大堆内存判断，进程内不变）
     */
    public static boolean isLowMemory() {
        return lowMemory;
    }

    /**
     * InputMethodManager 会持有最后获得焦点的 View，Activity 销毁后将其中属于该 Activity 的 View 置空
     */
    public static void fixInputMethodManagerMemoryLeak(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) ApplicationBase.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // A field is cleared only when it holds a view whose context is this activity, so views of
        // other activities are left in place.
        String[] fields = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        for (String field : fields) {
            Object value = ReflectUtil.get(imm, field);
            if (value instanceof View && ((View) value).getContext() == activity) {
                ReflectUtil.set(imm, field, null);
            }
        }
    }

    /**
     * 旧版本系统的 View.setTag(int, Object) 把标签存在静态的 View.sTags 中，移除属于该 Activity 的 View 的标签
     */
    public static void fixViewSetTagMemoryLeak(Activity activity) {
        // Anything other than a Map, including null, ends the method.
        Object tags = ReflectUtil.get(View.class, "sTags");
        if (!(tags instanceof Map)) {
            return;
        }
        Map<?, ?> tagMap = (Map<?, ?>) tags;
        synchronized (tagMap) {
            // Keys are collected first and removed in a second loop, because removing while
            // iterating over keySet could throw ConcurrentModificationException.
            ArrayList<Object> removed = new ArrayList<>();
            for (Object view : tagMap.keySet()) {
                if (view instanceof View && ((View) view).getContext() == activity) {
                    removed.add(view);
                }
            }
            for (Object view : removed) {
                tagMap.remove(view);
            }
        }
    }

    /**
     * TextLine 的静态缓存 sCached 会持有最后绘制的文字（含 Span），清空缓存的 TextLine
     */
    public static void fixTextLineCacheMemoryLeak() {
        Class<?> textLineClass = ReflectUtil.forName("android.text.TextLine");
        if (textLineClass == null) {
            return;
        }
        // A missing field or a value that isn't an array ends the method.
        Object cached = ReflectUtil.get(textLineClass, "sCached");
        if (cached == null || !cached.getClass().isArray()) {
            return;
        }
        synchronized (cached) {
            for (int i = 0; i < Array.getLength(cached); i++) {
                // The entries are set to null rather than the array being replaced, so the static
                // field keeps pointing to the same array.
                Array.set(cached, i, null);
            }
        }
    }

    /**
     * 释放 Activity 界面上的图片资源
     *
     * @param recycle 是否同时回收 BitmapDrawable 的图片
     */
    public static void releaseResource(Activity activity, boolean recycle) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // peekDecorView returns null when no decor view exists yet, instead of creating one as
        // getDecorView would.
        rReleaseResource(activity.getWindow().peekDecorView(), recycle);
    }

    /**
     * 释放 Fragment 界面上的图片资源
     *
     * @param recycle 是否同时回收 BitmapDrawable 的图片
     */
    public static void releaseResource(Fragment fragment, boolean recycle) {
        if (fragment == null) {
            return;
        }
        // getView is null before the fragment's view is created and after it is destroyed.
        rReleaseResource(fragment.getView(), recycle);
    }

    /**
     * 递归释放 view 及其子 View 的图片：解除背景和图片 Drawable 的回调，清空 ImageView 的图片
     *
     * @param recycle 是否同时回收 BitmapDrawable 的图片
     */
    public static void rReleaseResource(View view, final boolean recycle) {
        ViewUtils.recursionChildView(view, new ViewUtils.RecursionChildViewHandler() {
            @Override
            public boolean handle(View child) {
                // Backgrounds are released on every view, and images only on ImageViews.
                releaseDrawable(child.getBackground(), recycle);
                if (child instanceof ImageView) {
                    ImageView imageView = (ImageView) child;
                    Drawable drawable = imageView.getDrawable();
                    // The image is removed from the view before it is released, so the view no
                    // longer draws a bitmap that may be recycled next.
                    imageView.setImageDrawable(null);
                    releaseDrawable(drawable, recycle);
                }
                return false;
            }
        });
    }

    /**
     * Without recycle, only the callback is removed and the bitmap is left to the garbage
     * collector. With recycle, the pixels are freed for every holder, including other views or
     * caches that draw the same bitmap.
     */
    private static void releaseDrawable(Drawable drawable, boolean recycle) {
        if (drawable == null) {
            return;
        }
        drawable.setCallback(null);
        if (recycle && drawable instanceof BitmapDrawable) {
            BitmapUtils.destroyBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }
}
