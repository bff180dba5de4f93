/*
 * Records diagnostics for one download task in a local text log and, when a stage looks wrong,
 * sends a coded JSON error report. Each instance owns one DownloadLogWriter. Download code calls
 * the callback methods as each stage runs; they write log lines and, when their condition holds,
 * pass a payload and a numeric code to reportError. reportError adds device fields and waits for
 * loadDnsModel, whose results are cached per network type in a static map shared by all instances;
 * postLog then posts the result on the RxBus tag "tag.download.log". State moves between calls
 * through task extras: requestTime from beginRequest is read by preResponse, log_stream_track
 * built by the stream writers is used up by writeMd5, and downInfoJson from writeDownloadInfo is
 * merged into onSuccess's 1405 report.
 */
package app.download.log;

import android.os.Build;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.download.DownloadConfig2;
import app.download.DownloadTask;
import app.util.AppUtils2;
import net.zalrorix.DnsDataProvider;
import net.zalrorix.DnsLoadListener;
import net.zalrorix.DnsModel;
import net.jalrinor.RetryPolicy;
import net.selrenix.CdnModel;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.forumslib.utils.StringUtils;

import timber.log.Timber;

import java.io.File;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误日志收集
 */
public class DownloadLogger {
    /**
     * Local text sink for this task, created once in the constructor and used by every callback
     * for its log lines.
     */
    private DownloadLogWriter mWriter;
    /**
     * Keyed by network type name. Only non-null models from successful loads are stored, so after
     * a failed lookup the next report on that network tries the load again.
     */
    private static ArrayMap<String, DnsModel> sDnsCache = new ArrayMap<>();

    public DownloadLogger(DownloadTask task) {
        mWriter = new DownloadLogWriter(task);
    }

    /**
     * 收集下载错误日志信息
     */
    public static void writeDownloadInfo(DownloadTask task, String key, Object value) {
        JSONObject writeObj = (JSONObject) task.getExtra("downInfoJson");
        if (writeObj == null) {
            writeObj = new JSONObject();
            task.putExtra("downInfoJson", writeObj);
        }
        try {
            writeObj.put(key, value);
        } catch (JSONException e) {
            Timber.i(e);
        }
    }

    /**
     * Stores the start time in milliseconds so preResponse can measure first-response latency, so
     * this must run before preResponse for the same request.
     */
    public void beginRequest(DownloadTask task, HttpUriRequest request) {
        if (task == null) return;
        //记录请求时间
        task.putExtra("requestTime", Long.valueOf(System.currentTimeMillis()));
        mWriter.printRequestHeaders(request);
    }

    public void clear() {
        if (mWriter != null) {
            mWriter.clear();
        }
    }

    public void close() {
        if (mWriter != null) {
            mWriter.close();
        }
    }

    /**
     * 本地输出
     */
    public void localWriteLine(String val) {
        mWriter.write(val);
    }

