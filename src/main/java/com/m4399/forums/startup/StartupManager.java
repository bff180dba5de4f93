/*
 * Runs the app's startup initializers once. For as long as the process lives, it also releases
 * memory held by destroyed activities and fragments. The single instance registers itself with
 * ActivityLifecycleManager in its constructor, so cleanup starts at the first getInstance call,
 * independent of initializeAll. initializeAll builds the task list and runs each task on the
 * calling thread in list order.
 */
package com.m4399.forums.startup;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.m4399.forums.core.startup.initializers.AppInitializer;
import com.m4399.forums.startup.initializers.EditableFactoryInitializer;
import com.m4399.forums.startup.initializers.HostActivityVisibilityInitializer;
import com.m4399.forums.startup.initializers.NoopInitializer;
import com.m4399.forums.startup.initializers.TextLineCacheInitializer;
import com.m4399.forums.startup.initializers.WebViewHandlerInitializer;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MemoryHandler;

import java.util.ArrayList;

public class StartupManager extends ActivityLifecycleAdapter {

    /**
     * 当前要运行的初始化任务
     */
    private ArrayList<Initializer> createInitializers() {
        // Tasks run in the order they are added. WebViewHandlerInitializer may in turn run the
        // cookie and low-memory WebView steps, immediately or later.
        ArrayList<Initializer> initializers = new ArrayList<>();
        initializers.add(new EditableFactoryInitializer());
        initializers.add(new TextLineCacheInitializer());

        initializers.add(new WebViewHandlerInitializer());

        initializers.add(new NoopInitializer());

        initializers.add(new AppInitializer());
        initializers.add(new HostActivityVisibilityInitializer());
        return initializers;
    }

    private boolean initialized = false;
    private ActivityLifecycleManager lifecycleRegistry = ActivityLifecycleManager.getInstance();

    public static StartupManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        final static StartupManager instance = new StartupManager();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Applies the MemoryHandler leak fixes to the destroyed activity, then passes it to
        // GlideUtil.
        MemoryHandler.fixInputMethodManagerMemoryLeak(activity);
        MemoryHandler.fixViewSetTagMemoryLeak(activity);
        MemoryHandler.releaseResource(activity, false);
        GlideUtil.getInstance().onDestroy(activity);
    }

    private StartupManager() {
        lifecycleRegistry.register(this);
    }

    @Override
    public void onFragmentDestroy(Fragment fragment) {
        MemoryHandler.releaseResource(fragment, false);
    }

    public void initializeAll(Context appContext) {
        if (initialized) {
            return;
        }
        // The flag is set before any task runs, so a second call returns at once even if a task
        // threw during the first.
        initialized = true;
        for (Initializer task : createInitializers()) {
            task.initialize(appContext);
        }
    }


}
