/*
 * Connection kinds tracked by NetworkReachabilityManager; NONE also covers other network types.
 */
package com.m4399.forumslib.network;

public enum NetworkState {
    NONE,
    WIFI,
    MOBILE
}
