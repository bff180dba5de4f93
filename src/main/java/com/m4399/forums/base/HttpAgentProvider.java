/*
 * Supplies the network layer with two user-agent strings and a map of identity headers. The
 * download agent imitates a mobile browser string built from the OS release, locale, model and
 * build ID. The API agent packs app version, device, screen size, network state, server-issued
 * device sign, version code and channel into one URL-encoded string. The header map carries login
 * tokens, device identifiers and, on internal builds, the selected server environment. Every value
 * is read afresh on each call.
 */
package com.m4399.forums.base;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.network.NetworkReachabilityManager;
import com.m4399.forumslib.network.NetworkState;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.udid.UdidManager;
import com.m4399.framework.swapper.interfaces.IHttpUserAgent;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * User agent and header provider for HTTP requests
 * 
 */
public class HttpAgentProvider implements IHttpUserAgent {

    private HttpAgentProvider() {
        super();
    }

    private static HttpAgentProvider mInstance;

    public static HttpAgentProvider getInstance() {
        if (null == mInstance) {
            mInstance = new HttpAgentProvider();
        }
        return mInstance;
    }

    @Override
    public String getDownloadRequestAgent() {
        Locale loc = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();

        // Add version
        final String version = Build.VERSION.RELEASE;
        // A release such as "9" is used as is. One starting with a non-digit becomes "3.1", and an
        // empty one becomes "1.0".
        if (version.length() > 0) {
            if (Character.isDigit(version.charAt(0))) {
                buffer.append(version);
            } else {
                // default to "3.1"
                buffer.append("3.1");
            }
        } else {
            // default to "1.0"
            buffer.append("1.0");
        }
        buffer.append("; ");

        // Add language
        String language = loc.getLanguage();
        if (language != null) {
            // With locale zh_CN this adds "zh-cn", the country being lowercased under the default
            // locale.
            buffer.append(normalizeLanguage(language));
            String country = loc.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase(Locale.getDefault()));
            }
        } else {
            buffer.append("en");
        }

        buffer.append(";");

        // Add the model for release builds
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append(" ");
                buffer.append(model);
            }
        }

        // Add the build ID
                final String id = Build.ID;
                // The build ID is appended whatever the codename, while the model above needs
                // codename REL.
                if (id.length() > 0) {
                    buffer.append(" Build/");
                    buffer.append(id);
                }

        // Add changeable content
        String mobile = "Mobile ";
        String format = "Mozilla/5.0 (Linux; U; <xliff:g id=\"x\">Android %s</xliff:g>)AppleWebKit/534.30 (KHTML, like Gecko)"
                + " Version/4.0 <xliff:g id=\"mobile\">%s</xliff:g>Safari/534.30";
        // For release "9", locale zh_CN, model "X" and ID "ABC", the first placeholder receives
        // "9; zh-cn; X Build/ABC" and the second receives "Mobile ". A fixed suffix is then
        // appended after a comma.
        return String.format(format, buffer, mobile) + ",4399GameCenter";
    }

    @Override
    public String getHttpRequestAgent() {
        String versionName = AppInfo.getVersionName();
        String deviceName = DeviceUtils.getDeviceName();
        String osVersion = DeviceUtils.getSdkVersion();
        ForumsApplication app = ForumsApplication.getApplication();
        int pixWidth = DeviceUtils.getDeviceWidthPixels(app);
        int pixHeight = DeviceUtils.getDeviceHeightPixels(app);
        String resolution = Integer.toString(pixWidth) + "x"
                + pixHeight;
        String networkState;
        // When the mobile-network setting is on, MOBILE is reported whatever the actual
        // connection. Otherwise the live reachability state is used, or "NONE" if none is known.
        if ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_MOBILE_NETWORK)) {
            networkState = NetworkState.MOBILE.toString();
        } else {
            Enum state = NetworkReachabilityManager.getState();
            networkState = state != null ? state.toString() : "NONE";
        }
        String channelId = app.getChannel2();
        String deviceSign = (String) SharedPrefsUtil.getValue(
                SettingKey.DEVICE_SIGN_FROM_SERVER);
        String isCheckMode = ((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_TEST_SERVER_ERROR_MODE)) ? ";error"
                : "";
        // Fields are joined with ';' inside the parentheses. In error-test mode, ";error" follows
        // the channel.
        String userAgent = "app.4399.forums/" + versionName + "("
                + "android;" + deviceName + ";"
                + osVersion + ";"
                + resolution + ";"
                + networkState + ";"
                + deviceSign + ";"
                + app.getVersionCode2() + ";"
                + channelId + isCheckMode

                + ")";

        // The single-argument URLEncoder.encode uses the platform default charset. Spaces become
        // '+' and ';' becomes "%3B".
        return URLEncoder.encode(userAgent);
    }

    /**
     * Maps the legacy codes that Java's Locale reports for Hebrew, Indonesian and Yiddish to their
     * current forms. Other codes pass through unchanged.
     */
    private String normalizeLanguage(String language) {
        if (language == null)
            return null;
        else if ("iw".equals(language))
            return "he";
        else if ("in".equals(language))
            return "id";
        else if ("ji".equals(language))
            return "yi";
        return language;
    }

    @Override
    public ArrayMap<String, String> getHttpRequestHeader() {
        ArrayMap<String, String> httpHeader = new ArrayMap<>();
        String mAuth = (String) Config.getValue(SysConfigKey.AUTH_LOGIN_TOKEN);
        String mAuthCode = (String) Config.getValue(SysConfigKey.AUTH_LOGIN_CODE);
        httpHeader.put("mauth", mAuth);
        httpHeader.put("mauthcode", mAuthCode);

        String mUdid = UdidManager.getInstance().getUdid();
        String mDeviceId = (String) Config.getValue(SysConfigKey.UNIQUEID);
        httpHeader.put("mudid", mUdid);
        httpHeader.put("mdeviceId", mDeviceId);

        String macAddress = (String) Config.getValue(SysConfigKey.MAC_ADDRESS);
        String androidId = (String) Config.getValue(SysConfigKey.ANDROID_ID);
        httpHeader.put("m-id", macAddress);
        httpHeader.put("a-id", androidId);
        //释放内测模式显示测试的环境
        if (BaseApplication.getApplication().getStartupConfig()
                .getReleaseMode() == 2) {
            // Reached only for release mode 2, the value StartupConfigImpl reports for internal
            // builds. The header then reads as the package name, a slash and the chosen
            // environment.
            String currentEnv = (String) Config
                    .getValue(SysConfigKey.HTTP_ENVIRONMENT);
            httpHeader.put("current-env", BaseApplication.getApplication().getPackageName() + "/" + currentEnv);
        }
        return httpHeader;
    }
}
