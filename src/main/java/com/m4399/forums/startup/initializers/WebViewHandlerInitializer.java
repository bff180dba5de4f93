/*
 * Runs the WebView-related startup steps, CookieSyncInitializer and then
 * LowMemoryWebViewInitializer. They run either immediately or, when enabled is false, lazily once
 * a resumed activity is found to contain a WebView. In the lazy mode the instance registers with
 * ActivityLifecycleManager and unregisters after the first match, so the steps run at most once
 * that way. The file also provides SafeHandler, the wrapper CookieSyncInitializer installs into
 * CookieSyncManager.
 */
package com.m4399.forums.startup.initializers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.m4399.forums.startup.Initializer;
import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 修复WebView相关问题
 *
 */
public class WebViewHandlerInitializer extends ActivityLifecycleAdapter implements Initializer {
    public static boolean enabled = true;

    @Override
    public void initialize(Context appContext) {
        if (enabled) {
            runSubInitializers(appContext);
        } else {
            ActivityLifecycleManager.getInstance().register(this);
        }
    }


    /**
     * Returns true whenever both steps finish without throwing. The steps receive the Context
     * passed in: the startup Context, or in lazy mode the WebView's Context. On API 19 and below,
     * CookieSyncInitializer throws IllegalStateException if this runs on the main thread.
     */
    protected boolean runSubInitializers(Context appContext) {
        Initializer[] initializers = {
                new CookieSyncInitializer(),
                new LowMemoryWebViewInitializer()
        };
        for (Initializer initializePart : initializers) {
            initializePart.initialize(appContext);
        }
        return true;
    }

    private ViewUtils.RecursionChildViewHandler webViewHandler = new ViewUtils.RecursionChildViewHandler() {
        @Override
        public boolean handle(View view) {
            if (view instanceof WebView && runSubInitializers(view.getContext())) {
                ActivityLifecycleManager.getInstance().unregister(WebViewHandlerInitializer.this);
                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume scans the activity's view tree until a WebView is found, which happens only
        // while this instance is still registered.
        ViewUtils.recursionChildView(activity, webViewHandler);
    }

    /**
     * SafeHandler calls the delegate's handleMessage directly, on its own looper thread, and logs
     * any throwable instead of letting it crash that thread. With no delegate set, every message
     * is dropped.
     */
    public static class SafeHandler extends Handler {
        private Handler delegate;

        public void setDelegate(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler delegate = this.delegate;
            if (delegate == null) {
                return;
            }
            try {
                delegate.handleMessage(msg);
            } catch (Throwable throwable) {
                MyLog.e(throwable);
            }
        }
    }
}
