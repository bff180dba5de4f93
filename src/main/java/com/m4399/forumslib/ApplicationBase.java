/*
 * Abstract application that publishes itself through a static instance set in onCreate and keeps
 * references to the home and current activities. Subclasses supply the root directory, login
 * handler, flags, build type, leak watcher, URL resolver and key-value store.
 */
package com.m4399.forumslib;

import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.controllers.BaseActivity;

public abstract class ApplicationBase extends TransitionApplication {
    /**
     * Null until onCreate runs, so getApplication returns null before the application is created.
     */
    private static ApplicationBase instance;
    private BaseActivity homeActivity;
    private BaseActivity currentActivity;

    public static ApplicationBase getApplication() {
        return instance;
    }

    public abstract String getRootDir();

    public abstract AccountLoginHandler getAccountLoginHandler();

    public abstract FeatureFlags getFeatureFlags();

    public abstract BuildType getBuildType();

    public abstract Object getLeakWatcher();

    public abstract UrlResolver getUrlResolver();

    public abstract KeyValueStore getKeyValueStore();

    public void setHomeActivity(BaseActivity activity) {
        homeActivity = activity;
    }

    public BaseActivity getHomeActivity() {
        return homeActivity;
    }

    /**
     * Synchronized together with getCurrentActivity2 so that callers on other threads read the
     * latest value. The activity is also passed on to the inherited setCurrentActivity.
     */
    public synchronized void updateCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
        setCurrentActivity(currentActivity);
    }

    public synchronized BaseActivity getCurrentActivity2() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
