/*
 * Contract for listeners of the activity lifecycle and of fragment attach and destroy events. Each
 * method receives the activity or fragment the event concerns. Implementations that need only a
 * few events can extend ActivityLifecycleAdapter instead of implementing every method.
 */
package com.m4399.forumslib.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Receives the activity and fragment lifecycle events that {@link ActivityLifecycleManager}
 * dispatches. Register with {@link ActivityLifecycleManager#register}.
 */
public interface ActivityLifecycleCallback {
    /**
     * The activity is in onCreate, before its content view is built.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onActivityCreated(Activity activity, Bundle savedInstanceState);

    void onActivityStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    /**
     * outState is the bundle being saved, so a callback can add its own entries to it.
     */
    void onActivitySaveInstanceState(Activity activity, Bundle outState);

    void onActivityDestroyed(Activity activity);

    void onActivityFinish(Activity activity);

    /**
     * The activity runs its delayed init, after its window first gained focus.
     */
    void onDelayInit(Activity activity);

    void onFragmentAttached(Fragment fragment);

    void onFragmentDestroy(Fragment fragment);
}
