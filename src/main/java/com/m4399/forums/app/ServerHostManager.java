/*
 * Chooses the base host for each API pool index and can switch an index to its standby host,
 * keeping the current CDN host and dynamic host as instance state. The private constructor
 * resolves both hosts once from Config, using resolveCdnHost and resolveApiHost, which pick by
 * release mode and, in mode 2, by the configured HTTP environment. changeApiHost rewrites a URL
 * onto the standby host, stores that host and sets a flag that isApiChanged reports;
 * getApiServerHost then hands out the stored host. resetApiServerHost re-resolves both stored
 * hosts from config. Index 1 uses the CDN host, indices 3 and 4 share the dynamic host, and index
 * 5 gets an empty host.
 */
package com.m4399.forums.app;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.swapper.interfaces.IServerHostManager;

public class ServerHostManager implements IServerHostManager {

    /**
     * Only changeApiHost sets these flags, for index 1 and for indices 3 and 4 respectively;
     * isApiChanged reads them.
     */
    private boolean cdnApiChanged = false;
    private boolean dynamicApiChanged = false;
    /**
     * Host for index 1 and unknown indices: the resolved CDN host at first, then the CDN standby
     * after changeApiHost(…, 1).
     */
    private String apiHost;

    /**
     * Host shared by indices 3 and 4: the resolved dynamic host at first, then the dynamic standby
     * after changeApiHost.
     */
    private String dynamicApiHost;

    private static ServerHostManager instance;

    /**
     * Creates the single instance under the class lock, so the constructor's config reads run
     * once; Config and the application's startup config must be ready by the first call.
     */
    public static ServerHostManager getInstance() {
        synchronized (ServerHostManager.class) {
            if (instance == null) {
                instance = new ServerHostManager();
            }
        }
        return instance;
    }

    private ServerHostManager() {
        apiHost = resolveCdnHost();
        dynamicApiHost = resolveApiHost();
    }

