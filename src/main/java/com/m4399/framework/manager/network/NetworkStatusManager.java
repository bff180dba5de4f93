/*
 * Tracks the device's active connection and broadcasts it to Rx subscribers. getCurrentNetwork
 * reads the active NetworkInfo from ConnectivityManager and refreshes one shared NetworkStats
 * object, which checkIsAvalible, checkIsWifi and onNetworkChanged all read. onNetworkChanged
 * pushes that object through RxPublishSubjectManager, which drops a send that comes within 100 ms
 * of the previous send under the same key. checkReachable works separately: it opens a TCP socket
 * to a primary probe host and, only if that fails, to a backup host, each with a one-second
 * connect timeout.
 */
package com.m4399.framework.manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.rx.RxPublishSubjectManager;

import rx.Observable;
import rx.subjects.PublishSubject;

import common.log.Logger;

import java.net.Socket;

/**
 * 网络状态监测与消息广播
 */
public class NetworkStatusManager {
    /**
     * 百度探测host
     */
    private static NetworkTestHost baiduHost = new NetworkTestHost("wwww.baidu.com", 80);
    /**
     * 备用探测host
     */
    private static NetworkTestHost backupHost = new NetworkTestHost("www.probe-host.example", 80);
    /**
     * 网络可达探测的连接超时时间
     */
    private static int connectTimeoutMs = 1000;

    /**
     * Only values published after a subscriber subscribes reach it; earlier states are not
     * replayed.
     */
    private static PublishSubject<NetworkStats> networkSubject = PublishSubject.create();
    /**
     * Created on the first getCurrentNetwork call and then reused, so every caller and subscriber
     * gets the same object, updated through setNetworkInfo.
     */
    private static NetworkStats currentNetwork;

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Yields null when no network is active, and null is then handed to NetworkStats as
            // well.
            return connectivity.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * 观察网络状态，传入网络状态,是否连接，wifi提示信息
     */
    public static Observable<NetworkStats> asObservable() {
        return networkSubject.asObservable();
    }

    /**
     * 暂时移除主线程网络访问检测
     */
    private static void disableStrictMode() {
        // The policy is only changed on the main thread, and it stays relaxed for that thread
        // after the probe returns; the VM policy is replaced with an empty one for the whole
        // process.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            StrictMode.setThreadPolicy(
                    new StrictMode.ThreadPolicy.Builder()
                            .permitAll()
                            .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    /**
     * 判断网络是否可以连接
     */
    public static boolean checkIsAvalible() {
        return getCurrentNetwork().networkAvalible();
    }

    /**
     * 判断当前网络是否wifi
     *
     * @return 是否是wifi
     */
    public static boolean checkIsWifi() {
        return getCurrentNetwork().checkIsWifi();
    }

    /**
     * 探测网络是否可达
     */
    public static synchronized boolean checkReachable() {
        // StrictMode exists from API 9, so this relaxation runs from API 10 on.
        if (Build.VERSION.SDK_INT > 9) {
            disableStrictMode();
        }
        // Synchronized, so concurrent probes queue up; a call where both hosts fail can block for
        // about two connect timeouts plus name resolution.
        boolean result = isHostReachable(baiduHost);
        if (!result) {
            result = isHostReachable(backupHost);
        }
        return result;
    }

    public static NetworkStats getCurrentNetwork() {
        NetworkInfo info = NetworkStatusManager.getActiveNetworkInfo();
        // Not synchronized, so two threads arriving first at the same time can each create a
        // NetworkStats object.
        if (currentNetwork == null) {
            currentNetwork = new NetworkStats(info);
        } else {
            currentNetwork.setNetworkInfo(info);
        }
        return currentNetwork;
    }

    /**
     * 网络变化时广播当前网络状态
     */
    public static void onNetworkChanged() {
        // Refreshes currentNetwork first, so it is non-null when published and logged below.
        getCurrentNetwork();
        // If two changes arrive within 100 ms, only the first is delivered to subscribers.
        RxPublishSubjectManager.getInstance().sendPublishSubject("loginInvalid",currentNetwork,networkSubject);
        Logger.log("onNetworkChanged: current net type=" + currentNetwork.getNetworkTypeName());
    }

    /**
     * 校验指定的主机是否可达
     *
     * @param host 主机地址
     * @return 可达, true;不可达, false
     */
    private static boolean isHostReachable(NetworkTestHost host) {
        boolean reachable = false;
        if (host != null) {
            Socket testSocket = null;
            try {
                testSocket = new Socket();
                // Address() resolves the host name before the timeout applies; any failure
                // (unknown host, timeout, refused) is caught below and leaves reachable false.
                testSocket.connect(host.Address(), connectTimeoutMs);
                reachable = true;
            } catch (Exception e) {
            } finally {
                // The socket is closed whether or not connect succeeded; a failure to close is
                // only logged and does not change the result.
                if (testSocket != null) {
                    try {
                        testSocket.close();
                    } catch (Exception e) {
                        Logger.log("Error while closing socket.", e);
                    }
                }
            }
        }
        return reachable;
    }
}
