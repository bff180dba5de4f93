/*
 * Resolves host names for OkHttp through a process-wide cache that all instances share, guarded by
 * one static lock. On a miss or a stale entry it asks the HTTP DNS service chosen by the task's
 * download.open.http.dns extra, falls back to system DNS, and caches only results that are not
 * errors. Each lookup writes the resolved addresses onto the task under download.server.ip.
 */
package download.dns;

import android.support.v4.util.ArrayMap;

import app.download.DownloadTask;
import com.m4399.framework.models.DnsType;
import net.selrenix.CdnModel;
import app.download.log2.DownloadLogWriter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Dns;

public class CachedDnsResolver implements Dns {

    private static final Dns systemDns = Dns.SYSTEM;

    private static ArrayMap<String, CdnModel> dnsCache = new ArrayMap<String, CdnModel>();
    private static Lock cacheLock = new ReentrantLock();
    private DownloadTask task;
    private DownloadLogWriter listener;

    public CachedDnsResolver(DownloadTask task, DownloadLogWriter listener) {
        this.task = task;
        this.listener = listener;

    }

    private String joinAddresses(List<InetAddress> dnsAddress) {
        StringBuilder sb = new StringBuilder();
        // A null list yields an empty string. Otherwise addresses are separated by single spaces,
        // with one trailing space.
        if (dnsAddress != null) {
            for (InetAddress address : dnsAddress) {
                sb.append(address.getHostAddress());
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    private CdnModel resolveViaHttpDns(String host) throws UnknownHostException {
        // A missing extra counts as type 0. Types other than ALDns and TXDns leave cdnModel null
        // and go straight to system DNS.
        Integer type = (Integer) task.getExtra("download.open.http.dns");
        if (type == null) {
            type = 0;
        }
        CdnModel cdnModel = null;
        DnsType dnsType = DnsType.valueOf(type);
        if (dnsType == DnsType.ALDns) {
            cdnModel = DnsRequester.loadALDns(host);
        } else if (dnsType == DnsType.TXDns){
            cdnModel = DnsRequester.loadTXDns(host);
        }

        if (cdnModel == null || cdnModel.error()) {
            // Only a returned error model is reported to the listener and logged; a plain null
            // falls back to system DNS without either.
            if (cdnModel != null && cdnModel.error()) {
                listener.onHttpDns(task, cdnModel);
                DownloadLogWriter.writeLog("dns type={}, 加载失败 {}", task.getExtra("download.open.http.dns"), cdnModel.toErrorString());
            }

            cdnModel = new CdnModel(host, lookupSystemDns(host));
        }
        DownloadLogWriter.writeLog("dns 解析 dns type={}", cdnModel.getDnsType());
        return cdnModel;
    }


    private List<InetAddress> lookupSystemDns(String host) throws UnknownHostException {
        try {
            return systemDns.lookup(host);
        } catch (UnknownHostException e) {
            throw e;
        } catch (Throwable e) {
            String msg = host + " " + e.getMessage();
            throw new UnknownHostException(msg);
        }
    }

    /**
     * Empties the cache for every instance, since the map is static.
     */
    public void clearCache() {
        cacheLock.lock();
        try {
            dnsCache.clear();
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        CdnModel model = resolveCached(host);
        List<InetAddress> addresses = model.getDnsAddress();
        String dnsInfo = joinAddresses(addresses);
        task.putExtra("download.server.ip", dnsInfo);
        DownloadLogWriter.writeLog("dns 解析 dns ips={}", dnsInfo);

        return addresses;
    }

    private CdnModel resolveCached(String host) throws UnknownHostException {
        CdnModel cachedResult = null;
        cacheLock.lock();
        try {
            cachedResult = dnsCache.get(host);
            if (cachedResult != null) {
                // A cached entry is returned only while isValid holds; a stale one is removed
                // before resolving again.
                if (cachedResult.isValid()) {
                    return cachedResult;
                }
                dnsCache.remove(host);
            }

            // Resolution runs with the lock held, so concurrent lookups for any host wait for this
            // network request to finish.
            cachedResult = resolveViaHttpDns(host);
            if (cachedResult == null || cachedResult.error()) {
                return cachedResult;
            }
            dnsCache.put(host, cachedResult);
        } finally {
            cacheLock.unlock();
        }
        return cachedResult;
    }
}
