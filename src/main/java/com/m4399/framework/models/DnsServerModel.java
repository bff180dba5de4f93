/*
 * Holds one host's DNS answer: its addresses, where they came from, when the answer was made, how
 * long it may live and any failure. The constructors take an already resolved list, a delimited
 * string, a JSON object with an "ips" array, or an exception with a code. error and isValid then
 * decide whether a cache may keep and reuse the model, and stat and internetPermissionStat report
 * problems as analytics events.
 */
package com.m4399.framework.models;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析DNS返回的数据实体
 */
public class DnsServerModel {
    private String hostName;
    private List<InetAddress> dnsAddress = new ArrayList<>();
    private long createTime;
    private Throwable error;
    private int errorCode;
    private boolean emptyIp;//是否返回空ip
    /**
     * Time-to-live in seconds, because isValid compares it with the age in milliseconds divided by
     * 1000. setDnsType replaces it with 15 for LocalDns.
     */
    private int ttl = (int) Config.getValue(SysConfigKey.HTTPDNS_TTL);//默认
    private DnsType dnsType = DnsType.LocalDns;


    /**
     * 使用已解析的地址列表
     *
     * @param hostName
     * @param dnsAddress
     */
    public DnsServerModel(String hostName, List<InetAddress> dnsAddress) {
        this.hostName = hostName;
        // Keeps the caller's list object itself rather than a copy.
        this.dnsAddress = dnsAddress;
    }

    /**
     * 解析以字符串返回的数据
     *
     * @param hostName host名称
     * @param strIP    ip地址
     */
    public DnsServerModel(String hostName, String strIP) {
        this.hostName = hostName;
        //url没有返回对应的host值
        if (TextUtils.isEmpty(strIP)) {
            emptyIp = true; // 返回空IP
        } else {
            String[] ipsStr = strIP.split(",");
            if (ipsStr.length > 0) {
                strIP = ipsStr[0];//取第一组ip
            }
            String[] ips = strIP.split(";");
            // Java's split drops trailing empty strings, so a group made only of semicolons, such
            // as ";", gives an empty array and reaches this throw.
            if (ips.length < 1) {
                throw new NullPointerException("net result strIP is empty !");
            }
            // createTime stays 0 when no address came back and in the error constructor, so those
            // models read as expired in isValid unless an error already marks them invalid.
            addAddresses(ips);
            createTime = System.currentTimeMillis();
        }
    }

    /**
     * 解析JSON格式的返回数据
     *
     * @param hostName 当前Host名称
     * @param data     url返回数据
     */
    public DnsServerModel(String hostName, JSONObject data) {
        this.hostName = hostName;
        if (data.has("ips")) {
            JSONArray ips = JSONUtils.getJSONArray("ips", data);
            if (ips != null) {
                for (int i = 0; i < ips.length(); i++) {
                    String ip = (String) JSONUtils.getString(i, ips);
                    // Each entry is added on its own, so an unparsable entry loses only itself.
                    // createTime below is set even when no address was added.
                    addAddresses(ip);
                }
            }
            createTime = System.currentTimeMillis();
        } else {
            emptyIp = true;// 返回空IP
        }
    }

    /**
     * 解析异常
     *
     * @param e    捕获的数据
     * @param code 捕获的状态码
     */
    public DnsServerModel(Throwable e, int code) {
        this.error = e;
        this.errorCode = code;
    }

    /**
     * 添加IP地址到缓存中
     *
     * @param ips ip数组
     */
    private void addAddresses(String... ips) {
        // The try wraps the whole loop, so the first unparsable entry stops it. Addresses before
        // it stay, later ones are dropped, and the exception is only printed.
        try {
            for (String ip : ips) {
                dnsAddress.add(InetAddress.getByName(ip));
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }


    public boolean error() {
        // An empty answer counts as an error too, so HttpDns neither caches such a model nor keeps
        // it in place of the system lookup.
        return this.error != null || emptyIp;
    }

    public List<InetAddress> getDnsAddress() {
        return dnsAddress;
    }

    public DnsType getDnsType() {
        return dnsType;
    }

    /**
     * 获取当前的host域名地址
     *
     * @return
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * 打印异常状态
     */
    public void internetPermissionStat() {
        //上报当前解析结果是否有效
        UMengEventUtils.onEvent("dev_error_common_count", "missInternetResult", isValid() + "");
        //缺少联网权限
        if (!isValid()) {
            // Sent only for an invalid model, joining the code, the error message (or an empty
            // string) and the empty-IP flag into one value.
            UMengEventUtils.onEvent("dev_error_common_count", "missInternetMsg", "code:" + errorCode + ", " + "error:" + (error != null ? error.getMessage() : "") + ",isIPEmpty:" + emptyIp);
        }
    }

    /**
     * 是否返回空IP
     *
     * @return
     */
    public boolean isEmpty() {
        return emptyIp;
    }

    public boolean isValid() {
        if (error()) {
            return false;
        }
        //超过缓存时间
        if ((System.currentTimeMillis() - createTime) / ((long) 1000) >= ttl) {
            // The age is cut to whole seconds. With ttl 15, an age of 14 999 ms gives 14 and stays
            // valid, while 15 000 ms gives 15 and expires.
            return false;
        }
        return true;
    }

    /**
     * 设置当前dns类型
     *
     * @param dnsType dns类型
     */
    public void setDnsType(DnsType dnsType) {
        this.dnsType = dnsType;
        if (dnsType == DnsType.LocalDns) {
            ttl = 15;
        }
    }

    /**
     * 上报解析异常数据
     */
    public void stat() {
        ArrayMap<String, String> data = new ArrayMap<>();
        data.put("hostName", hostName);
        data.put("dns_type", dnsType.toString());
        if (error != null) {
            data.put("code", errorCode + "");
            data.put("error", ExceptionUtils.buildStackTrace(error));
        } else {
            // Without an exception, only the fixed "empty" marker is added, whatever emptyIp
            // holds.
            data.put("empty", "isIPEmpty");
        }
        UMengEventUtils.onEvent("dev_httpdns_request_error", data);
    }

    /**
     * 构建额外的异常信息
     *
     * @param data 当前的所有异常数据集合
     */
    public void buildError(ArrayMap<String, String> data) {

    }

    /**
     * 获取当前所有的ip地址
     *
     * @return
     */
    public String toIpStr() {
        StringBuilder builder = new StringBuilder();
        if (dnsAddress != null) {
            for (InetAddress address : dnsAddress) {
                builder.append(address.getHostAddress()).append(" ");
            }
        }
        return builder.toString();
    }

}
