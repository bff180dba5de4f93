/*
 * Reports to /fapi/post-agree that the user accepted a given agreement version, and ignores the
 * response. The device is identified by the udid the server issued earlier, or by locally read
 * device identifiers when no udid is stored.
 */
package com.m4399.forums.base.network.request.privacy;

import android.text.TextUtils;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.DeviceUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户协议同意上报接口
 */
public class PrivacyVersionRequest extends ApiRequest {

    /**
     * Set once in the constructor and sent unchanged as the version parameter.
     */
    private long version;

    public PrivacyVersionRequest(long version) {
        this.version = version;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        String udid = (String) SharedPrefsUtil.getValue(SettingKey.DEVICE_SIGN_FROM_SERVER);
        // The udid key is always put, even when the value is empty or null; the fallback below
        // adds fields beside it rather than replacing it.
        params.put("udid", udid);
        // 没有服务端下发的设备标识时，改为上报设备信息
        if (TextUtils.isEmpty(udid)) {
            params.put("device_id", DeviceUtils.getDeviceId());
            params.put("mac", DeviceUtils.getMAC());
            params.put("android_id", DeviceUtils.getAndroidId());
        }
        params.put("version", version);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/post-agree";
    }
}
