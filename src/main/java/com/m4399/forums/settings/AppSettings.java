/*
 * Exposes app settings stored in SharedPreferences through the library's FeatureFlags and
 * LibSettings interfaces, and detects the first launch after a version upgrade by comparing the
 * running version code with the last one saved.
 */
package com.m4399.forums.settings;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.FeatureFlags;
import com.m4399.forumslib.LibSettings;

/**
 * 系统设置项
 *
 */
public class AppSettings implements FeatureFlags, LibSettings {

    private static AppSettings instance;

    private AppSettings() {
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static AppSettings getInstance() {
        synchronized (AppSettings.class) {
            if (instance == null) {
                instance = new AppSettings();
            }
        }
        return instance;
    }

    @Override
    public boolean isDebugMode() {
        return SharedPrefsUtil.getValue(SettingKey.SETTING_OPEN_LOG);
    }

    @Override
    public String getChannelName() {
        return SharedPrefsUtil.getValue(SettingKey.HTTP_ENVIRONMENT);
    }

    @Override
    public boolean isLogEnabled() {
        return SharedPrefsUtil.getValue(SettingKey.SETTING_UMENG_EVENT_TOAST);
    }

    /**
     * 判断是否第一次版本升级，
     */
    public boolean isVersionUpgraded() {
        // The very first call stores the current code and returns false. Later, with 10 stored and
        // 12 running, it saves 12 and returns true once, then false until a higher code runs. A
        // lower running code returns false and keeps the stored value.
        int currentVersion = ForumsApplication.getApplication().getVersionCode2();
        int lastVersion = SharedPrefsUtil.getValue(SettingKey.APP_LAST_VERSION_CODE);
        if (lastVersion == 0) {
            // 第一次检测，仅设置为新的版本信息，便于后续判断, 但并不是版本升级
            SharedPrefsUtil.putValue(SettingKey.APP_LAST_VERSION_CODE, currentVersion);
            return false;
        }
        if (currentVersion > lastVersion) {
            // 版本升级, 仅升级后第一次启动生效
            SharedPrefsUtil.putValue(SettingKey.APP_LAST_VERSION_CODE, currentVersion);
            return true;
        }
        return false;
    }

}
