/*
 * Classifies a NetworkInfo snapshot as no network, Wi-Fi or a mobile generation, and names that
 * class. Every check reads the one held NetworkInfo, which setNetworkInfo can replace. A null or
 * disconnected NetworkInfo counts as no network.
 */
package com.m4399.framework.manager.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络状态
 */
public class NetworkStats {
    /**
     * These are the codes getNetworkType returns; getNetworkTypeName maps each one to a label.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;
    public static final int NETWORK_MOBILE = 5;

    private NetworkInfo networkInfo;

    public NetworkStats(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    /**
     * 网络是否已连接
     */
    public boolean networkAvalible() {
        // Every other check goes through this, so a null networkInfo never reaches getType or
        // getSubtype.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean checkIsWifi() {
        return networkAvalible() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否移动网络
     */
    public boolean networkMobile() {
        return networkAvalible() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 网络类型：0无网络，1 wifi，2/3/4 对应2G/3G/4G，5其他移动网络
     */
    public int getNetworkType() {
        if (!networkAvalible()) {
            return NETWORK_NONE;
        }
        if (checkIsWifi()) {
            return NETWORK_WIFI;
        }
        // Reached for any connected network that is not Wi-Fi, so the subtype decides even for
        // non-mobile types. Example: LTE gives 4, HSPA gives 3, and a subtype not listed here,
        // such as NR, gives 5.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_MOBILE;
        }
    }

    public String getNetworkTypeName() {
        switch (getNetworkType()) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_MOBILE:
                return "MOBILE";
            // Covers NETWORK_NONE, the only other value getNetworkType returns.
            default:
                return "NONE";
        }
    }
}
