/*
 * Answers connectivity questions through the application context's ConnectivityManager.
 * getActiveNetworkInfo supplies both isNetworkAvailable and isWifiAvailable, while
 * isMobileNetworkAvailable queries the mobile network type directly. Each method reports a failure
 * as null or false rather than throwing.
 */
package com.m4399.forumslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m4399.forumslib.ApplicationBase;

public class NetworkUtils {
    /**
     * 获取网络状态
     *
     * @return
     */
    public static NetworkInfo getActiveNetworkInfo() {
        // A null application makes getSystemService throw inside the try, and the method then
        // returns null.
        Context context = ApplicationBase.getApplication();
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                info = connectivity.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            MyLog.e("NetworkUtils", e);
        }

        return info;
    }

    /**
     * 移动网络是否连接
     *
     * @return
     */
    public static boolean isMobileNetworkAvailable() {
        Context context = ApplicationBase.getApplication();
        boolean available;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // On a device with no mobile network type, getNetworkInfo returns null; the resulting
            // exception is caught and reported as unavailable.
            available = connectivity.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE)
                    .isAvailable();
        } catch (Exception e) {
            available = false;
            MyLog.e("NetworkUtils", e);
        }

        return available;
    }

    /**
     * 网络是否连接
     *
     * @return
     */
    public static boolean isNetworkAvailable() {
        boolean available;
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Requires both checks: isAvailable means the network could be used, and isConnected means
        // it is up right now.
        available = (networkInfo != null
                && networkInfo.isAvailable() && networkInfo.isConnected());
        return available;
    }

    /**
     * 是否是无线局域网连接
     *
     * @return
     */
    public static boolean isWifiAvailable() {
        boolean available;
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // Only the active network counts, so a Wi-Fi link that is connected but not active returns
        // false.
        available = (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isAvailable() && networkInfo.isConnected());
        return available;
    }
}