    private synchronized static String resolveCdnHost() {
        // The configured CDN host is the default, and it is kept for release mode 1, for any other
        // mode, and in mode 2 when the environment matches none of the names below.
        String serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN);
        switch (BaseApplication.getApplication().getStartupConfig().getReleaseMode()) {
            case 1:
                serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN);
                break;
            case 2:
                // 测试模式下按配置的环境选择地址
                String httpEvn = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                // Each named test environment maps to a fixed redirect host, while "online" reads
                // the configured CDN host again.
                if ("t2".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/cdn.cdnsite.example/t2";
                } else if ("test".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/cdn.cdnsite.example/test";
                } else if ("ot".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/cdn.cdnsite.example/ot";
                } else if ("online".equals(httpEvn)) {
                    serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN);
                }
                break;
        }
        return serverHost;
    }

    private synchronized static String resolveApiHost() {
        // Same default rule as resolveCdnHost but with the dynamic host key; in mode 2 the HTTPS
        // toggle chooses between two sets of fixed hosts for the test environments.
        String serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC);
        switch (BaseApplication.getApplication().getStartupConfig().getReleaseMode()) {
            case 1:
                serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC);
                break;
            case 2:
                String httpEvn = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                // The cast unboxes the toggle, so Config must hold a non-null Boolean for it.
                if (!(boolean) Config.getValue(SysConfigKey.SETTING_HTTPS_TOGGLE)) {
                    if ("t2".equals(httpEvn)) {
                        serverHost = "https://dlstest.imgcdn.example";
                    } else if ("test".equals(httpEvn)) {
                        serverHost = "https://dlstest.imgcdn.example";
                    } else if ("ot".equals(httpEvn)) {
                        serverHost = "https://dlstest.imgcdn.example";
                    } else if ("online".equals(httpEvn)) {
                        serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC);
                    }
                } else {
                    if ("t2".equals(httpEvn)) {
                        serverHost = "http://mobi.testlab.example";
                    } else if ("test".equals(httpEvn)) {
                        serverHost = "http://mobi.testlab.example";
                    } else if ("ot".equals(httpEvn)) {
                        serverHost = "http://mobi.testlab.example";
                    } else if ("online".equals(httpEvn)) {
                        serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC);
                    }
                }
                break;
        }
        return serverHost;
    }

    @Override
    public synchronized String changeApiHost(String oldUrl, int apiPoolIndex) {
        // Unknown indices return the URL unchanged and leave all state alone.
        String newUrl = oldUrl;
        switch (apiPoolIndex) {
            case 1:
                // The host to replace is resolved again from config rather than read from apiHost,
                // so with resolved host H and standby S, "H/list" becomes "S/list", while a URL
                // that does not contain H comes back unchanged.
                String preApiHost = resolveCdnHost();
                String postApiHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN_STANDBY);
                // apiHost switches to the standby even when oldUrl did not contain the resolved
                // host, so later getApiServerHost(1) calls return the standby.
                apiHost = postApiHost;
                newUrl = oldUrl.replace(preApiHost, postApiHost);
                //正在使用第二地址
                cdnApiChanged = true;
                break;
            case 3:
            case 4:
                // Indices 3 and 4 share one stored host and one flag, so a switch made for either
                // one applies to both.
                String original = resolveApiHost();
                dynamicApiHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC_STANDBY);
                newUrl = oldUrl.replace(original, dynamicApiHost);
                //正在使用第二地址
                dynamicApiChanged = true;
                break;
            default:
                break;
        }
        return newUrl;
    }

    @Override
    public synchronized String getApiServerHost(int apiPoolIndex) {
        // Starts as the CDN host, so any index other than 3, 4 or 5 gets the same answer as index
        // 1.
        String originHost = apiHost;
        switch (apiPoolIndex) {
            case 1:
                originHost = apiHost;
                break;
            case 3:
            case 4:
                originHost = dynamicApiHost;
                break;
            case 5:
                originHost = "";
                break;
            default:
                break;
        }
        return originHost;
    }

    @Override
    public synchronized String getApiServerHostStandby(int apiPoolIndex) {
        // Reads the standby from config on every call, not from the stored state: index 1 and
        // unknown indices get the CDN standby, 3 and 4 the dynamic standby, and 5 an empty string.
        String host = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN_STANDBY);
        switch (apiPoolIndex) {
            case 1:
                host = (String) Config.getValue(SysConfigKey.SERVER_HOST_CDN_STANDBY);
                break;
            case 4:
            case 3:
                host = (String) Config.getValue(SysConfigKey.SERVER_HOST_DYNAMIC_STANDBY);
                break;
            case 5:
                host = "";
                break;
            default:
                break;
        }
        return host;
    }

    @Override
    public synchronized String getStaticWapApiServerHost() {
        // Starts empty, so a release mode other than 1 or 2 yields an empty host.
        String serverHost = "";
        switch (BaseApplication.getApplication().getStartupConfig().getReleaseMode()) {
            case 1:
                serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_STATIC_WAP);
                break;
            case 2:
                String httpEvn = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                if ("t2".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/a.mobilesite.example/t2/";
                } else if ("test".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/a.mobilesite.example/test/";
                } else if ("ot".equals(httpEvn)) {
                    serverHost = "http://mobi.testlab.example/redirect/a.mobilesite.example/ot/";
                } else {
                    serverHost = (String) Config.getValue(SysConfigKey.SERVER_HOST_STATIC_WAP);
                }
                break;
        }
        return serverHost;
    }

    @Override
    public boolean isCouldChangeApi(int index) {
        // Exactly the indices that changeApiHost rewrites.
        return index == 1 || index == 3 || index == 4;
    }

    @Override
    public boolean isDynamicApi(int index) {
        return index == 3 || index == 4;
    }

    @Override
    public boolean isApiChanged(int index) {
        switch (index) {
            case 1:
                return cdnApiChanged;
            case 3:
            case 4:
                return dynamicApiChanged;
            default:
                return false;
        }
    }

    @Override
    public void resetApiServerHost() {
        apiHost = resolveCdnHost();
        dynamicApiHost = resolveApiHost();
    }
}
