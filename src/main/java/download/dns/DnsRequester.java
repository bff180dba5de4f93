/*
 * Queries two HTTP DNS services over HttpURLConnection and wraps each answer in a CdnModel tagged
 * with its DnsType. Both methods build a query URL from a configured base and use the configured
 * timeout for both connecting and reading. They read the whole body on a 200 reply and turn every
 * other outcome into a CdnModel instead of throwing, so callers check error() rather than catch.
 */
package download.dns;

import android.text.TextUtils;

import app.download.DownloadConfig2;
import com.m4399.framework.net.CipherHelper;
import net.selrenix.CdnModel;
import app.util.AppUtils2;

import com.m4399.framework.config.Config;
import com.m4399.framework.models.DnsType;
import com.m4399.framework.utils.JSONUtils;

import common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DnsRequester {

    /**
     * Reads until the end of the stream in 1024-byte chunks, then closes the stream itself.
     */
    private static byte[] readStream(InputStream in) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        in.close();
        return outputStream.toByteArray();
    }

    public static CdnModel loadALDns(String host) {
        // Every host under this domain suffix is queried and modelled as one fixed name.
        if (host.endsWith(".cdn.example")) {
            host = "dl.cdn.example";
        }

        CdnModel cdnModel = null;
        InputStream in = null;
        HttpURLConnection con = null;
        try {
            // The signed timestamp is the current Unix time in seconds plus 600. The signature is
            // the MD5 of the host, the key and the timestamp joined by hyphens.
            long ts = System.currentTimeMillis()/1000 + 600;
            String sign = host + "-"+"YOUR_SECRET_KEY"+"-"+ts;
            sign = CipherHelper.encodeByMD5(sign);
            String path = Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_AL_HOST) + "/YOUR_ACCOUNT_ID" + "/sign_d?host=" + host + "&t=" + ts + "&s=" + sign;
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            con.setReadTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            con.setRequestMethod("GET");

            if (con.getResponseCode() == 200) {
                in = con.getInputStream();
                byte[] data = null;
                data = readStream(in);
                String result = new String(data, "UTF-8");
                JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(result);
                // A body that does not parse as JSON still yields a model for the host, built from
                // an empty string.
                if (jsonObject != null) {
                    cdnModel = new CdnModel(host, jsonObject);
                } else {
                    cdnModel = new CdnModel(host, "");
                }
            } else {
                // Non-200 replies keep the status code and exceptions are recorded with -1, so
                // every path assigns cdnModel before setDnsType runs.
                cdnModel = new CdnModel(null, con.getResponseCode());
            }
        } catch (Exception e) {
            cdnModel = new CdnModel(e, -1);
            Logger.logThrowable(e, "loadALDns error");
        } finally {
            if (con != null) {
                con.disconnect();
            }
            AppUtils2.closeSilent(in);
        }
        cdnModel.setDnsType(DnsType.ALDns);
        return cdnModel;
    }

    public static CdnModel loadTXDns(String host) {
        HttpURLConnection con = null;
        InputStream in = null;
        CdnModel cdnModel = null;
        try {
            // The host is sent encrypted through CipherHelper and the reply is decrypted the same
            // way. Unlike loadALDns, the host name is used unchanged.
            String path = Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TX_HOST) + "/d?dn=" + CipherHelper.encrypt(host) + "&id=YOUR_APP_ID&ttl=1";
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            con.setReadTimeout((int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TIMEOUT));
            con.setRequestMethod("GET");

            if (con.getResponseCode() == 200) {
                in = con.getInputStream();
                byte[] data = null;
                data = readStream(in);
                String result = new String(data, "UTF-8");
                String v = CipherHelper.decrypt(result);
                // An empty decrypted reply also produces a model built from an empty string.
                if (!TextUtils.isEmpty(v)) {
                    cdnModel = new CdnModel(host, v);
                } else {
                    cdnModel = new CdnModel(host, "");
                }
            } else {
                cdnModel = new CdnModel(null, con.getResponseCode());
            }
        } catch (Exception e) {
            cdnModel = new CdnModel(e, -1);
            Logger.logThrowable(e, "loadALDns error");
        } finally {
            if (con != null) {
                con.disconnect();
            }
            AppUtils2.closeSilent(in);
        }
        cdnModel.setDnsType(DnsType.TXDns);
        return cdnModel;
    }
}
