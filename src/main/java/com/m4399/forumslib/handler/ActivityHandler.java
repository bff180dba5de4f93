/*
 * Handler that holds its activity only weakly, so pending messages do not keep it reachable;
 * subclasses handle messages in onMessage because handleMessage is final.
 */
package com.m4399.forumslib.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that ignores messages once its activity has been garbage collected.
 */
public class ActivityHandler extends Handler {
    private final WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        // Only collection is checked, so a finished activity that is still reachable still gets
        // messages.
        if (activityRef.get() == null) return;
        onMessage(msg);
    }


    protected void onMessage(Message msg) {

    }
}
