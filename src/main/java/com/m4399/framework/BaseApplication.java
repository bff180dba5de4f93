/*
 * Base Application that publishes itself through a static instance and tracks activities with
 * lifecycle callbacks: a creation-ordered cache, the last resumed activity, and a started count
 * for foreground checks. It lazily hands out shared Rx subjects for service wake-up and login
 * invalidation, so every caller gets the same subject. Framework startup is deferred to a later
 * main-looper message. That startup subscribes to network status to retry failed APIs, forwards
 * connectivity broadcasts, pushes the current status once, and loads the request threshold config.
 */
package com.m4399.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.m4399.forumslib.utils.ActivityStateUtil;
import com.m4399.framework.manager.http.HttpFailureApiManager;
import com.m4399.framework.manager.http.HttpThresholdConfigManager;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.udid.UdidManager;
import com.m4399.framework.swapper.IApplicationSwapper;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * 程序基类
 */
public abstract class BaseApplication extends Application implements IApplicationSwapper {

    /**
     * Assigned in onCreate, so getApplication returns null until then.
     */
    private static BaseApplication instance;
    private PublishSubject<String> serviceLauncher;// 服务唤醒器
    private PublishSubject<String> loginInvalidObserver;// 身份失效观察者
    private Resources originalResources;
    /**
     * Filled by onActivityCreated without duplicates and trimmed by onActivityDestroyed. The
     * getter returns this live list.
     */
    private ArrayList<Activity> cacheActivities = new ArrayList<>();// 缓存的activity列表
    private Activity curActivity;// 当前顶部显示的activity
    /**
     * Incremented on start and decremented on stop. When moving from A to B, B starts before A
     * stops, so the count stays above 0 during the switch.
     */
    private int foregroundCount = 0;

    public ArrayList<Activity> getCacheActivities() {
        return cacheActivities;
    }

    public Activity getCurActivity() {
        return ActivityStateUtil.isDestroy(curActivity) ? null : curActivity;
    }

    /**
     * Changed only through setCurrentActivity, apart from curActivity, which the callbacks update.
     */
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public PublishSubject<String> getLoginInvalidObserver() {
        if (loginInvalidObserver == null) {
            // Created on first request; later calls return the same subject, so emitters and
            // subscribers meet on it.
            loginInvalidObserver = PublishSubject.create();
        }
        return loginInvalidObserver;
    }

    /**
     * Always returns null here.
     */
    public Object excHostFunc(String funcName, Object... params) {
        return null;
    }

    public Resources getOriginalResources() {
        // Before onCreate has stored a value, this falls back to super.getResources().
        if (originalResources == null) {
            return super.getResources();
        } else {
            return originalResources;
        }
    }

    /**
     * 服务唤醒
     */
    public PublishSubject<String> getServiceLauncher() {
        if (serviceLauncher == null) {
            serviceLauncher = PublishSubject.create();
        }
        return serviceLauncher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Calling super skips any getResources override in subclasses.
        originalResources = super.getResources();
        instance = this;
        // Below API 14 nothing is tracked: isForeground stays false, the cache stays empty and
        // getCurActivity returns null.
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
                    // Clearing it only when it matches keeps a newer resumed activity from being
                    // lost.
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
        // 框架的启动任务放到子类onCreate完成之后执行
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The post runs after the current main-thread message, so a subclass's code after
                // super.onCreate() has finished before this runs.
                startFramework();
            }
        });
    }

    /**
     * 监听并广播网络状态(网络可用时UdidManager获取udid、重试之前失败的接口)，获取请求阈值配置
     */
    private void startFramework() {
        // Called only for the side effect of creating the singleton.
        UdidManager.getInstance();
        // Subscribed before the first onNetworkChanged call, so the status pushed by that call can
        // reach this subscriber.
        NetworkStatusManager.asObservable().subscribe(new Action1<NetworkStats>() {
            @Override
            public void call(NetworkStats networkStats) {
                if (networkStats.networkAvalible()) {
                    HttpFailureApiManager.getInstance().retryFailureApis();
                }
            }
        });
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkStatusManager.onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Pushes the current state at once instead of waiting for the first connectivity
        // broadcast.
        NetworkStatusManager.onNetworkChanged();
        HttpThresholdConfigManager.getInstance().initConfig();
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean isForeground() {
        // True while at least one activity is between onStart and onStop.
        return foregroundCount > 0;
    }

}
