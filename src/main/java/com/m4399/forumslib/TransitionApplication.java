/*
 * Concrete BaseApplication whose overridden framework hooks all return fixed neutral values: empty
 * strings, false, zero, empty header maps and event methods that do nothing. Each getter builds a
 * new anonymous object on every call rather than caching one. Subclasses such as ApplicationBase
 * inherit these answers unless they override them.
 */
package com.m4399.forumslib;

import android.app.Activity;
import android.support.v4.util.ArrayMap;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.swapper.interfaces.IHttpUserAgent;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.IStatEvent;

import java.util.Map;

public class TransitionApplication extends BaseApplication {
    /**
     * The agent sends no extra headers and returns empty user-agent strings for both normal and
     * download requests.
     */
    @Override
    public IHttpUserAgent getHttpAgent() {
        return new IHttpUserAgent() {

            @Override
            public ArrayMap<String, String> getHttpRequestHeader() {
                // A new empty map is returned on each call, so anything a caller puts into it does
                // not carry over to the next request.
                return new ArrayMap<>();
            }

            @Override
            public String getDownloadRequestAgent() {
                return "";
            }

            @Override
            public String getHttpRequestAgent() {
                return "";
            }
        };
    }

    /**
     * Every API slot is reported as non-dynamic, unchangeable and unchanged. Main, standby and
     * static wap host lookups all return empty strings, and reset does nothing. The int slot
     * argument is never read.
     */
    @Override
    public IServerHostManager getServerHostManager() {
        return new IServerHostManager() {

            @Override
            public boolean isDynamicApi(int paramInt) {
                return false;
            }

            @Override
            public String getApiServerHost(int paramInt) {
                return "";
            }

            @Override
            public boolean isCouldChangeApi(int paramInt) {
                return false;
            }

            // Both arguments are ignored, and an empty host is returned instead of the given
            // string.
            @Override
            public String changeApiHost(String paramString, int paramInt) {
                return "";
            }

            @Override
            public boolean isApiChanged(int paramInt) {
                return false;
            }

            @Override
            public void resetApiServerHost() {

            }

            @Override
            public String getStaticWapApiServerHost() {
                return "";
            }

            @Override
            public String getApiServerHostStandby(int paramInt) {
                return "";
            }
        };
    }

    /**
     * Startup settings are constant: release mode and version code are 0, names, environment,
     * channel and push keys are empty, and every switch is off, including debug, log writing, leak
     * checking and the launch guide.
     */
    @Override
    public IStartupConfig getStartupConfig() {
        return new IStartupConfig() {
            @Override
            public int getReleaseMode() {
                return 0;
            }

            @Override
            public boolean isDingzhiChannel() {
                return false;
            }

            @Override
            public int getVersionCode() {
                return 0;
            }

            @Override
            public String getVersionName() {
                return "";
            }

            @Override
            public String getDefaultEnv() {
                return "";
            }

            @Override
            public String getChannel() {
                return "";
            }

            @Override
            public boolean isOpenUmeng() {
                return false;
            }

            @Override
            public boolean isVerifyChannel() {
                return false;
            }

            @Override
            public String getPushKeysDescription() {
                return "";
            }

            @Override
            public boolean isShowLaunchGuide() {
                return false;
            }

            @Override
            public boolean isDebug() {
                return false;
            }

            @Override
            public boolean isWriteLog() {
                return false;
            }

            @Override
            public boolean isLeakCanary() {
                return false;
            }
        };
    }

    /**
     * Every statistics method discards its arguments, so events, logs and page timings sent
     * through this object record nothing.
     */
    @Override
    public IStatEvent getStatEvent() {
        return new IStatEvent() {
            @Override
            public void onEvent(String paramString1, String paramString2, Map<String, String> paramMap) {

            }

            @Override
            public void onEvent(String paramString, Map<String, String> paramMap) {

            }

            @Override
            public void onEvent(String paramString1, String paramString2) {

            }

            @Override
            public void onEvent(String paramString, String... paramVarArgs) {

            }

            @Override
            public void onEvent(String paramString) {

            }

            @Override
            public void onEventLog(String paramString, Map<String, Object> paramMap, boolean paramBoolean) {

            }

            @Override
            public void onPageStart(String paramString) {

            }

            @Override
            public void onPageEnd(String paramString) {

            }

            // Activity pause and resume reports are ignored in the same way as page start and end.
            @Override
            public void onPause(Activity paramActivity) {

            }

            @Override
            public void onResume(Activity paramActivity) {

            }
        };
    }

    /**
     * This only defers to BaseApplication. ApplicationBase assigns its static instance after this
     * returns, so code running inside BaseApplication.onCreate cannot yet rely on
     * ApplicationBase.getApplication.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The root path is empty here; ApplicationBase subclasses report their directory separately
     * through getRootDir.
     */
    @Override
    public String getRootPath() {
        return "";
    }
}
