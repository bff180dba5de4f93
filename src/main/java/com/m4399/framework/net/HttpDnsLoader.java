/*
 * Resolves a host name through one of two HTTP DNS endpoints whose URL templates come from Config
 * and wraps the outcome in a DnsServerModel tagged with the provider type. Both loaders follow the
 * same path: build the request URL, open a GET connection with the configured timeout, read the
 * whole body through readStream, and turn it into a model. The ALDns loader parses the body as
 * JSON, while the TXDns loader decrypts it with CipherHelper. Every outcome becomes a model rather
 * than an exception: success, an empty result, an HTTP error code or a caught exception.
 */
package com.m4399.framework.net;

import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.models.DnsType;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;

import common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Stateless holder of static loaders; it keeps only the two host constants used to fold a host
 * family into one lookup name.
 */
public class HttpDnsLoader {
    private static final String MS_FLAG = "app.content-cdn.example";

    //该域名下的所有主机统一按同一个主机名解析
    private static final String HOST_FLAG = ".content-cdn.example";


    /**
     * 通过字节流获取返回的数据
     *
     * @param inputStream
     * @throws Exception
     */
    private static byte[] readStream(InputStream inputStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes the stream, so
        // callers get the complete body as one array.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        inputStream.close();
        return outputStream.toByteArray();
    }

    /**
     * 加载阿里DNS
     *
     * @param url
     * @return
     */
    public static DnsServerModel loadALDns(String url) {
        // Any host ending in HOST_FLAG is looked up as MS_FLAG, and the returned model records
        // MS_FLAG rather than the caller's host.
        if (url.endsWith(HOST_FLAG)) {
            url = MS_FLAG;
        }
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        DnsServerModel model;
        try {
            // Expiry time in seconds, ten minutes ahead: at 1,000,000 ms this gives 1,600,000 ms
            // and then 1600 s.
            long currentTimeStamp = System.currentTimeMillis() + 600 * 1000;
            currentTimeStamp = currentTimeStamp / 1000;
            // The configured template takes three arguments in order: host, expiry timestamp, and
            // an MD5 signature over the host, a fixed key segment and the same timestamp.
            String urlFinal = String.format(Locale.US, (String) Config.getValue(SysConfigKey.HTTPDNS_AL_LINK), url,
                    currentTimeStamp, CipherHelper.encodeByMD5(url + "-YOUR_SECRET_KEY-" + currentTimeStamp));
            URL urlObject = new URL(urlFinal);
            urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setConnectTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            urlConnection.setReadTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            urlConnection.setRequestMethod("GET");
            // A non-200 reply gives a model with no host and the HTTP status; a 200 body that is
            // not JSON gives the host with an empty result.
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
                byte[] data = readStream(inputStream);
                //转换为字符串
                String result = new String(data, "UTF-8");
                JSONObject resultObj = JSONUtils.parseJSONObjectFromString(result);
                if (resultObj != null) {
                    model = new DnsServerModel(url, resultObj);
                } else {
                    model = new DnsServerModel(url, "");
                }
            } else {
                model = new DnsServerModel(null, urlConnection.getResponseCode());
            }
        } catch (Exception e) {
            // Any failure, including a bad template or a network error, is kept in the model with
            // status -1 instead of being thrown.
            model = new DnsServerModel(e, -1);
            Logger.error(e, "loadALDns error");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            FileUtils.closeSilent(inputStream);
        }
        // Every branch above assigns model, so the type tag is always applied after the connection
        // and stream are released.
        model.setDnsType(DnsType.ALDns);
        return model;
    }

    /**
     * 加载腾讯DNS
     *
     * @param url
     * @return
     */
    public static DnsServerModel loadTXDns(String url) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        DnsServerModel model;
        try {
            // The host is encrypted, and it is the only argument filled into the configured
            // template.
            String encryptedHost = CipherHelper.encrypt(url);
            String urlFinal = String.format(Locale.US, (String) Config.getValue(SysConfigKey.HTTPDNS_TX_LINK), encryptedHost);
            URL urlObject = new URL(urlFinal);
            urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setConnectTimeout((Integer) Config.getValue(SysConfigKey.HTTPDNS_TIMEOUT));
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == 200) {
                inputStream = urlConnection.getInputStream();
                byte[] data = readStream(inputStream);
                //转换为字符串
                String result = new String(data, "UTF-8");
                // The body is decrypted before use; an empty decrypted result gives a model with
                // an empty server string, as an unparseable ALDns reply does.
                String realServer = CipherHelper.decrypt(result);
                if (!TextUtils.isEmpty(realServer)) {
                    model = new DnsServerModel(url, realServer);
                } else {
                    model = new DnsServerModel(url, "");
                }
            } else {
                model = new DnsServerModel(null, urlConnection.getResponseCode());
            }
        } catch (Exception e) {
            model = new DnsServerModel(e, -1);
            Logger.error(e, "loadALDns error");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            FileUtils.closeSilent(inputStream);
        }
        model.setDnsType(DnsType.TXDns);
        return model;
    }
}
