/*
 * Serves as the process-wide Application: it wires the shared library's service hooks to this
 * app's singletons and runs startup work in two stages. onCreate publishes the instance through
 * getApplication and calls preInit. preInit sets up preferences and activity tracking, then starts
 * a daemon thread for the login SDK, analytics, notifications and the foreground service.
 * firstActivityStartupInit, guarded by the initialized flag, starts a second daemon thread for
 * push, caches, TalkingData and crash handling, then begins loading emoji data. The static nested
 * runnables reach the app only through getApplication, so the instance must be set before either
 * thread starts.
 */
package com.m4399.forums.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.m4399.forums.app.ServerHostManager;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.cache.CacheManager;
import com.m4399.forums.app.host.HostAddressProvider;
import com.m4399.forums.lifecycle.ActivityTracker;
import com.m4399.forums.msg.GroupMessageReadManager;
import com.m4399.forums.msg.NotifyManager;
import com.m4399.forums.settings.AppSettings;
import com.m4399.forums.settings.OnlineConfigManager;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.startup.StartupManager;
import com.m4399.forums.cache2.TopicReadCache;
import com.m4399.forums.emoji.EmojiDataProvider;
import com.m4399.forums.manager.push.ForumsPushManager;
import com.m4399.forums.service.ForegroundService;
import com.m4399.forums.utils.glide.GlideUtil;
import com.m4399.forumslib.AccountLoginHandler;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.FeatureFlags;
import com.m4399.forumslib.KeyValueStore;
import com.m4399.forumslib.UrlResolver;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.compat.CompatManager;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * 论坛应用的Application。
 */
public class ForumsApplication extends ApplicationBase {

    private static final String TAG = "ForumsApplication";

    /**
     * Static handle returned by getApplication; it is null until onCreate assigns it, so code
     * running before onCreate sees null.
     */
    private static ForumsApplication instance2;
    /**
     * Set on the first firstActivityStartupInit call so later calls return early; setInitialized
     * can clear it to let that stage run again.
     */
    private boolean initialized = false;
    /**
     * Holds the LeakCanary watcher, or null when leak watching is off or not yet set up;
     * getLeakWatcher fills it lazily.
     */
    private RefWatcher refWatcher;

    public static ForumsApplication getApplication() {
        return instance2;
    }

    @Override
    public UrlResolver getUrlResolver() {
        return HostAddressProvider.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it comes after super.attachBaseContext and
        // before any class in a secondary dex is loaded.
        MultiDex.install(this); //多dex加载
    }

    @Override
    public FeatureFlags getFeatureFlags() {
        return AppSettings.getInstance();
    }

    @Override
    public KeyValueStore getKeyValueStore() {
        return CacheManager.getInstance();
    }

    @Override
    public BuildType getBuildType() {
        return AppInfo.getReleaseMode();
    }

    @Override
    public IHttpUserAgent getHttpAgent() {
        return HttpAgentProvider.getInstance();
    }

    @Override
    public String getRootPath() {
        // Delegates to getRootDir, so both hooks yield the same path.
        return getRootDir();
    }

    @Override
    public IServerHostManager getServerHostManager() {
        return ServerHostManager.getInstance();
    }

    @Override
    public IStartupConfig getStartupConfig() {
        return StartupConfigImpl.getInstance();
    }

    @Override
    public AccountLoginHandler getAccountLoginHandler() {
        return LoginManager.getInstance();
    }

    @Override
    public String getRootDir() {
        return "/ExampleApp";
    }

    public String getChannel2() {
        return AppInfo.getChannel();
    }

    public int getVersionCode2() {
        return AppInfo.getVersionCode();
    }

    public String getVersionName2() {
        return AppInfo.getVersionName();
    }