    /**
     * Compares the size the task already holds with the size taken from the CDN response. Nothing
     * happens when they match. For example, 1000 against 900 writes both values and reports code
     * 1105 with the headers.
     */
    public void onCheckTotal(DownloadTask task, Header[] headers, long total) {
        if (task == null) return;
        long mEntityLength = task.getTotalBytes();
        if (mEntityLength != total) {
            mWriter.write("api total=" + task.getTotalBytes());
            mWriter.write("cdn head total=" + total);
            try {
                JSONObject writeObj = new JSONObject();
                writeObj.put("api_total", task.getTotalBytes());
                writeObj.put("cdn_total", total);
                writeObj.put("headers", joinHeaders(headers));
                reportError(task, 1105, writeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike onFailure, nothing is filtered here: the failure is always written locally and
     * reported as 1001 when the task is non-null.
     */
    public void onDnsKidnap(DownloadTask task, int statusCode, Header[] headers, Throwable throwable) {
        if (task == null) return;
        String sb = AppUtils2.buildStackTrace(throwable);
        mWriter.writeFailure(statusCode, sb);
        JSONObject writeObj = new JSONObject();
        try {
            writeObj.put("statusCode", statusCode);
            writeObj.put("throwable", sb);
            writeObj.put("headers", joinHeaders(headers));
            reportError(task, 1001, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failure is suppressed when RetryPolicy.filter accepts it, or when the status is 0 and no
     * network is available.
     */
    public void onFailure(DownloadTask task, int i, Header[] headers, Throwable throwable) {
        if (task == null) return;
        String sb = AppUtils2.buildStackTrace(throwable);
        if (RetryPolicy.filter(i, throwable)) return;
        if (i == 0 && NetworkStatusManager.getCurrentNetwork().networkAvalible() == false) return;//无网络不提示

        JSONObject writeObj = new JSONObject();
        try {
            writeObj.put("statusCode", i);
            writeObj.put("throwable", sb);
            writeObj.put("headers", joinHeaders(headers));
            //相同url下的，如果是同一个概念，仅提示一次
            String errorString = writeObj.toString();
            // On the first failure the extra is absent, so equals(null) is false and the report is
            // sent.
            if (!errorString.equals((String) task.getExtra(task.getDownloadUrl()))) {
                reportError(task, 1101, writeObj);
                task.putExtra(task.getDownloadUrl(), errorString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onHttpDnsEmpty(DownloadTask task, CdnModel cdn) {
        if (task == null || cdn == null) return;
        // Reports 1403 with the CDN host when HTTP DNS resolution gave no result for it.
        localWriteLine("http dns is empty");
        JSONObject writeObj = new JSONObject();
        try {
            writeObj.put("host", cdn.getHostName());
            reportError(task, 1403, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onHttpDnsError(DownloadTask task, CdnModel cdn) {
        if (task == null || cdn == null) return;
        try {
            JSONObject writeObj = new JSONObject();
            writeObj.put("host", cdn.getHostName());
            // The CdnModel adds its own error fields to the payload before the payload is logged
            // locally and reported as 1401.
            cdn.buildError(writeObj);
            localWriteLine("onHttpDnsError =" + writeObj.toString());
            reportError(task, 1401, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报本地dns信息
     *
     * @param hasProxy    当前是否设置了代理
     */
    public void onLocalDns(DownloadTask task, String host, int httpDnsOpen, String localDns, boolean hasProxy) {
        // Reports 1404 with the host, the HTTP DNS setting, the local DNS value and whether a
        // proxy is set.
        if (task == null) return;
        try {
            JSONObject writeObj = new JSONObject();
            writeObj.put("host", host);
            writeObj.put("http_dns_setting", httpDnsOpen);
            writeObj.put("local_dns", localDns);
            writeObj.put("hasProxy", hasProxy);
            reportError(task, 1404, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onRetry(DownloadTask task, int i) {
        // Local log only: the retry number followed by the URL being retried.
        mWriter.writeRetry(i);
        mWriter.write(task.getDownloadUrl());
    }


    public void onStreamTooMuch(DownloadTask task, Header[] headers, int readLength, long currentLength, long totalLength) {
        if (task == null) return;
        // Without headers nothing is reported. Otherwise 1107 carries the position read so far,
        // the expected length and the size of the last read.
        if (headers == null) return;
        JSONObject writeObj = null;
        try {
            writeObj = new JSONObject();
            writeObj.put("cdn_current", currentLength);
            writeObj.put("cdn_length", totalLength);
            writeObj.put("read_length", readLength);
            writeObj.put("headers", joinHeaders(headers));
            reportError(task, 1107, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param task      当前下载任务
     * @param i         返回码
     * @param headers   返回头
     */
    public void onSuccess(DownloadTask task, int i, Header[] headers, File entityMd5) {
        if (task == null) return;

        // all_time is divided by 1000 using integer division. A result of 0 becomes -1 so the next
        // division cannot throw. The average then comes out negative, and the avgSpeed >= 0 check
        // keeps that case out of the slow-speed report. For example, all_time 800 gives 0, so
        // allTime becomes -1, and 5000 bytes give avgSpeed -5000.
        long allTime = JSONUtils.getLong("all_time", task.getExtras()) / 1000;
        if (allTime == 0) allTime = -1;
        long avgSpeed = task.getTotalBytes() / allTime;
        int threshold = (Integer) Config.getValue(DownloadConfig2.DOWNLOAD_SPEED_THRESHOLD);

        mWriter.write("allTime= " + allTime + "," + "avg_speed=" + StringUtils.formatByteSize(avgSpeed) + "/S");
        // The threshold is compared with avgSpeed in KB. For example, 10,485,760 bytes over
        // allTime 100 gives avgSpeed 104,857, which is 102 KB; with a threshold of 200 this sends
        // a 1103 report.
        if (avgSpeed / 1024 < threshold
                && avgSpeed >= 0) {
            JSONObject writeObj = new JSONObject();

            try {
                long high_speed = JSONUtils.getLong("high_speed", task.getExtras());
                long low_speed = JSONUtils.getLong("low_speed", task.getExtras());

                writeObj.put("statusCode", i);
                writeObj.put("avg_speed", avgSpeed);
                writeObj.put("high_speed", high_speed);
                writeObj.put("low_speed", low_speed);
                writeObj.put("headers", joinHeaders(headers));
                reportError(task, 1103, writeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This summary is sent whenever writeDownloadInfo has stored anything, whatever the speed.
        // Keys from downInfoJson are copied after the speed fields, so a key of the same name,
        // such as avg_speed, replaces them.
        JSONObject writeObj = new JSONObject();
        JSONObject downInfoObj = (JSONObject) task.getExtra("downInfoJson");
        if (downInfoObj != null) {
            long high_speed = JSONUtils.getLong("high_speed", task.getExtras());
            long low_speed = JSONUtils.getLong("low_speed", task.getExtras());
            try {
                writeObj.put("avg_speed", avgSpeed);
                writeObj.put("high_speed", high_speed);
                writeObj.put("low_speed", low_speed);

                Iterator<String> it = downInfoObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key == null) break;
                    writeObj.put(key, downInfoObj.get(key));
                }

                reportError(task, 1405, writeObj);
            } catch (JSONException e) {
                Timber.i(e);
            }
        }
        // The success line is written after any reports have been started.
        mWriter.writeSuccess(i, task);
    }

    public void onUrlKidnap(DownloadTask task, Header[] headers, String contentMd5) {
        // Called once an MD5 mismatch is treated as URL hijacking. It reports 1002 with the
        // expected MD5 and the one from the content. No comparison is made here.
        if (task == null) return;
        mWriter.writeTime();
        mWriter.write("current url check is kidnap");
        try {
            JSONObject writeObj = new JSONObject();
            writeObj.put("api_md5", task.getDownloadMd5());
            writeObj.put("content_MD5", contentMd5);
            writeObj.put("headers", joinHeaders(headers));
            reportError(task, 1002, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void preResponse(DownloadTask task, HttpResponse httpResponse) {
        if (task == null || httpResponse == null) return;
        Header headETag = httpResponse.getFirstHeader("ETag");
        // When there is no ETag header, an empty string is logged so it can be compared with the
        // ETag the task has stored.
        String etag = headETag != null ? headETag.getValue() : "";
        mWriter.printResponseHeaders(httpResponse);
        mWriter.write("currentETag=" + task.getHeaderETag());
        mWriter.write("etag=" + etag);
        //检查通讯时间,如果超过某值,就上报一次数据
        long requestTime = JSONUtils.getLong("requestTime", task.getExtras());
        Long responseTime = System.currentTimeMillis();
        int threshold = (Integer) Config.getValue(DownloadConfig2.DOWNLOAD_RESPONSE_THRESHOLD);
        // Latency is the response time minus requestTime. Only a delay above the configured
        // threshold sends 1102. The responseTime placed in the payload is read from the clock
        // again, so it can be slightly later than the value used for the comparison.
        if ((responseTime - requestTime) > threshold) {
            JSONObject writeObj = new JSONObject();
            try {
                writeObj.put("status_code", httpResponse.getStatusLine().getStatusCode());
                writeObj.put("requestTime", requestTime);
                writeObj.put("responseTime", System.currentTimeMillis());
                writeObj.put("headers", joinHeaders(httpResponse.getAllHeaders()));
                reportError(task, 1102, writeObj);//首包时间超时
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一次写入流的数据
     *
     * @param task    当前下载任务
     * @param data    当前数据
     * @param readLen 当前读取的长度
     * @param current 当前读取总的长度
     */
    public void writeFirstStream(DownloadTask task, byte[] data, int readLen, long current) {
        if (task == null || data == null) return;
        // When log_stream_track is absent, StringBuilder appends the text "null" before the new
        // entry. Each call adds the current position and a hex dump, so the extra keeps growing
        // until writeMd5 resets it.
        StringBuilder tackBuilder = new StringBuilder().append((String) task.getExtra("log_stream_track"));
        tackBuilder.append("\n current=").append(current);
        mWriter.write("current=" + current);
        String streamString = "\n First few bytes:\n";
        // Dumps at most the first 16 bytes of this read. Integer.toHexString sign-extends bytes,
        // so 0x0A prints as "a" and -1 prints as "ffffffff".
        for (int j = 0; j < readLen && j < 16; j++) {
            streamString += (" " + Integer.toHexString(data[j]));
        }
        tackBuilder.append(streamString);
        mWriter.write(streamString);
        task.putExtra("log_stream_track", tackBuilder.toString());
    }

    /**
     * 写入最后的数据,做数据检测
     *
     * @param task    当前下载任务
     * @param data    当前数据
     * @param readLen 当前读取的长度
     * @param current 当前读取总的长度
     */
    public void writeLastStream(DownloadTask task, byte[] data, int readLen, long current) {
        if (data == null || task == null) {
            return;
        }
        // An empty read writes a placeholder line and returns without touching log_stream_track.
        if (readLen == 0) {
            mWriter.write("\n last few bytes:" + "无\n");
            return;
        }
        StringBuilder tackBuilder = new StringBuilder().append((String) task.getExtra("log_stream_track"));
        tackBuilder.append("\n current=").append(current);
        mWriter.write("current=" + current);
        // The start index keeps the last 16 bytes of the chunk. For example, readLen 40 dumps
        // bytes 24 to 39, and readLen 5 clamps to 0 and dumps bytes 0 to 4.
        int tmp = readLen - 16;
        if (tmp < 0) {
            tmp = 0;
        }
        String streamString = "\n last few bytes:\n";
        for (int j = tmp; j < readLen; j++) {
            streamString += (" " + Integer.toHexString(data[j]));
        }
        tackBuilder.append(streamString);
        mWriter.write(streamString);
        task.putExtra("log_stream_track", tackBuilder.toString());
    }

    public void writeLocalFailure(int i, Throwable e) {
        // Writes to the local log only. A null throwable writes nothing.
        if (e == null) return;
        String sb = AppUtils2.buildStackTrace(e);
        mWriter.writeFailure(i, sb);
    }

    public void writeMd5(DownloadTask task, int i, Header[] headers, String entityMd5) {
        if (task == null) return;
        mWriter.writeTime();
        mWriter.write("api md5=" + task.getDownloadMd5());
        mWriter.write("current download file md5=" + entityMd5);
        // Both MD5 values are always logged locally, but the report is sent only once
        // url_try_count is at least 1, so a mismatch on the first attempt stays local.
        if (JSONUtils.getInt("url_try_count", task.getExtras()) < 1) {
            return;
        }
        String streamTrack = (String) task.getExtra("log_stream_track");
        mWriter.write(streamTrack);
        // The stream track is cleared before the report is built, so the next attempt starts a new
        // trace. The copy taken above still goes into the 1104 payload.
        task.putExtra("log_stream_track", "");
        JSONObject writeObj = null;
        try {
            writeObj = new JSONObject();
            writeObj.put("statusCode", i);
            writeObj.put("api_md5", task.getDownloadMd5());
            writeObj.put("file_md5", entityMd5);
            writeObj.put("stream_track", streamTrack);
            writeObj.put("headers", joinHeaders(headers));
            reportError(task, 1104, writeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void writeStreamException(DownloadTask task, Throwable e) {
        // Writes the exception message to the local log only.
        mWriter.write("writeStreamExc" + "," + e.getMessage());
    }


    /**
     * Joins the headers' string forms with CRLF and adds no trailing separator. Null headers give
     * an empty string, so payloads always carry a headers field.
     */
    private String joinHeaders(Header[] headers) {
        String hs = "";
        if (headers == null) return hs;
        for (Header header : headers) {
            if (!TextUtils.isEmpty(hs)) hs += "\r\n";
            hs += header.toString();
        }
        return hs;
    }

    /**
     * Every report is built here. Nothing is sent unless IS_REPORT_ERROR_LOG is enabled in Config.
     * The declared JSONException goes back to the calling callback, which catches it.
     */
    private void reportError(final DownloadTask task, final int code, JSONObject codeMsg) throws JSONException {
        if (task == null) return;
        Boolean isReportErrorLog = (Boolean) Config.getValue(SysConfigKey.IS_REPORT_ERROR_LOG);
        if (!isReportErrorLog) return;
        final JSONObject params = new JSONObject();
        params.put("udid", Config.getValue(SysConfigKey.APP_UDID));
        params.put("mauthcode", Config.getValue(SysConfigKey.AUTH_LOGIN_CODE));
        params.put("log_time", System.currentTimeMillis());
        params.put("deviceId", Config.getValue(SysConfigKey.UNIQUEID));
        String deviceName = (String) Config.getValue(SysConfigKey.DEVICE_NAME);
        // A device name made only of ASCII letters, digits, dash, space, dot and underscore is
        // sent as it is. Any other name is URL-encoded with the one-argument URLEncoder.encode,
        // which uses the platform default charset.
        if (!deviceName.matches("[a-zA-Z0-9- ._]*")) {
            deviceName = URLEncoder.encode(deviceName);
        }
        params.put("device_name", deviceName);
        params.put("app_version", Config.getValue(DownloadConfig2.APP_DISPLAY_VERSION));
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("imsi", DeviceUtils.getImsi());
        params.put("net_type", NetworkStatusManager.getCurrentNetwork().getNetworkTypeName());
        params.put("url", task.getDownloadUrl());
        params.put("code", code);
        params.put("code_msg", codeMsg);
        params.put("url_try_count", JSONUtils.getInt("url_try_count", task.getExtras()));
        // The post happens inside the callback, so it may run later and on the main thread. On a
        // failed lookup the payload is still posted, only without user_ip and dns.
        loadDnsModel(new DnsLoadListener() {
            @Override
            public void onLoad(DnsModel dns) {
                if (dns != null) {
                    try {
                        params.put("user_ip", dns.getUserIP());
                        params.put("dns", dns.getDNS());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                postLog(task, params);
            }
        });
    }

    private void postLog(DownloadTask task, JSONObject params) {
        if (task == null || params == null) return;
        try {
            // org.json removes a key when it is given a null value, so a task without these extras
            // posts no serverIP or ishttpdns field.
            String serverIP = (String) task.getExtra("download.server.ip");
            Integer ishttpdns = (Integer) task.getExtra("download.open.http.dns");
            params.put("serverIP", serverIP);
            params.put("ishttpdns", ishttpdns);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The log is posted whether or not adding the extras above succeeded.
        RxBus.get().post("tag.download.log", params);
    }


    //加载服务器域名
    private void loadDnsModel(final DnsLoadListener listener) {
        // A cache hit calls the listener at once on the current thread. On a miss off the main
        // thread, the method re-runs itself on the main thread through RxJava, which also checks
        // the cache again. Only the main thread starts a DnsDataProvider load. Lookups that miss
        // at the same time each start their own load.
        if (listener == null) return;
        final String networkType = NetworkStatusManager.getCurrentNetwork().getNetworkTypeName();
        DnsModel dnsModel = sDnsCache.get(networkType);
        //如果dns不为空,那么直接使用该缓存
        if (dnsModel != null) {
            listener.onLoad(dnsModel);
            return;
        }
        //如果不在主线程上进行,那么切换成主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            rx.Observable.just(listener).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<DnsLoadListener>() {
                @Override
                public void call(DnsLoadListener listener) {
                    loadDnsModel(listener);
                }
            });
        } else {
            final DnsDataProvider provider = new DnsDataProvider();
            provider.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onSuccess() {
                    DnsModel dnsModel = provider.getDnsModel();
                    // The listener runs before the model is cached, and it may receive null if the
                    // provider has no model.
                    listener.onLoad(dnsModel);
                    //如果域名不为空，那么存储起来
                    if (dnsModel != null) {
                        sDnsCache.put(networkType, dnsModel);
                    }
                }

                @Override
                public void onFailure(Throwable error, int statusCode, String content, int status, JSONObject rawData) {
                    // A failed load passes null so the waiting report is still posted.
                    listener.onLoad(null);
                }
            });
        }
    }

}
