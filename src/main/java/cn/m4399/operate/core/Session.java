/*
 * Process-wide holder for state the SDK modules share: the application context, the current
 * validate listener, the login config loader, the account name store and the SDK settings. init
 * fills the context, store and settings, and it must run before anything reads them. The loader is
 * created on first request, and each setter call replaces the listener.
 */
package cn.m4399.operate.core;

import android.content.Context;

import cn.m4399.common.SdkLogger;
import cn.m4399.common.SdkSettings;
import cn.m4399.common.model.UserNameHistory;
import cn.m4399.common.util.SystemUtil;
import cn.m4399.operate.OperateCenter;

public class Session {

    private static Session instance;

    /**
     * Holds the application context passed in from OperateCenter, so activities started from it
     * need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    private OperateCenter.ValidateListener validateListener;
    private LoginUrlLoader loginUrlLoader;

    private UserNameHistory accountStore;
    private SdkSettings settings;

    private String deviceInfo = "";

    public static Session getInstance() {
        synchronized (Session.class) {
            if (instance == null) {
                instance = new Session();
            }
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public LoginUrlLoader getLoginUrlLoader() {
        // Created on first use and then reused, so later callers see the state left by the first
        // fetch.
        if (loginUrlLoader == null) {
            loginUrlLoader = new LoginUrlLoader();
        }
        return loginUrlLoader;
    }

    public OperateCenter.ValidateListener getValidateListener() {
        return this.validateListener;
    }

    public UserNameHistory getAccountStore() {
        return accountStore;
    }

    public SdkSettings getSettings() {
        return settings;
    }

    public void init(Context applicationContext) {
        this.context = applicationContext;
        // Each init call replaces the store and settings with new objects.
        accountStore = new UserNameHistory();
        settings = new SdkSettings();

        deviceInfo = SystemUtil.getDeviceInfo(applicationContext);
        SdkLogger.info("ExampleLoginSDK Version Code : 1.2.22");
    }

    public void setValidateListener(OperateCenter.ValidateListener validateListener) {
        this.validateListener = validateListener;
    }
}
