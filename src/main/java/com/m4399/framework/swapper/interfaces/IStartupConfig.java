/*
 * Read-only values the app supplies at startup: release mode, version, channel, default
 * environment and on/off switches. Only getters are declared, so nothing here changes them.
 */
package com.m4399.framework.swapper.interfaces;

/**
 * 应用启动配置
 */
public interface IStartupConfig {

    /**
     * 发布模式：1正式，2内测
     */
    int getReleaseMode();

    boolean isDingzhiChannel();

    int getVersionCode();

    String getVersionName();

    /**
     * 默认的接口环境，如online
     */
    String getDefaultEnv();

    String getChannel();

    boolean isOpenUmeng();

    boolean isVerifyChannel();

    String getPushKeysDescription();

    boolean isShowLaunchGuide();

    boolean isDebug();

    boolean isWriteLog();

    boolean isLeakCanary();
}
