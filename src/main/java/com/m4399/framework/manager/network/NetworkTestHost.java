/*
 * Host and port pair used as a reachability probe target; Address builds a new InetSocketAddress
 * on each call, which resolves the host name at that moment.
 */
package com.m4399.framework.manager.network;

import java.net.InetSocketAddress;

/**
 * 网络测试地址
 */
class NetworkTestHost {
    private final String host;
    private final int port;

    public NetworkTestHost(String host,int port){
        this.host = host;
        this.port = port;
    }

    public InetSocketAddress Address() {
        return new InetSocketAddress(host, port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

}
