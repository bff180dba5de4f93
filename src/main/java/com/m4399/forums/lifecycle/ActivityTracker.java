/*
 * Hooks into the app's activity lifecycle to attach activities to the login session and the push
 * manager while they exist, and to track whether the app has gone to the background. Activities
 * implementing AuthListener or PushListener are added as listeners on create and removed on
 * destroy, so neither manager keeps a destroyed activity. Callbacks arrive only after register()
 * hands the single instance to ActivityLifecycleManager.
 */
package com.m4399.forums.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession.AuthListener;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.manager.push.ForumsPushManager;
import com.m4399.forums.manager.push.ForumsPushPriority;
import com.m4399.forums.manager.push.PushListener;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;

/**
 * 统计栈顶Activity
 *
 */
public class ActivityTracker extends ActivityLifecycleAdapter {

    public static ActivityTracker getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        final static ActivityTracker instance = new ActivityTracker();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof AuthListener) {
            LoginManager.getInstance().getSession().addListener((AuthListener) activity);
        }
        if (activity instanceof PushListener) {
            // The cast means every PushListener activity must also extend BaseActivity, otherwise
            // a ClassCastException is thrown. Its push priority comes from ForumsPushPriority.
            ForumsPushManager.getInstance()
            .addListener((PushListener)activity,ForumsPushPriority.getPriority((BaseActivity)activity));
        }
    }

    public void register(){
        ActivityLifecycleManager.getInstance().register(this);
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof AuthListener) {
            LoginManager.getInstance().getSession().removeListener((AuthListener) activity);
        }
        if (activity instanceof PushListener) {
            ForumsPushManager.getInstance()
            .removeListener((PushListener)activity);
        }
    }

    private boolean appInBackground;

    @Override
    public void onActivityResumed(Activity activity) {
        // Any activity coming to the front marks the app as in the foreground again.
        appInBackground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only a stop of the activity the application reports as current counts. Stopping an
        // activity lying under another one leaves the flag unchanged.
        if (ForumsApplication.getApplication().getCurrentActivity2() == activity) {
            appInBackground = true;
        }
    }

    public boolean isAppInBackground() {
        return appInBackground;
    }
}
