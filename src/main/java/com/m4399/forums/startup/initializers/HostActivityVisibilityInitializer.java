/*
 * On API 23 and above, registers itself for application activity lifecycle callbacks. It forces
 * any activity whose class name contains OpeHostActivity to be visible when that activity is
 * created, started or resumed. All other callbacks do nothing.
 */
package com.m4399.forums.startup.initializers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.m4399.forums.startup.Initializer;
import com.m4399.framework.BaseApplication;

/**
 * Android M及以上版本，将类名包含OpeHostActivity的Activity设为可见
 *
 */
@SuppressLint("NewApi")
public class HostActivityVisibilityInitializer implements Initializer, Application.ActivityLifecycleCallbacks {

    @Override
    public void initialize(Context appContext) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Registration goes through BaseApplication rather than the Context passed in. Below
            // API 23 nothing is registered, so none of the callbacks ever run.
            BaseApplication.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The test is a substring match on the fully qualified class name, so a class named
        // XOpeHostActivity in any package also matches.
        if (activity.getClass().getName().contains("OpeHostActivity")) {
            activity.setVisible(true);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getClass().getName().contains("OpeHostActivity")) {
            activity.setVisible(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getClass().getName().contains("OpeHostActivity")) {
            activity.setVisible(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
