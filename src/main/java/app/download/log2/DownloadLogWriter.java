package app.download.log2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.RefInvoker;
import com.m4399.forumslib.utils.StringUtils;

import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Headers;
import okhttp3.Interceptor;

import app.download.DownloadConfig2;
import app.download.DownloadTask;
import download.dns.DnsHostSwitcher;
import com.m4399.framework.models.DnsType;
import download.error.permission.PermissionErrorHandler;
import app.download.task.RangeDownloadTask;
import net.selrenix.CdnModel;
import net.zalrorix.DnsDataProvider;
import net.zalrorix.DnsLoadListener;
import net.zalrorix.DnsModel;
import app.util.AppUtils2;

import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadLogWriter {

    public static final ThreadLocal<DownloadLogWriter> LOG_HANDLER_THREAD_LOCAL = new ThreadLocal<>();

    private ArrayList<String> logBuffer = new ArrayList<>();

    public DownloadLogWriter(DownloadTask task) {
    }

    @SuppressLint("MissingPermission")
    private static String getNetworkInfo() {
        try {
            StringBuilder wifiInfo = new StringBuilder();
            wifiInfo.append("网络类型信息:");
            ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

            if (activeNetworkInfo != null) {
                wifiInfo.append(activeNetworkInfo.toString());
            }

            wifiInfo.append(", 代理信息:").append(Proxy.getDefaultHost());
            return wifiInfo.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static void instantWriteLog(DownloadTask task, String message) {
        String timeStr = DateUtils.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));
        message = timeStr + "  " + Thread.currentThread().getName() + ": " + message;
        app.download.log.DownloadLogWriter logWriter = new app.download.log.DownloadLogWriter(task);
        logWriter.write(message);
        logWriter.close();
    }

    public static void writeDownloadInfo(DownloadTask task, String key, Object value) {
        JSONObject downInfo = (JSONObject) task.getExtra("downInfoJson");
        if (downInfo == null) {
            downInfo = new JSONObject();
            task.putExtra("downInfoJson", downInfo);
        }
        try {
            downInfo.put(key, value);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public static void writeFirstByteLog(RangeDownloadTask tempDownloadTask, DownloadTask task, byte[] data) {
        if (tempDownloadTask == null || task == null || data == null) {
            return;
        }

        StringBuilder content = new StringBuilder();
        content.append("startOffset:");
        content.append(tempDownloadTask.getStartOffset());
        content.append(",");
        content.append("position:");
        content.append(tempDownloadTask.getPosition());
        content.append(",");
        content.append("content:");

        for (int i = 0; i < 10 && i < data.length; i++) {
            String stepContent = Integer.toHexString(data[i] & 0xFF);
            if (stepContent.length() == 1) {
                content.append(" 0");
            } else {
                content.append(" ");
            }
            content.append(stepContent);
        }
        content.append("\n");

        JSONObject downInfo = (JSONObject) task.getExtra("downInfoJson");
        if (downInfo != null) {
            synchronized (downInfo) {
                String preValue = downInfo.optString("download.log.runnable.first.byte");
                preValue = TextUtils.isEmpty(preValue) ? content.toString() : preValue + content.toString();
                JSONUtils.putObject("download.log.runnable.first.byte", preValue, downInfo);
            }
        }
    }

    public static void writeLog(String format, Object... arguments) {
        DownloadLogWriter logWriter = LOG_HANDLER_THREAD_LOCAL.get();
        if (logWriter != null) {
            logWriter.write(format, arguments);
        }
    }

    public void clear() {
        logBuffer.clear();
    }

    public void onCheckTotal(DownloadTask task, long cdnTotal, HeadResponse headResponse) {
        if (task == null) {
            return;
        }

        if (headResponse == null) {
            return;
        }

        if (task.getTotalBytes() != cdnTotal) {
            write("api total=" + task.getTotalBytes());
            write("cdn head total=" + cdnTotal);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("api_total", task.getTotalBytes());
                jsonObject.put("cdn_total", cdnTotal);
                putHeaders(headResponse, jsonObject);
                reportErrorLog(task, 1105, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDnsKidnap(DownloadTask task, HeadResponse headResponse, int statusCode, Throwable throwable) {
        if (task == null) {
            return;
        }

        String exception = AppUtils2.buildStackTrace(throwable);
        writeFailure(statusCode, exception);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("statusCode", statusCode);
            jsonObject.put("throwable", exception);
            putHeaders(headResponse, jsonObject);
            reportErrorLog(task, 1001, jsonObject);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void onFailure(DownloadTask task, Response response, Throwable throwable) {
        if (task == null || response == null) {
            return;
        }

        String exception = AppUtils2.buildStackTrace(throwable);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("statusCode", response.code());
            jsonObject.put("throwable", exception);
            jsonObject.put("model_etag", task.getHeaderETag());
            putResponseHeaders(response, jsonObject);

            String logDetail = jsonObject.toString();
            // report each distinct failure only once per url
            if (!logDetail.equals((String) task.getExtra(task.getDownloadUrl()))) {
                reportErrorLog(task, 1101, jsonObject);
                task.putExtra(task.getDownloadUrl(), logDetail);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onFileSystemError(DownloadTask task, Throwable throwable) {
        if (task == null) {
            return;
        }

        String exception = AppUtils2.buildStackTrace(throwable);
        writeFailure(0, exception);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("throwable", exception);
            jsonObject.put("file", task.getFileName());
            jsonObject.put("hasPermission", PermissionErrorHandler.hasExternalPermission());
            StorageVolume storageVolume = StorageManager.getCurrentStorageVolum();
            if (storageVolume != null) {
                jsonObject.put("storage", "free:" + StringUtils.formatByteSize(storageVolume.getFreeSpace()) + ", total:" + StringUtils.formatByteSize(storageVolume.getTotalSpace()));
            }
            reportErrorLog(task, 1408, jsonObject);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void onHttpDns(DownloadTask task, CdnModel model) {
        if (task == null || model == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", model.getHostName());
            jsonObject.put("dns_type", model.getDnsType().getValue());

            int code;
            if (model.isEmpty()) {
                code = 1403;
            } else {
                code = 1401;
                model.buildError(jsonObject);
            }
            reportErrorLog(task, code, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPatchApplyError(DownloadTask task, int code, long delay) {
        if (task == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("apply_code", code);
            jsonObject.put("duration", delay);
            StorageVolume storageVolume = StorageManager.getCurrentStorageVolum();
            if (storageVolume != null) {
                jsonObject.put("storage", storageVolume.toString());
            }
            reportErrorLog(task, 1409, jsonObject);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void onRetry(DownloadTask task, int executionCount) {
        writeRetry(executionCount);
        write(task.getDownloadUrl());
    }

    public void onSuccess(DownloadTask task) {
        if (task == null) {
            return;
        }

        double allTime = (double) JSONUtils.getLong("all_time", task.getExtras()) / 1000d;
        if (allTime == 0) {
            allTime = -1d;
        }

        double avgSpeed = task.getTotalBytes() / allTime;
        int speedThreshold = (int) Config.getValue(DownloadConfig2.DOWNLOAD_SPEED_THRESHOLD);
        write("allTime=" + allTime + "S, avg_speed=" + StringUtils.formatByteSize((long) avgSpeed) + "/S");

        JSONObject jsonObject = new JSONObject();
        try {
            long highSpeed = JSONUtils.getLong("high_speed", task.getExtras());
            long lowSpeed = JSONUtils.getLong("low_speed", task.getExtras());

            jsonObject.put("avg_speed", avgSpeed);
            jsonObject.put("high_speed", highSpeed);
            jsonObject.put("low_speed", lowSpeed);

            // threshold is in KB/s
            if (avgSpeed / 1024 < speedThreshold && avgSpeed >= 0) {
                reportErrorLog(task, 1103, jsonObject);
            }

        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void onUrlKidnap(DownloadTask task, String contentMd5) {
        if (task == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_md5", task.getDownloadMd5());
            jsonObject.put("content_MD5", contentMd5);
            reportErrorLog(task, 1002, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder(logBuffer.size() * 10);
        for (String logBlock : logBuffer.toArray(new String[logBuffer.size()])) {
            temp.append(logBlock);
            temp.append("\n");
        }
        logBuffer.clear();
        return temp.toString();
    }

    public void uploadDownloadResultLog(DownloadTask task, String result) {
        try {
            JSONObject downInfo = (JSONObject) task.getExtra("downInfoJson");
            if (downInfo == null || downInfo.length() == 0) {
                return;
            }
            JSONObject log = new JSONObject();
            log.put("uuid", task.getExtra("download_uuid"));
            log.put("add", downInfo.opt("task_add_time"));
            log.put("start", downInfo.opt("start_time"));
            log.put("end", downInfo.opt("end_time"));
            log.put("result", result);

            reportErrorLog(task, 1407, log);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void uploadRedirectLog(DownloadTask task, Throwable throwable) {
        try {
            JSONArray redirectInfo = (JSONArray) task.getExtra("redirect");
            if (redirectInfo == null || redirectInfo.length() == 0) {
                return;
            }
            JSONObject log = new JSONObject();
            log.put("error", throwable.getMessage());
            log.put("redirectInfo", redirectInfo);
            reportErrorLog(task, 1406, log);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }
    }

    public void write(String format, Object... arguments) {
        if (TextUtils.isEmpty(format)) {
            return;
        }

        String timeStr = DateUtils.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));
        String message = timeStr + "  " + Thread.currentThread().getName() + ": " + format;

        if (arguments != null && arguments.length > 0) {
            // each argument fills the next "{}" placeholder
            StringBuilder buffer = new StringBuilder(message);
            int pos;
            for (Object argument : arguments) {
                pos = buffer.indexOf("{}");
                if (pos != -1) {
                    buffer.replace(pos, pos + 2, argument == null ? "null" : argument.toString());
                }
            }
            message = buffer.toString();
            logBuffer.add(message);
        } else {
            logBuffer.add(message);
        }

        timber.log.Timber.i(message);
    }

    public void writeDeviceInfo() {
        write("udid:{}, pid:{}", Config.getValue(SysConfigKey.APP_UDID), android.os.Process.myPid());

        List<StorageVolume> storageVolumeList = StorageManager.getStorageVolumes();
        if (storageVolumeList != null) {
            for (StorageVolume storageVolume : storageVolumeList) {
                if (storageVolume == null) {
                    continue;
                }
                write(storageVolume.toString());
            }
        }
        writeLog(getNetworkInfo());
    }

    public synchronized void writeFailure(int statusCode, String throwable) {
        write("onFailure,code=" + statusCode);
        if (throwable != null) {
            write("error=" + throwable);
        }
    }

    public void writeFailureInfo(DownloadTask task, Interceptor.Chain chain, Response response) {
        if (response == null) {
            return;
        }
        try {
            if (response.isSuccessful()) {
                return;
            }
            writeSocketInfo(chain);
            StringBuilder buffer = new StringBuilder("请求返回码:");
            buffer.append(response.code());
            if (response.isRedirect()) {
                buffer.append("\nurl redirect");
                Headers headers = response.headers();
                buffer.append("\nheader信息:");
                buffer.append(headers.toString());
                JSONObject redirectInfo = new JSONObject();
                redirectInfo.put("wifiInfo", getNetworkInfo());
                redirectInfo.put("requestUrl", chain.request().url().toString());

                for (String name : headers.names()) {
                    redirectInfo.put(name, headers.get(name));
                }

                if (task != null) {
                    JSONArray redirect = (JSONArray) task.getExtra("redirect");
                    if (redirect == null) {
                        redirect = new JSONArray();
                        task.putExtra("redirect", redirect);
                    }
                    redirect.put(redirect.length(), redirectInfo);
                }
            }
            write(buffer.toString());
        } catch (Throwable e) {
            write(Log.getStackTraceString(e));
        }
    }

    public void writeFirstStream(byte[] data, int length) {
        if (data == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        if (length == 0) {
            buffer.append("first few bytes:无\n");
        } else {
            buffer.append("first few bytes:");
            int maxIndex = 16;
            for (int i = 0; i < maxIndex && i < data.length; i++) {
                String tmp = Integer.toHexString(data[i] & 0xFF);
                if (tmp.length() == 1) {
                    buffer.append(" 0");
                } else {
                    buffer.append(" ");
                }
                buffer.append(tmp);
            }
        }
        write(buffer.toString());
    }

    public void writeLastStream(byte[] data, int length) {
        if (data == null) {
            return;
        }
        StringBuilder buffer = new StringBuilder();
        if (length == 0) {
            buffer.append("last few bytes:无\n");
        } else {
            int minIndex = 16;
            int maxIndex = length;
            int i = maxIndex - minIndex;
            i = i < 0 ? 0 : i;
            buffer.append("last  few bytes:");
            for (; i < maxIndex; i++) {
                String tmp = Integer.toHexString(data[i] & 0xFF);
                if (tmp.length() == 1) {
                    buffer.append(" 0");
                } else {
                    buffer.append(" ");
                }
                buffer.append(tmp);
            }
        }
        write(buffer.toString());
    }

    public void writeMd5(DownloadTask task, String nativeFileMd5, app.download.task.DownloadTask downloadTask) {
        if (task == null) {
            return;
        }
        writeTime();
        write("api md5=" + task.getDownloadMd5());
        write("current download file md5=" + nativeFileMd5);
        String streamTrack = (String) task.getExtra("log_stream_track");
        write(streamTrack);
        task.putExtra("log_stream_track", "");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("api_md5", task.getDownloadMd5());
            jsonObject.put("file_md5", nativeFileMd5);
            putHeaders(downloadTask.getHeadResponse(), jsonObject);
            jsonObject.put("stream_track", streamTrack);
            StringBuilder fileLog = new StringBuilder();
            String logFileName = task.getExtra("log_file", "");

            if (!TextUtils.isEmpty(logFileName) && new File(logFileName).length() < 1024 * 1024) {
                fileLog.append(FileUtils.readFile(logFileName).trim().replace("\\u0000", ""));
            }

            DownloadLogWriter writer = downloadTask.getLog();
            if (writer != null) {
                fileLog.append(writer);
            }

            List<RangeDownloadTask> downloadTaskList = downloadTask.getDownloadTasks();
            if (downloadTaskList != null) {
                for (RangeDownloadTask rangeDownloadTask : downloadTaskList) {
                    fileLog.append(rangeDownloadTask.getLog());
                }
            }

            jsonObject.put("file_log", fileLog.toString());

            JSONObject downInfo = (JSONObject) task.getExtra("downInfoJson");
            if (downInfo != null) {
                jsonObject.put("first_byte_info", downInfo.optString("download.log.runnable.first.byte"));
            }

            reportErrorLog(task, 1104, jsonObject);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void writeProcessFailure(Interceptor.Chain chain, IOException ioException) {
        try {
            if (ioException instanceof ProtocolException) {
                // read what is left in the connection's "source" field by reflection
                okio.BufferedSource source = (okio.BufferedSource) RefInvoker.getField(chain.connection(), okhttp3.internal.connection.RealConnection.class, "source");
                if (source != null && !source.exhausted()) {
                    write("读取Socket 内容: {}", source.readUtf8());
                }
            }
        } catch (Throwable throwable) {

        }
    }

    public synchronized void writeRetry(int executionCount) {
        writeTime();
        write("onRetry,executionCount=" + executionCount);
    }

    public void writeSocketInfo(Interceptor.Chain chain) {
        try {
            okhttp3.Connection connection = chain.connection();
            if (connection != null) {
                Socket socket = connection.socket();
                if (socket != null) {
                    write("Socket info address:{}, port:{}, localAddress:{}", socket.getInetAddress(), socket.getPort(), socket.getLocalSocketAddress());
                }

                Route route = connection.route();
                if (route != null) {
                    java.net.Proxy proxy = route.proxy();
                    if (proxy != null) {
                        // okHttp 中Proxy
                        write("Route info proxy:{}", proxy);
                    }
                }
            }
        } catch (Throwable e) {
            write("writeSocketInfo error ", e.getMessage());
        }
    }

    public void writeTime() {
        String timeStr = DateUtils.format("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));
        write(timeStr);
    }

    private void putHeaders(HeadResponse headResponse, JSONObject jsonObject) throws JSONException {
        if (headResponse == null) {
            return;
        }

        Headers headers = headResponse.headers();
        if (headers != null) {
            for (String name : headers.names()) {
                jsonObject.put(name, headers.get(name));
            }
        }
    }

    private void putResponseHeaders(Response response, JSONObject jsonObject) throws JSONException {
        if (response == null) {
            return;
        }

        Headers headers = response.headers();
        if (headers != null) {
            for (String name : headers.names()) {
                jsonObject.put(name, headers.get(name));
            }
        }
    }

    private void reportErrorLog(final DownloadTask task, int errorCode, JSONObject errorLog) throws JSONException {
        if (task == null) {
            return;
        }
        if (!(boolean) Config.getValue(SysConfigKey.IS_REPORT_ERROR_LOG)) {
            return;
        }

        final JSONObject logJson = new JSONObject();
        logJson.put("uuid", JSONUtils.getString("download_uuid", task.getExtras()));
        logJson.put("udid", Config.getValue(SysConfigKey.APP_UDID));
        logJson.put("mauthcode", Config.getValue(SysConfigKey.AUTH_LOGIN_CODE));
        logJson.put("log_time", System.currentTimeMillis());
        logJson.put("log_time_str", DateUtils.getFormateDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS"));
        logJson.put("deviceId", Config.getValue(SysConfigKey.UNIQUEID));
        String deviceName = (String) Config.getValue(SysConfigKey.DEVICE_NAME);
        if (!deviceName.matches("[a-zA-Z0-9- ._]*")) {
            deviceName = URLEncoder.encode(deviceName);
        }
        logJson.put("device_name", deviceName);
        logJson.put("app_version", Config.getValue(DownloadConfig2.APP_DISPLAY_VERSION));
        logJson.put("os_version", Build.VERSION.RELEASE);
        logJson.put("imsi", DeviceUtils.getImsi());
        logJson.put("net_type", NetworkStatusManager.getCurrentNetwork().getNetworkTypeName());
        logJson.put("url", task.getDownloadUrl());
        logJson.put("code", errorCode);
        logJson.put("code_msg", errorLog);
        logJson.put("url_try_count", JSONUtils.getInt("url_try_count", task.getExtras()));
        logJson.put("downloadType", task.getDownloadImplType() == 0 ? "httpClient" : "okHttp");
        logJson.put("threadName", Thread.currentThread().getName());
        int host = task.getExtra("download.dns.kidnap.host.key", 0);
        DnsHostSwitcher.KidnapHostType kidnapHostType = DnsHostSwitcher.KidnapHostType.valueOf(host);
        logJson.put("host", kidnapHostType != null ? kidnapHostType.toString() : "null");
        int httpDnsType = task.getExtra("download.open.http.dns", 0);
        DnsType dnsType = DnsType.valueOf(httpDnsType);
        logJson.put("dnsType", dnsType != null ? dnsType.toString() : "null");
        logJson.put("packageName", task.getPackageName());
        logJson.put("appName", task.getAppName());

        loadDnsModel(new DnsLoadListener() {
            @Override
            public void onLoad(DnsModel model) {
                if (model != null) {
                    try {
                        logJson.put("user_ip", model.getUserIP());
                        logJson.put("dns", model.getDNS());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                postLogEvent(task, logJson);
            }
        });
    }

    private void postLogEvent(DownloadTask task, JSONObject logJson) {
        if (task == null) {
            return;
        }
        if (logJson == null) {
            return;
        }

        try {
            String serverIP = (String) task.getExtra("download.server.ip");
            logJson.put("serverIP", serverIP);
        } catch (JSONException e) {
            timber.log.Timber.i(e);
        }

        RxBus.get().post("tag.multi.thread.download.log", logJson);
    }

    private static ArrayMap<String, DnsModel> dnsModelCache = new ArrayMap<>();

    private void loadDnsModel(final DnsLoadListener listener) {
        if (listener == null) {
            return;
        }
        final String networkType = NetworkStatusManager.getCurrentNetwork().getNetworkTypeName();
        DnsModel model = dnsModelCache.get(networkType);
        if (model != null) {
            listener.onLoad(model);
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // retry on the main thread
            rx.Observable.just(listener).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<DnsLoadListener>() {
                @Override
                public void call(DnsLoadListener dnsLoadListener) {
                    loadDnsModel(dnsLoadListener);
                }
            });
        } else {
            final DnsDataProvider dnsDataProvider = new DnsDataProvider();
            dnsDataProvider.loadData(new ILoadPageEventListener() {
                @Override
                public void onSuccess() {
                    DnsModel model = dnsDataProvider.getDnsModel();
                    listener.onLoad(model);
                    if (model != null) {
                        dnsModelCache.put(networkType, model);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, int i, String s, int i2, JSONObject jsonObject) {
                    listener.onLoad(null);
                }

                @Override
                public void onBefore() {

                }
            });
        }
    }
}
