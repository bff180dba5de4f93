/*
 * Fetches upgrade information for the host app and a plugin from a fixed server endpoint and keeps
 * the parsed result. The constructor gathers app and device values through initParams, and the
 * caller sets the upgrade kind before calling loadData. buildRequestParams sends these fields with
 * the request. parseResponseData builds an UpgradeModel through an overridable factory and records
 * any top-level lastVersion or lastVersionCode. The getters prefer those top-level values and fall
 * back to the model, so they should only be called after a response has been parsed.
 */
package com.m4399.upgrade.provider;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.swapper.interfaces.IStartupConfig;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.upgrade.model.UpgradeModel;

import org.json.JSONObject;

/**
 * 应用升级请求Provider
 */
public class AppUpgradeProvider extends NetworkDataProvider {

    protected String     mDeviceModel;
    protected String     mChannel;
    protected String     mPackageName;
    protected String     mDeviceId;
    protected String     mLastVersion;
    /**
     * Zero means no lastVersionCode has been recorded, so getLastVersionCode falls back to the
     * model's code.
     */
    protected int        mLastVersionCode = 0;

    protected int        mVersionCode;
    protected int        mOSVersionCode;
    protected String     mCheckUpgradeKind;

    /**
     * These plugin fields are not assigned in this class, so they are sent with their defaults
     * (null and 0) unless a subclass sets them.
     */
    protected String     mPluginPackageName;
    protected int        mPluginVersionCode;
    protected String     mPluginMD5;

    private UpgradeModel upgradeModel;

    public AppUpgradeProvider() {
        initParams();
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        // 当前的version code
        params.put("versionCode", mVersionCode);
        // 当前包名
        params.put("package", mPackageName);
        // 手机os version code
        params.put("osVersionCode", mOSVersionCode);
        // 升级类型
        params.put("type", mCheckUpgradeKind);
        // 渠道
        params.put("qudao", mChannel);
        // 插件的包名
        params.put("pluginPackage", mPluginPackageName);
        // 插件的版本号
        params.put("pluginVersion", mPluginVersionCode);
        // 插件md5
        params.put("pluginMd5", mPluginMD5);

        // The network type is added only when the current network is known; otherwise the key is
        // left out.
        NetworkStats networkStats = NetworkStatusManager.getCurrentNetwork();
        if (networkStats != null) {
            params.put("network", networkStats.getNetworkType());
        }
    }

    public String getCheckUpgradeKind() {
        return mCheckUpgradeKind;
    }

    public String getLastVersion() {
        // A non-empty lastVersion from the response takes priority; a null or empty value falls
        // back to the model's version name.
        if (!TextUtils.isEmpty(mLastVersion)) {
            return mLastVersion;
        }
        return upgradeModel.getVersionName();
    }

    public int getLastVersionCode() {
        // For example, a response with lastVersionCode 120 returns 120, while an absent value or 0
        // returns the model's version code.
        if (mLastVersionCode == 0) {
            return upgradeModel.getVersionCode();
        }
        return mLastVersionCode;
    }

    public int getPluginVersionCode() {
        return mPluginVersionCode;
    }

    public UpgradeModel getUpgradeModel() {
        return upgradeModel;
    }

    protected void initParams() {
        mDeviceId = (String) Config.getValue(SysConfigKey.UNIQUEID);
        IStartupConfig startupConfig =
                BaseApplication.getApplication().getStartupConfig();
        mVersionCode = startupConfig.getVersionCode();
        mDeviceModel = DeviceUtils.getDeviceName();
        mChannel = startupConfig.getChannel();
        mPackageName = BaseApplication.getApplication().getPackageName();
        mOSVersionCode = Build.VERSION.SDK_INT;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("service/android/v1.0/app-upgradeWithPlugin.html", 1, listener);
    }

    /**
     * Subclasses can override this to return their own UpgradeModel type; parseResponseData passes
     * in the current upgrade kind.
     */
    protected UpgradeModel newAppUpgradeModel(String checkUpgradeKind) {
        return new UpgradeModel(checkUpgradeKind);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // Each response replaces the model, but the two lastVersion fields are overwritten only
        // when their keys are present, so values from an earlier response can remain.
        upgradeModel = newAppUpgradeModel(mCheckUpgradeKind);
        upgradeModel.parse(jsonObject);
        if(jsonObject.has("lastVersion")){
            mLastVersion = JSONUtils.getString("lastVersion", jsonObject);
        }
        if(jsonObject.has("lastVersionCode")){
            mLastVersionCode = JSONUtils.getInt("lastVersionCode", jsonObject);
        }
    }

    public void setCheckAppUpgradeKind(String kind) {
        mCheckUpgradeKind = kind;
    }

    @Override
    protected void clearAllData() {
        // default empty
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, whatever was parsed.
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

}
