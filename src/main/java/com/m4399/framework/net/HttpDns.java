/*
 * Resolves host names for OkHttp by the current DNS type and caches one DnsServerModel per host.
 * lookup reuses a cached model while it is valid. Otherwise resolveModel asks the TXDns or ALDns
 * loader, falls back to the system resolver when that yields nothing usable, and the result is
 * cached only when it carries no error. changeDns switches the type and empties the cache, so
 * later lookups use the new source.
 */
package com.m4399.framework.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.models.DnsType;

import okhttp3.Dns;

import timber.log.Timber;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 按当前DNS类型解析域名，并缓存解析结果
 */

public class HttpDns implements Dns {

    private static HttpDns instance;

    public static HttpDns getInstance() {
        synchronized (HttpDns.class) {
            if (instance == null) {
                instance = new HttpDns();
            }
        }
        return instance;
    }

    //Default DNS
    private static final Dns systemDns = Dns.SYSTEM;

    /**
     * The cache and its lock are static and shared by every instance; clearCache and
     * getOrLoadModel take the lock around their access.
     */
    private static ArrayMap<String, DnsServerModel> cache = new ArrayMap<>();
    private static Lock lock = new ReentrantLock();


    private DnsType dnsType = DnsType.LocalDns;

    private HttpDns() {
    }


    private void clearCache() {
        lock.lock();
        try {
            cache.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 切换服务器的DNS类型
     */
    public void changeDns() {
        // Cycles LocalDns to TXDns to ALDns and back to LocalDns, so three calls return to the
        // start, and the cache is cleared each time.
        if (dnsType == DnsType.LocalDns) {
            //切换到腾讯DNS
            dnsType = DnsType.TXDns;
        } else if (dnsType == DnsType.TXDns) {
            dnsType = DnsType.ALDns;
        } else if (dnsType == DnsType.ALDns) {
            dnsType = DnsType.LocalDns;
        }
        clearCache();
    }

    public DnsServerModel getDnsServerModel(String hostname) {
        return cache.get(hostname);
    }

    public DnsType getDnsType() {
        return dnsType;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        DnsServerModel model = getOrLoadModel(hostname);
        List<InetAddress> addressList = model.getDnsAddress();

        StringBuilder builder = new StringBuilder();
        if (addressList != null) {
            for (InetAddress address : addressList) {
                builder.append(address.getHostAddress()).append(" ");
            }
        }
        Timber.v("dns_type=%s, dns ips=%s", model.getDnsType(), builder.toString());
        return addressList;
    }

    /**
     * 设置当前DNS请求类型
     *
     * @param type
     */
    public void changeDns(DnsType type) {
        // Setting the same type again keeps the cache.
        if (type != dnsType) {
            dnsType = type;
            clearCache();
        }
    }

    /**
     * 如果存在就获取对应的Model，否则读取
     *
     * @param hostname 当前的Host地址
     */
    private DnsServerModel getOrLoadModel(String hostname) throws UnknownHostException {
        // The lock stays held through resolveModel, so concurrent lookups for any host wait while
        // one host is resolved over the network.
        lock.lock();
        DnsServerModel model;
        try {
            model = cache.get(hostname);
            if (model != null) {
                if (model.isValid()) {
                    return model;
                }
                //无效的地址则移除
                cache.remove(hostname);
            }

            //加载当前的DNS数据
            model = resolveModel(hostname);

            // Error models, including empty answers, are returned to the caller but not cached, so
            // the next lookup tries again.
            if (model != null && !model.error()) {
                //保留产生过Model数据
                cache.put(hostname, model);
            }
        } finally {
            lock.unlock();
        }
        return model;
    }

    /**
     * 解析网络获取Dns数据
     *
     * @param hostname 当前host域名地址
     * @return
     */
    private DnsServerModel resolveModel(String hostname) throws UnknownHostException {
        DnsServerModel model = null;
        if (dnsType == DnsType.ALDns) {
            model = HttpDnsLoader.loadALDns(hostname);
        } else if (dnsType == DnsType.TXDns) {
            model = HttpDnsLoader.loadTXDns(hostname);
        }

        //使用默认DNS
        if (model == null || model.error()) {
            try {
                // Reached directly for LocalDns, and for the other types when their loader returns
                // null or an error model. An UnknownHostException from the system lookup
                // propagates to the caller.
                List<InetAddress> addresses = systemDns.lookup(hostname);
                model = new DnsServerModel(hostname, addresses);
                // The report goes through the new system model only when a non-local type was set,
                // that is, after its loader failed.
                if (this.dnsType != DnsType.LocalDns) {
                    model.stat();
                }
                // Marking the model LocalDns also gives it the 15-second ttl.
                model.setDnsType(DnsType.LocalDns);
            } catch (SecurityException e) {
                // 缺少联网权限时系统DNS会抛出SecurityException
                String msg = e.getMessage();
                // A missing network permission shows up as a SecurityException whose message
                // contains "permission"; only then is the TXDns loader tried, and any other
                // SecurityException is rethrown.
                if (!TextUtils.isEmpty(msg) && msg.toLowerCase().contains("permission")) {
                    //切换DNS服务器
                    model = HttpDnsLoader.loadTXDns(hostname);
                    //腾讯解析成功则切换到腾讯DNS
                    if (model.isValid()) {
                        // Switches the type without clearing the cache.
                        this.dnsType = DnsType.TXDns;
                    }
                    model.internetPermissionStat();
                } else {
                    throw e;
                }
            }
        }
        return model;
    }
}
