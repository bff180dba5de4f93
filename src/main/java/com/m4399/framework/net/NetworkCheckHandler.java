/*
 * Reduces NetworkStatusManager's availability check to a two-value enum, HasNet or NoNet.
 */
package com.m4399.framework.net;

import com.m4399.framework.manager.network.NetworkStatusManager;

/**
 * 检测当前是否有可用网络
 */
public class NetworkCheckHandler {

    public enum NetWorkKind {
        /**
         * 没有可用网络
         */
        NoNet,
        /**
         * 网络已连接
         */
        HasNet
    }

    public static NetWorkKind checkNetwork() {
        return NetworkStatusManager.checkIsAvalible() ? NetWorkKind.HasNet : NetWorkKind.NoNet;
    }
}
