/*
 * Two stateless lookups; the url variant pulls out the host and reuses the host variant.
 */
package com.m4399.framework.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;

/**
 * 网络地址工具
 */
public class NetUtils {

    /**
     * 解析主机的IP地址，失败返回""
     */
    public static String getInetAddress(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        try {
            // getByName may block on a DNS lookup; any exception, including an unknown host, gives
            // "".
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解析url中主机的IP地址，失败返回""
     */
    public static String getInetAddressByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A url with no host, such as "abc", yields a null host, which the empty check in
        // getInetAddress turns into "".
        return getInetAddress(Uri.parse(url).getHost());
    }
}
