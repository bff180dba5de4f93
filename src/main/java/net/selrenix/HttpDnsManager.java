/*
 * Resolves host names to addresses through one of two HTTP-based DNS services and caches answers
 * per host in a process-wide singleton. getCdnModelByName is the entry point: under one lock it
 * returns a cached model while it is valid; otherwise it drops that model, resolves again and
 * caches the new one unless error() reports a failure. A config value picks the service. Both
 * paths always return a CdnModel, turning HTTP errors and exceptions into models instead of
 * throwing.
 */
package net.selrenix;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.download.DownloadConfig2;

import com.m4399.framework.config.Config;
import com.m4399.framework.net.CipherHelper;
import com.m4399.framework.utils.JSONUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class HttpDnsManager {

    /**
     * Keyed by the host name the caller asked for; every access goes through lock.
     */
    private ArrayMap<String, CdnModel> cache = new ArrayMap<>();
    private Lock lock = new ReentrantLock();
    private static HttpDnsManager instance;

    private HttpDnsManager() {
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls share one instance.
     */
    public static HttpDnsManager getInstance() {
        synchronized (HttpDnsManager.class) {
            if (instance == null) {
                instance = new HttpDnsManager();
            }
        }
        return instance;
    }

    public void clearCache() {
        lock.lock();
        try {
            cache.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns the first resolved address as text, or an empty string when the model is invalid or
     * has no addresses. Both resolve paths assign a model in every branch, so model is never null
     * here.
     */
    public String getAddrByName(String hostname) {
        CdnModel model = getCdnModelByName(hostname);
        if(model.isValid()){
            return model.getFirstCdnIp();
        }else{
            return "";
        }
    }


    public CdnModel getCdnModelByName(String hostName){
        // The lock is held across the network lookup in resolve, so concurrent callers wait for
        // each other, even for different hosts.
        lock.lock();
        try {

            CdnModel model = cache.get(hostName);

            if (model != null) {
                if (model.isValid()) {
                    return model;
                } else {
                    cache.remove(hostName);
                }
            }
            model = resolve(hostName);
            // Models for which error() is true are returned to the caller but not cached, so the
            // next call looks the host up again.
            if (model != null && !model.error()) {
                cache.put(hostName, model);
            }
            return model;

        } finally {
            lock.unlock();
        }
    }

    private CdnModel resolve(String hostName){
        // A config value of 2 selects the signed query; any other value selects the
        // encrypted-domain query.
        if((int)Config.getValue(DownloadConfig2.DOWNLOAD_OPEN_HTTPDNS) == 2){
            return resolveViaHttp(hostName);
        }else{
            return resolveViaDns(hostName);
        }
    }

    /**
     * 通过带签名的HttpDns接口解析
     */
    private CdnModel resolveViaHttp(String domain){
        // Names with this suffix are looked up as one fixed host. The returned model carries that
        // host name, while the cache key stays the caller's name.
        if(domain.endsWith(".cdnhost.example")) {
            domain = "res.cdnhost.example";
        }
        CdnModel model;
        try {
            //签名有效期
            long expireTime = System.currentTimeMillis() / 1000 + 60 * 10;
            String encrytStr = Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_AL_HOST) + "/YOUR_ACCOUNT_ID/"+ "sign_d?host=";
            String encryodeStr = domain + "-" + "YOUR_SECRET_KEY" + "-" + expireTime;
            // The signature is the MD5 of domain, key and expiry joined by dashes, sent as
            // parameter s beside the expiry t.
            String signStr =  CipherHelper.encodeByMD5(encryodeStr);
            String url = encrytStr + domain + "&t=" + expireTime + "&s=" + signStr;
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            urlConnection.setReadTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            urlConnection.setRequestMethod("GET");
            int code = urlConnection.getResponseCode();
            // Only status 200 is parsed, and an unparseable body gives an empty model. Another
            // status gives a model holding that code and no throwable, and any exception gives a
            // model with code -1.
            if (code == 200) {
                byte[] data = readAll(urlConnection.getInputStream());
                String result = new String(data,"UTF-8");
                JSONObject contentJson = JSONUtils.parseJSONObjectFromString(result);
                if(contentJson != null) {
                    model = new CdnModel(domain, contentJson);
                }else {
                    model = new CdnModel(domain, "");
                }
            } else {
                model = new CdnModel(null, code);
            }
        } catch (Exception e) {
            model = new CdnModel(e, -1);
            e.printStackTrace();
        }

        return model;
    }

    /**
     * 通过加密域名的HttpDns接口解析
     */
    private CdnModel resolveViaDns(String domain){
        CdnModel model;
        try {
            String encryptionDomain = CipherHelper.encrypt(domain);
            String url = Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TX_HOST) + "/d?dn=" + encryptionDomain + "&id=YOUR_DNS_ID&ttl=1";
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout((int)Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            urlConnection.setReadTimeout((int)Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            urlConnection.setRequestMethod("GET");
            int code = urlConnection.getResponseCode();
            if (code == 200) {
                byte[] data = readAll(urlConnection.getInputStream());
                String result = new String(data, "UTF-8");
                // The response body is decrypted before parsing; a blank result becomes an empty
                // model.
                result = CipherHelper.decrypt(result);
                if (!TextUtils.isEmpty(result)) {
                    model = new CdnModel(domain, result);
                } else {
                    model = new CdnModel(domain, "");
                }

            } else {
                model = new CdnModel(null,code);
            }

        } catch (Exception e) {
            model = new CdnModel(e,-1);
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then closes the stream and returns
     * everything read.
     */
    private static byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer =new byte[1024];
        int len = 0;
        while((len=is.read(buffer))!=-1){
            outputStream.write(buffer, 0, len);
        }
        is.close();
        return outputStream.toByteArray();
    }


}
