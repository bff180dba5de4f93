/*
 * In low memory, keeps SQLiteException thrown on WebView's internal worker thread from reaching
 * that thread's original uncaught-exception handler. It finds the worker thread through reflection
 * on android.webkit.WebViewWorker and wraps the thread's existing handler in
 * UncaughtExceptionFilter. When enabled is true this happens immediately. Otherwise the instance
 * registers for activity callbacks, waits until a resumed activity contains a WebView, then
 * installs the filter and unregisters.
 */
package com.m4399.forums.startup.initializers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.m4399.forums.startup.Initializer;
import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MemoryHandler;
import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 低内存时忽略WebViewWorker线程中的SQLiteException
 */
public class LowMemoryWebViewInitializer extends ActivityLifecycleAdapter implements Initializer {
    /**
     * Static and mutable; it is read only while initialize runs, so changing it afterwards does
     * not affect an earlier call.
     */
    public static boolean enabled = true;

    public LowMemoryWebViewInitializer() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ViewUtils.recursionChildView(activity, webViewHandler);
    }

    @Override
    public void initialize(Context appContext) {
        // When memory is not low, nothing is installed and no callbacks are registered.
        if (!MemoryHandler.isLowMemory()) {
            return;
        }
        if (enabled) {
            installWorkerThreadHandler();
        } else {
            ActivityLifecycleManager.getInstance().register(this);
        }
    }

    private void installWorkerThreadHandler() {
        try {
            Class<?> cls = Class.forName("android.webkit.WebViewWorker");
            Handler handler = (Handler) ReflectUtil.invoke(cls, "getHandler");
            Thread thread = handler.getLooper().getThread();
            thread.setUncaughtExceptionHandler(new UncaughtExceptionFilter(thread.getUncaughtExceptionHandler()));
        } catch (Throwable throwable) {

        }
    }

    private ViewUtils.RecursionChildViewHandler webViewHandler = new ViewUtils.RecursionChildViewHandler() {
        @Override
        public boolean handle(View view) {
            // The first WebView found triggers installation and unregistration, so later resumes
            // no longer scan views.
            if (view instanceof WebView) {
                installWorkerThreadHandler();
                ActivityLifecycleManager.getInstance().unregister(LowMemoryWebViewInitializer.this);
                return true;
            }
            return false;
        }
    };


    public class UncaughtExceptionFilter implements Thread.UncaughtExceptionHandler {
        Thread.UncaughtExceptionHandler delegate;

        public UncaughtExceptionFilter(Thread.UncaughtExceptionHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // A SQLiteException is dropped silently and the thread ends without reaching the
            // previous handler. Every other throwable goes to the previous handler, or is ignored
            // if there was none.
            if (e instanceof SQLiteException) {
                return;
            }
            Thread.UncaughtExceptionHandler delegate = this.delegate;
            if (delegate != null) {
                delegate.uncaughtException(t, e);
            }
        }
    }


}
