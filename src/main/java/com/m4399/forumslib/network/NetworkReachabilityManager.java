/*
 * Tracks in static state whether the device has a Wi-Fi, mobile or no connection, and tells
 * listeners when that changes. The state is read once when the class loads and again on each
 * updateState call. setState notifies listeners only on a real change. Every member is static, so
 * the public constructor creates an object that holds no state.
 */
package com.m4399.forumslib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.NetworkUtils;

import java.util.ArrayList;

public class NetworkReachabilityManager {
    private static NetworkState currentState = NetworkState.NONE;
    private static ArrayList<NetworkStateListener> listeners = new ArrayList<>();

    static {
        // Initial read when the class loads. A network that is not connected, or is of another
        // type, leaves the state at NONE without notifying anyone.
        NetworkInfo ni = NetworkUtils.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
                currentState = NetworkState.WIFI;
            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected()) {
                currentState = NetworkState.MOBILE;
            }
        }
        MyLog.d("NetworkReachabilityManager", "current network state=" + currentState);
    }

    public NetworkReachabilityManager() {
    }

    /**
     * Null is ignored; a listener added twice is notified twice.
     */
    public static void addListener(NetworkStateListener l) {
        if (l != null) {
            listeners.add(l);
        }
    }

    public static void removeListener(NetworkStateListener l) {
        listeners.remove(l);
    }

    public static NetworkState getState() {
        return currentState;
    }

    public static boolean isNetworkAvailable() {
        return currentState != NetworkState.NONE;
    }

    /**
     * Any active network other than a connected Wi-Fi or mobile one maps to NONE, so
     * isNetworkAvailable returns false for it.
     */
    public static void updateState(Context context) {
        NetworkInfo ni = NetworkUtils.getActiveNetworkInfo();
        if (ni == null) {
            setState(NetworkState.NONE);
            return;
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI && ni.isConnected()) {
            setState(NetworkState.WIFI);
            return;
        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE && ni.isConnected()) {
            setState(NetworkState.MOBILE);
            return;
        } else {
            // wifi mobile 以外的类型 是可以上网?
            MyLog.d("NetworkReachabilityManager", "ni not is null,but state=" + ni.getType());
            setState(NetworkState.NONE);
            return;
        }
    }

    private static void setState(NetworkState state) {
        // Repeating the current state, or passing null, does nothing. Listeners are called on the
        // caller's thread with the new state.
        if (currentState != state && state != null) {
            currentState = state;
            MyLog.d("NetworkReachabilityManager", "current network state=" + state);
            for (NetworkStateListener listener : listeners) {
                listener.onNetworkStateChanged(currentState);
            }
        }
    }
}
