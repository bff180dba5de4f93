/*
 * Holds one process-wide on/off flag for network use, starting enabled, and turns it back on
 * whenever the user session reports a logout.
 */
package com.m4399.forums.base;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forumslib.MarkerInterfaceD;

/**
 * 网络开关监听器
 */
public class NetworkSwitchListener implements MarkerInterfaceD, UserSession.AuthListener {

    private static NetworkSwitchListener i;
    private boolean enabled = true;

    public static NetworkSwitchListener getInstance() {
        synchronized (NetworkSwitchListener.class) {
            if (i == null) {
                i = new NetworkSwitchListener();
                // Registered only on first creation, inside the lock, so the session delivers auth
                // changes to this single instance.
                LoginManager.getInstance().getSession().addListener(i);
            }
        }
        return i;
    }

    private NetworkSwitchListener() {
    }

    // 开始为开启网络模式
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 离线模式切换时调用，目前不做处理
     */
    public void setOfflineMode(boolean isOffline) {

    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // A login leaves the flag unchanged; only a logout forces it back on.
        if (!isLogin) {
            setEnabled(true);
        }
    }
}
