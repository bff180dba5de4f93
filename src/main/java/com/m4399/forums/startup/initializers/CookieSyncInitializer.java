/*
 * On API 19 and below, replaces the Handler inside CookieSyncManager with a SafeHandler that
 * forwards to the original and logs any throwable it raises. It must run off the main thread,
 * because it polls by reflection for the handler the sync thread creates: up to 10 reads, sleeping
 * 10 ms after each. The swap itself is posted to that handler, so it happens on the sync thread.
 */
package com.m4399.forums.startup.initializers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieSyncManager;

import com.m4399.forums.startup.Initializer;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ReflectUtil;

/**
 *  包装CookieSyncManager的mHandler，捕获其处理消息时的异常
 */
public class CookieSyncInitializer implements Initializer {
    @Override
    public void initialize(Context appContext) {
        if (Build.VERSION.SDK_INT > 19) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("WebViewCookieSyncManagerCompat.compat() 需要等待mSyncThread线程的初始化不能在主线程调用");
        }

        final CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(appContext);
        Handler target;

        int i = 0;
        Handler mHandler = null;
        // The i++ < 10 test allows at most ten reads, and an interrupt stops polling early. If the
        // field is still null afterwards, nothing is replaced.
        while (mHandler == null && i++ < 10) {
            try {
                mHandler = (Handler) ReflectUtil.get(cookieSyncManager, "mHandler");
                MyLog.debug("原CookieSyncManager的mHandler为空,第:{}次等待10毫秒再次尝试", i);
                Thread.sleep(10);
            } catch (InterruptedException e) {
                MyLog.w(e);
                break;
            }
        }

        if (mHandler == null) {
            return;
        }
        target = mHandler;

        // Posting through the original handler runs the swap on that handler's looper thread.
        target.post(new Runnable() {
            @Override
            public void run() {
                // 在mSyncThread线程中换成不会抛出异常的Handler
                WebViewHandlerInitializer.SafeHandler safeHandler = new WebViewHandlerInitializer.SafeHandler();
                safeHandler.setDelegate(target);
                ReflectUtil.set(cookieSyncManager, "mHandler", safeHandler);
            }
        });
    }
}
