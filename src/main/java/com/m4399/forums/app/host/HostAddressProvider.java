/*
 * Maps a HostType to a base API address for the library's UrlResolver. Public builds use two fixed
 * addresses, while other builds choose by the HTTP environment saved in shared preferences, and
 * the T1 environment can use an address the user saved. Web URLs always resolve to a single fixed
 * address, whatever the host type.
 */
package com.m4399.forums.app.host;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.base.AppInfo;
import com.m4399.forumslib.UrlResolver;
import com.m4399.forumslib.model.BuildType;
import com.m4399.forumslib.model.HttpEnvironment;
import com.m4399.forumslib.http.HostType;
import com.m4399.forumslib.utils.StringUtils;

public class HostAddressProvider implements UrlResolver {
    public static HostAddressProvider getInstance() {
        synchronized (HostAddressProvider.class) {
            if (instance == null) {
                instance = new HostAddressProvider();
            }
        }
        return instance;
    }

    /**
     * Public and not final, so other code can assign it; getInstance only creates an instance when
     * the field is null.
     */
    public static HostAddressProvider instance;

    @Override
    public String resolveApiUrl(HostType hostType) {
        // Default result for every case not overridden below, such as ONLINE with SERVER_HOST or
        // an environment with no case.
        String apiHost = "http://my.portal.example";
        if (hostType == HostType.CUSTOM_URL) {
            // CUSTOM_URL always gets an empty base, before the release mode is even read.
            return "";
        }
        BuildType buildType = AppInfo.getReleaseMode();
        if (buildType == BuildType.PUBLIC) {
            return hostType == HostType.GAME_HOST ? "http://mapi.apinet.example/" : "http://my.portal.example";
        } else {
            String environment = (String) SharedPrefsUtil.getValue(SettingKey.HTTP_ENVIRONMENT);
            // IP, T2 and T1 give the same address for every host type, while ONLINE and OTAPP
            // change only the host types listed.
            switch (HttpEnvironment.fromValue(environment)) {
                case ONLINE:
                    switch (hostType) {
                        case GAME_HOST:
                            apiHost = "http://mapi.apinet.example/";
                            break;
                    }
                    break;
                case OTAPP:
                    switch (hostType) {
                        case SERVER_HOST:
                            apiHost = "http://api.my.portal.example:82";
                            break;
                        case GAME_HOST:
                            apiHost = "http://mapi.testlab.example/";
                            break;
                    }
                    break;
                case IP:
                    apiHost = "http://192.168.51.203";
                    break;
                case T2:
                    apiHost = "http://api.my.portal.example:81";
                    break;
                case T1:
                    String t1Address = (String) SharedPrefsUtil.getValue(SettingKey.SETTING_ENVIRONMENT_T1_ADDRESS);
                    // A blank or missing saved address falls back to a fixed T1 default.
                    if (!StringUtils.isNotBlank(t1Address)) {
                        t1Address = "http://bbs3387.ot.my.portal.example";
                    }
                    apiHost = t1Address;
                    break;
                default:
                    break;
            }
        }
        return apiHost;
    }

    @Override
    public String resolveWebUrl(HostType hostType) {
        return "http://my.portal.example";
    }
}
