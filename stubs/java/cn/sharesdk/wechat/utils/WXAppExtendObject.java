package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's WXAppExtendObject (as ShareSDK repackages it): an app message
 * carrying extra info.
 */
public class WXAppExtendObject {

    public String extInfo;
}
