/*
 * Adapts AppInfo to the framework's IStartupConfig interface as a lazily created singleton.
 * Version, channel, log writing, isLeakCanary, environment and release mode all come from AppInfo.
 * The launch guide, isOpenUmeng, debug, channel verification and isDingzhiChannel switches are
 * fixed at false, and the push key description is null.
 */
package com.m4399.forums.base;

import com.m4399.framework.swapper.interfaces.IStartupConfig;

/**
 * IStartupConfig implementation backed by AppInfo
 * 
 */

public class StartupConfigImpl implements IStartupConfig {

    private static StartupConfigImpl i;

    public static StartupConfigImpl getInstance() {
        synchronized (StartupConfigImpl.class) {
            if (i == null) {
                i = new StartupConfigImpl();
            }
        }
        return i;
    }

    @Override
    public String getVersionName() {
        return AppInfo.getVersionName();
    }

    @Override
    public String getChannel() {
        return AppInfo.getChannel();
    }

    @Override
    public boolean isShowLaunchGuide() {
        return false;
    }

    @Override
    public boolean isOpenUmeng() {
        return false;
    }

    @Override
    public boolean isWriteLog() {
        return AppInfo.isWriteLog();
    }

    @Override
    public boolean isLeakCanary() {
        return AppInfo.isLeakCanary();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getPushKeysDescription() {
        return null;
    }

    @Override
    public boolean isVerifyChannel() {
        return false;
    }

    @Override
    public boolean isDingzhiChannel() {
        return false;
    }

    @Override
    public int getReleaseMode() {
        // Converts the build type into the framework's number: INTERNAL gives 2 and PUBLIC gives
        // 1. HttpAgentProvider checks for 2 before adding its current-env header.
        return AppInfo.getReleaseMode() == com.m4399.forumslib.model.BuildType.INTERNAL
                ? 2
                : 1;
    }

    @Override
    public String getDefaultEnv() {
        return AppInfo.getDefaultEnv();
    }

    @Override
    public int getVersionCode() {
        return AppInfo.getVersionCode();
    }

}
