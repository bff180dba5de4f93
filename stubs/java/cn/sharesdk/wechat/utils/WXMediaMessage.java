package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (as ShareSDK repackages it): a message holding
 * one media object.
 */
public class WXMediaMessage {

    public Object mediaObject;
}
