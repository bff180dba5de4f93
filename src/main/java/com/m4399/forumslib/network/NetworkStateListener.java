/*
 * Gets the new state from NetworkReachabilityManager only when it changes.
 */
package com.m4399.forumslib.network;

public interface NetworkStateListener {
    void onNetworkStateChanged(NetworkState state);
}
