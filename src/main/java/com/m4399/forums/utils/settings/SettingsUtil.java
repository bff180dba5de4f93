/*
 * Turns the stored browse-type and mobile-network preferences, plus current WiFi availability,
 * into an image-loading decision and an int flow code. For browse type 0, getFlow and isShowImage
 * both depend on isWifiAllowed. getCompactFlow maps isShowImage to 2 or 1.
 */
package com.m4399.forums.utils.settings;

import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forumslib.utils.NetworkUtils;

public class SettingsUtil {

    /**
     * 是否只允许WiFi下加载图片
     */
    private static boolean isWifiAllowed(){
        // A true setting makes this false whatever the network state; only a false setting lets
        // WiFi availability decide.
        boolean mobileNetworkSetting = (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_MOBILE_NETWORK);
        if(mobileNetworkSetting) {
            return false;
        }
        return NetworkUtils.isWifiAvailable();
    }

    public static int getCompactFlow(){
        boolean showImageSetting = isShowImage();
        if(showImageSetting) {
            return 2;
        } else {
            return 1;
        }
    }

    public static int getFlow(){
        int userBrowseType = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_USER_BROWSE_TYPE);
        switch(userBrowseType) {
            case 0:
                if(isWifiAllowed()) {
                    return 2;
                }
                return 1;
            case 1:
                return 101;
            case 2:
                return 100;
            default:
                return 1;
        }
    }

    /**
     * 是否加载图片
     */
    public static boolean isShowImage(){
        int userBrowseType = (Integer) SharedPrefsUtil.getValue(SettingKey.SETTING_USER_BROWSE_TYPE);
        // This is evaluated for every browse type, though only case 0 uses it. Types other than 0,
        // 1 and 2 fall through to false.
        boolean mobileNetworkSetting = isWifiAllowed();
        switch (userBrowseType){
            //Wifi允许时加载
            case 0:
                if(mobileNetworkSetting){
                    return true;
                }
                return false;
            case 1:
            case 2:
                return true;
        }
        return false;
    }
}
