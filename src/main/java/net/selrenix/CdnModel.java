/*
 * Holds one host-name resolution: the resolved InetAddresses and when they were obtained, or, on
 * failure, the error and status code. Constructors parse either a plain string or a JSON object,
 * and a missing or blank answer marks the model empty. error() treats empty or a stored throwable
 * as failure, and isValid expires successful results after a configured number of seconds.
 */
package net.selrenix;

import android.text.TextUtils;

import app.download.DownloadConfig2;
import app.util.AppUtils2;

import com.m4399.framework.config.Config;
import com.m4399.framework.utils.JSONUtils;

import com.m4399.framework.models.DnsType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CdnModel {
    private List<InetAddress> ipAddresses = new ArrayList<>();
    private String hostName;
    /**
     * Read once from Config when the model is built, so a later config change affects only new
     * models.
     */
    private int ttlSeconds = (int) Config.getValue(DownloadConfig2.DOWNLOAD_HTTPDNS_TTL);
    private long timestamp;
    private DnsType dnsType = DnsType.LocalDns;
    private boolean empty;
    private Throwable throwable;
    private int statusCode;

    public CdnModel(String hostName, List<InetAddress> array) {
        this.hostName = hostName;
        this.ipAddresses = array;
    }

    /**
     * Each string is resolved with InetAddress.getByName. The catch sits outside the loop, so the
     * first unresolvable entry stops the loop and entries added before it remain.
     */
    private void addIps(String... ips) {
        try {
            for (String ip : ips) {
                InetAddress byName = InetAddress.getByName(ip);
                this.ipAddresses.add(byName);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error model: hostName stays null, the address list empty and timestamp 0.
     */
    public CdnModel(Throwable throwable,int statusCode) {
        this.throwable = throwable;
        this.statusCode = statusCode;
    }

    public CdnModel(String hostName, String data) {
        this.hostName = hostName;

        // Blank data sets empty and leaves timestamp at 0, so isValid is false.
        if (TextUtils.isEmpty(data)) {
            empty = true;
        } else {
            // Only the part before the first comma is used, and its semicolon-separated entries
            // become addresses. For data "a;b,c", strIP is "a;b" and entries a and b are resolved.
            String[] ipArray = data.split(",");
            String strIP = "";
            if(ipArray.length > 0){
                strIP = ipArray[0];
            }else{
                strIP = data;
            }
            String[] array = strIP.split(";");

            // split drops trailing empty strings, so data made only of separators, such as ";",
            // yields no entries and reaches this throw.
            if (array.length < 1) {
                throw new NullPointerException("net result strIP is empty !");
            }

            addIps(array);
            timestamp = System.currentTimeMillis();
        }
    }

    public CdnModel(String hostName, JSONObject contentJson) {
        this.hostName = hostName;
        // Without an ips key the model is empty. With one, each array entry is resolved
        // separately, so one bad entry does not stop the others, and the timestamp is set even if
        // the array is missing or empty.
        if(contentJson.has("ips")){
            JSONArray jsonArray = JSONUtils.getJSONArray("ips", contentJson);
            if(jsonArray != null){
                for (int i = 0; i < jsonArray.length(); i++) {
                    addIps(JSONUtils.getString(i, jsonArray));
                }
            }
            timestamp = System.currentTimeMillis();
        }else{
            empty = true;
        }
    }


    public void buildError(JSONObject jsonObject) throws JSONException{
        if (jsonObject == null) {
            return;
        }
        String stackTrace = AppUtils2.buildStackTrace(throwable);
        jsonObject.put("statusCode",statusCode);
        jsonObject.put("throwable",stackTrace);
    }
    public boolean error(){
        return throwable != null || empty;
    }

    public List<InetAddress> getDnsAddress() {
        return ipAddresses;
    }

    public DnsType getDnsType() {
        return dnsType;
    }

    public String getFirstCdnIp(){
        if(!error() && ipAddresses.size() > 0){
            return ipAddresses.get(0).getHostAddress();
        }
        return "";
    }

    public String getHostName() {
        return hostName;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Elapsed time is floored to whole seconds. With ttlSeconds 300, a result 299.9 s old gives
     * 299 and stays valid, while one 300 s old does not.
     */
    public boolean isValid(){
        if(error()){
            return false;
        }
        long now = (System.currentTimeMillis() - timestamp) / 1000;
        return now < ttlSeconds;
    }

    public void setDnsType(DnsType dnsType2) {
        this.dnsType = dnsType2;
    }

    public String toErrorString() {
        return toString() + "\n" + AppUtils2.buildStackTrace(throwable);
    }

    @Override
    public String toString() {
        return "CdnModel{" +
                "mDnsType=" + dnsType +
                ", mHostName=" + hostName +
                ", ips=" + ipAddresses +
                '}';
    }

}
