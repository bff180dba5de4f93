package com.m4399.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.m4399.framework.swapper.IApplicationSwapper;
import com.m4399.framework.utils.ActivityStateUtils;

import event.bus.EventEmitter;
import event.bus.EventObserver;

import java.util.ArrayList;

/**
 * 程序基类
 */
public abstract class BaseApplication extends Application implements IApplicationSwapper {

    private static BaseApplication instance;
    private EventEmitter<String> serviceLauncher;// 服务唤醒器
    private EventObserver<String> loginInvalidObserver;// 身份失效观察者
    private Resources originalResources;
    private ArrayList<Activity> cacheActivities = new ArrayList<>();// 缓存的activity列表
    private Activity curActivity;// 当前顶部显示的activity
    private int foregroundCount = 0;

    public ArrayList<Activity> getCacheActivities() {
        return cacheActivities;
    }

    public Activity getCurActivity() {
        return ActivityStateUtils.isDestroy(curActivity) ? null : curActivity;
    }

    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public EventObserver<String> getLoginInvalidObserver() {
        if (loginInvalidObserver == null) {
            loginInvalidObserver = EventObserver.create();
        }
        return loginInvalidObserver;
    }

    public Object excHostFunc(String funcName, Object... params) {
        return null;
    }

    public Resources getOriginalResources() {
        if (originalResources == null) {
            return super.getResources();
        } else {
            return originalResources;
        }
    }

    /**
     * 服务唤醒
     */
    public EventEmitter<String> getServiceLauncher() {
        if (serviceLauncher == null) {
            serviceLauncher = EventEmitter.create();
        }
        return serviceLauncher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        originalResources = super.getResources();
        instance = this;
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                @Override
                public void onActivityStopped(Activity activity) {
                    foregroundCount--;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    foregroundCount++;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    curActivity = activity;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (curActivity == activity) {
                        curActivity = null;
                    }
                    if (cacheActivities == null) {
                        cacheActivities = new ArrayList<Activity>();
                    }
                    if (activity != null && cacheActivities.contains(activity)) {
                        cacheActivities.remove(activity);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (cacheActivities == null) {
                        cacheActivities = new ArrayList<Activity>();
                    }
                    if (activity != null && !cacheActivities.contains(activity)) {
                        cacheActivities.add(activity);
                    }
                }
            });
        }
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isForeground() {
        return foregroundCount > 0;
    }

}
