/*
 * Resolves names with the system lookup and turns a SecurityException caused by missing permission
 * into UnknownHostException, the exception the Dns interface declares.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 使用系统DNS解析，缺少联网权限时转为UnknownHostException
 */

public class HttpDnsCompat implements Dns {

    public static HttpDnsCompat getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (SecurityException e) {
            String msg = e.getMessage();
            // A case-insensitive search for "permission" in the message; any other
            // SecurityException, or one with no message, is rethrown unchanged.
            if (!TextUtils.isEmpty(msg) && msg.toLowerCase().contains("permission")) {
                throw new UnknownHostException(msg);
            }
            throw e;
        }
    }

    private static class InstanceHolder {
        static final HttpDnsCompat instance = new HttpDnsCompat();
    }
}
