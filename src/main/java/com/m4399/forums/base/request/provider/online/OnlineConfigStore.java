/*
 * Requests the system configuration from /fapi/index-sysConfig, sending a screen density bucket,
 * the app channel, caller-set device identifiers and, when known, the first-open time. handleData
 * overwrites every configuration field from the response: icon, logo, channel ad, device login
 * serial, minimum system version, dynamic apk entries, agreement version and the user-search
 * switch. The getters then expose these values. The setters must run before fillParams for their
 * values to be sent, and clear does nothing, so values persist until the next response.
 */
package com.m4399.forums.base.request.provider.online;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.dynamic.DynamicApkInfo;
import com.m4399.forums.models.online.ChannelAdInfo;
import com.m4399.forums.models.online.OnlineConfigItemInfo;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线系统配置请求
 */
public class OnlineConfigStore extends ApiRequest {
    private OnlineConfigItemInfo logo;
    private OnlineConfigItemInfo icon;
    private ChannelAdInfo channelAd;
    private String deviceLoginSn;
    private int minSysVer;

    private List<DynamicApkInfo> eggs;

    private long agreementVersion;

    private String deviceId;
    private String mac;
    private String androidId;

    /**
     * Held in milliseconds, as the division by 1000 when sending shows; a value of zero or less
     * leaves first_time_open out.
     */
    private long firstOpenTime;

    private boolean noUserSearch;

    /**
     * Maps densityDpi to a level where lower numbers mean denser screens: 480 gives 1, 240 gives 2
     * and 160 gives 3.
     */
    private int getDensityLevel() {
        int density = ForumsApplication.getApplication().getResources().getDisplayMetrics().densityDpi;
        if (density >= 320) {
            return 1;
        } else if (density >= 240) {
            return 2;
        } else {
            return 3;
        }
    }

    public ChannelAdInfo getChannelAd() {
        return channelAd;
    }

    public String getDeviceLoginSn() {
        return deviceLoginSn;
    }

    public List<DynamicApkInfo> getEggs() {
        return eggs;
    }

    public OnlineConfigItemInfo getIcon() {
        return icon;
    }

    public OnlineConfigItemInfo getLogo() {
        return logo;
    }

    public long getAgreementVersion() {
        return agreementVersion;
    }

    public int getMinSysVer() {
        return minSysVer;
    }

    public boolean isNoUserSearch() {
        return noUserSearch;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("resolution", getDensityLevel());
        params.put("device_id", deviceId);
        params.put("mac", mac);
        params.put("android_id", androidId);
        // The channel comes from the application object rather than from a setter.
        params.put("channel", ForumsApplication.getApplication().getChannel2());

        if (this.firstOpenTime > 0) {
            // Integer division converts to seconds, so 1234567 becomes 1234.
            params.put("first_time_open", this.firstOpenTime / 1000);
        }
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    @Override
    public void handleData(JSONObject result) {
        JSONObject iconJson = ForumsJsonUtilPK.getJSONObject("icon", result);
        icon = Fson.convert2Model(iconJson, OnlineConfigItemInfo.class);

        JSONObject logoJson = ForumsJsonUtilPK.getJSONObject("logo", result);
        logo = Fson.convert2Model(logoJson, OnlineConfigItemInfo.class);

        JSONObject channelAdJson = ForumsJsonUtilPK.getJSONObject("channel", result);
        channelAd = Fson.convert2Model(channelAdJson, ChannelAdInfo.class);

        deviceLoginSn = ForumsJsonUtilPK.getString("device_login_sn", result);
        minSysVer = ForumsJsonUtilPK.getInt("minSysVer", result);

        eggs = ForumsJsonUtilPK.parseArray(result, "egg", DynamicApkInfo.class);


        // Passes 0 as the fallback value for this key.
        agreementVersion = ForumsJsonUtilPK.getLong("app_agreement_version", result, 0);
        // A switch value of 0 makes noUserSearch true, and any other value makes it false.
        noUserSearch = ForumsJsonUtilPK.getInt("no_user_search_switch", result) == 0;
    }

    public void setFirstOpenTime(final long firstOpenTime) {
        this.firstOpenTime = firstOpenTime;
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
        return "/fapi/index-sysConfig";
    }
}
