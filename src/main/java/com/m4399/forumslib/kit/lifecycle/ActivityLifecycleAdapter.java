/*
 * Gives every ActivityLifecycleCallback method an empty body. A listener extends this class and
 * overrides only the events it handles, and any method it leaves alone does nothing. When and in
 * what order the events arrive is up to the dispatcher, not this class.
 */
package com.m4399.forumslib.kit.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.m4399.forumslib.lifecycle.ActivityLifecycleCallback;

/**
 * {@link ActivityLifecycleCallback} with empty methods; subclasses override only the events they
 * need.
 */
public abstract class ActivityLifecycleAdapter implements ActivityLifecycleCallback {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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

    /**
     * onActivityFinish and onDelayInit go beyond the standard Activity callbacks, and they are
     * also no-ops unless overridden.
     */
    @Override
    public void onActivityFinish(Activity activity) {
    }

    @Override
    public void onDelayInit(Activity activity) {
    }

    /**
     * Fragment events reach the same listener. By default they are ignored.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    @Override
    public void onFragmentDestroy(Fragment fragment) {
    }
}