    public void installLeakCanary() {
        // Expects the stored toggle to be a non-null Boolean, since the cast unboxes it. When the
        // toggle is off the watcher is cleared, so getLeakWatcher may try again on a later call.
        if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_LEAKCANARY_TOGGLE)) {
            refWatcher = LeakCanary.install(this);
        } else {
            refWatcher = null;
        }
    }

    /**
     * 对Application的一些初始化操作
     */
    public void preInit() {
        MyLog.d(TAG, "AppConfigManager  preInit ");
        SharedPrefsUtil.initialize();
        ActivityTracker.getInstance().register();
        MyLog.d(TAG, "App-ForumsLifecycleManager  getInstance");

        // Runs after preferences and activity tracking are set up on the main thread, so both are
        // ready before this thread's work starts.
        Thread startupInitThread = new Thread(new AppStartupRunnable(), "applicationStartupInitThread");
        // Daemon, so the thread does not keep the JVM alive; its work runs in parallel with the
        // online-config fetch started next on this thread.
        startupInitThread.setDaemon(true);
        startupInitThread.start();
        OnlineConfigManager.getInstance().fetchOnlineConfig();
    }

    /**
     * 只有在首个Activity启动时初始化
     */
    public synchronized void firstActivityStartupInit() {
        // The method is synchronized, so the check and set of initialized happen atomically and
        // concurrent first activities trigger this stage only once.
        if (initialized) {
            MyLog.info("firstActivityStartupInit has init");
            return;
        }
        initialized = true;
        long beginTime = System.currentTimeMillis();
        // A failure setting the analytics channel is logged and skipped, so the rest of the stage
        // still runs.
        try {
            AnalyticsConfig.setChannel(getChannel2());
        } catch (Exception e) {
            MyLog.w(TAG, e);
        }
        MyLog.d(TAG, "buildChannel ,time:{}", System.currentTimeMillis() - beginTime);

        Thread firstActivityStartupInitThread = new Thread(new FirstActivityStartupRunnable(), "firstActivityStartupInitThread");
        firstActivityStartupInitThread.setDaemon(true);
        // Exceptions thrown in this thread go to CrashHandler even before the runnable calls
        // CrashHandler.register at its end.
        firstActivityStartupInitThread.setUncaughtExceptionHandler(CrashHandler.getInstance());
        firstActivityStartupInitThread.start();

        // Runs on the calling thread after the background thread has been started, so emoji
        // loading begins without waiting for that thread.
        EmojiDataProvider.getInstance().loadEmojiData();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before preInit because the startup thread it spawns calls getApplication and
        // would otherwise get null.
        instance2 = this;
        preInit();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideUtil.getInstance().clearMemoryCache(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Levels above 15 (TRIM_MEMORY_RUNNING_CRITICAL) in Android's ComponentCallbacks2 scale,
        // such as UI_HIDDEN at 20 and the background levels, drop Glide's memory cache; lighter
        // running-state levels keep it.
        if (level > 15) {
            GlideUtil.getInstance().clearMemoryCache(this);
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    static class AppStartupRunnable implements Runnable {
        @Override
        public void run() {
            MyLog.d(TAG, "start applicationStartupInitThread id:{}", Thread.currentThread().getId());
            // checkpoint marks the end of the previous step. Each log below computes -checkpoint +
            // (checkpoint = now), which Java evaluates left to right: it reads the old value, then
            // stores the new one. For example, old 1000 and now 1040 logs 40 and leaves checkpoint
            // at 1040.
            long beginTime = System.currentTimeMillis(), checkpoint = beginTime;
            LoginManager.getInstance().initSdk();
            MyLog.d(TAG, "App-UserCenterManager  initLoginSDK ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            // A failure getting the Umeng agent is logged, and the remaining steps still run.
            try {
                MobclickAgent.getAgent();
                MyLog.d(TAG, "App-MobclickAgent  getAgent ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            } catch (Exception e) {
                MyLog.w(TAG, e);
            }
            NotifyManager.getInstance().start(getApplication());
            MyLog.d(TAG, "App-NotifyManager  pushNotify ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            Application application = getApplication();
            // Starts ForegroundService from this background thread through the Application
            // context.
            application.startService(new Intent(application, ForegroundService.class));
            MyLog.d(TAG, "Start foreground service ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            MyLog.d(TAG, "applicationStartupInitThread init total time:{}", checkpoint - beginTime);
        }
    }

    static class FirstActivityStartupRunnable implements Runnable {
        @Override
        public void run() {
            MyLog.d(TAG, "start firstActivityStartupInitThread id:{}", Thread.currentThread().getId());
            long beginTime = System.currentTimeMillis(), checkpoint = beginTime;
            ForumsApplication application = getApplication();
            // Only touches the LoginManager singleton, which forces its creation and lets that
            // cost be timed.
            LoginManager.getInstance();
            // checkpoint still equals beginTime here, so this form yields the same elapsed value
            // as the later steps.
            MyLog.d(TAG, "Activity-UserCenterManager  init ,time:{}", (checkpoint = System.currentTimeMillis()) - beginTime);
            ForumsPushManager.getInstance().initPushSdk();
            MyLog.d(TAG, "Activity-ForumsPushManager init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            GroupMessageReadManager.getInstance().init();
            MyLog.d(TAG, "Activity-GroupMessageReadManager  init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            CacheManager.getInstance().clearExpired();
            MyLog.d(TAG, "Activity-HttpCacheManager  clearExpireData ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            CompatManager.getInstance();
            MyLog.d(TAG, "Activity-DeviceMatchManager  getInstance ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            TopicReadCache.getInstance().loadReadStates();
            MyLog.d(TAG, "Activity-TopicReadManager  init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            StartupManager.getInstance().initializeAll(application);
            MyLog.d(TAG, "Activity-SystemCompatManager  init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));

            /**
             * 初始化TalkingData
             */
            TCAgent.init(application, AppInfo.getTdAppId(), application.getChannel2());
            TCAgent.setReportUncaughtExceptions(true);
            // SDK logging is turned off only for PUBLIC builds; other build types leave LOG_ON as
            // it is.
            if (AppInfo.getReleaseMode() == BuildType.PUBLIC) {
                TCAgent.LOG_ON = false;
            }
            MyLog.d(TAG, "Activity-TCAgent init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            CrashHandler.getInstance().register();
            MyLog.d(TAG, "App-CrashHandler  init ,time:{}", -checkpoint + (checkpoint = System.currentTimeMillis()));
            // checkpoint now holds the time after the last step, so this logs the whole run time.
            MyLog.d(TAG, "firstActivityStartupInitThread init total time:{}", checkpoint - beginTime);
        }
    }

    @Override
    public RefWatcher getLeakWatcher() {
        // Resolves only when no watcher exists yet. INTERNAL builds consult the LeakCanary toggle,
        // PUBLIC keeps null, and any other build type returns null unchanged. With the toggle off
        // on INTERNAL, each call re-reads it.
        if (refWatcher == null) {
            switch (getBuildType()) {
                case INTERNAL:
                    installLeakCanary();
                    break;
                case PUBLIC:
                    refWatcher = null;
                    break;
                default:
                    break;
            }
        }
        return refWatcher;
    }
}
