/*
 * Fetches a udid from the server, passing the startup channel, and holds it for getUdid. The same
 * response carries a launcher area and audit rules, which are written to Config. parseResponseData
 * tries a native decrypt of the returned udid and keeps the raw string if the native method is not
 * linked. It stores the result only when it is non-empty. isEmpty reports whether a udid is held,
 * and clearAllData drops it. isCacheFailureRequest returns true.
 */
package com.m4399.framework.providers.udid;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class UdidDataProvider extends NetworkDataProvider {
    private String udid = "";

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap requestParams) {
        requestParams.put("channel", BaseApplication.getApplication().getStartupConfig().getChannel());
    }

    @Override
    protected void parseResponseData(JSONObject json) {
        String udidEncoded = JSONUtils.getString("udid", json);
        if (!TextUtils.isEmpty(udidEncoded)) {
            // falls back to the raw value when the native decrypt is unavailable
            String udid = udidEncoded;
            try {
                udid = AppNativeHelper.desCbcDecrypt(udidEncoded);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(udid)) {
                // Any character outside ASCII letters and digits makes the decoded value get cut
                // to at most its first 25 characters.
                if (!udid.matches("[a-zA-Z0-9]*")) {
                    // For example, a 30-character decoded value containing '=' keeps its first 25
                    // characters. A 10-character one stays whole, because Math.min caps the end at
                    // the length.
                    udid = udid.substring(0, Math.min(25, udid.length()));
                }
                this.udid = udid;
            }
        }
        String userLauncherStyle = JSONUtils.getString("area", json);
        if (!TextUtils.isEmpty(userLauncherStyle)) {
            Config.setValue(SysConfigKey.USER_LAUNCHER_AREA, userLauncherStyle);
        }
        String auditRules = JSONUtils.getString("audit_rules", json);
        // Unlike area, this has no emptiness check, so whatever getString returns replaces the
        // stored rules.
        Config.setValue(SysConfigKey.AUDIT_RULES, auditRules);
    }

    @Override
    protected void clearAllData() {
        // Null rather than empty, but TextUtils.isEmpty treats both alike, so isEmpty still
        // reports true; getUdid returns null here.
        udid = null;
    }

    public String getUdid() {
        return udid;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(udid);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("android/box/general/v3.1/software-getUdid.html", 2, listener);
    }

    @Override
    protected boolean isCacheFailureRequest() {
        return true;
    }
}
