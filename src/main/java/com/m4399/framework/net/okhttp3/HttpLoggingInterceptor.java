/*
 * Builds one JSON log per request in THREAD_LOGS. The request fields are written before the call
 * proceeds. HttpLoggingNetworkInterceptor appends redirect data to the same object, and failure
 * details are added if the call throws. The finished log is sent to the stat event service only
 * for failures that occur while the network is up and that are not one of three excluded exception
 * types. The thread-local is removed in finally, so each request on a thread starts with an empty
 * log.
 */
package com.m4399.framework.net.okhttp3;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.models.DnsServerModel;
import com.m4399.framework.net.HttpDns;
import com.m4399.framework.net.NetworkCheckHandler;
import com.m4399.framework.net.NetworkCheckHandler.NetWorkKind;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.JSONUtils;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志实体类拦截器
 */

public class HttpLoggingInterceptor implements Interceptor {
    /**
     * Shared with HttpLoggingNetworkInterceptor. Both interceptors run on the calling thread
     * during one chain, so they write into the same object.
     */
    public static final ThreadLocal<JSONObject> THREAD_LOGS = new ThreadLocal<>();

    /**
     * Every error is swallowed, so a failure to log never blocks the request itself.
     */
    private void logRequest(Chain chain) {
        try {

            Request request = chain.request();
            JSONObject log = getThreadLog();
            log.put("udid", Config.getValue(SysConfigKey.APP_UDID));
            log.put("url", request.url());
            log.put("log_time", System.currentTimeMillis());
            RequestTag tag = request.tag(RequestTag.class);
            if (tag != null) {
                log.put("supportHttpDns", tag.isSupportHttpDns());
                log.put("apiType", tag.getApiType());
            }
            log.put("requestHeader", headersToJson(request.headers()));
        } catch (Throwable e) {
            Timber.v(e);
        }

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            // Called before proceed so the request fields are already in the thread log when the
            // network interceptor appends redirect entries to it.
            logRequest(chain);
            Response response = chain.proceed(chain.request());
            return response;
        } catch (Throwable t) {
            // Runs before finally clears THREAD_LOGS, so the report still contains the request and
            // redirect fields written earlier.
            logFailure(chain, t);
            throw t;
        } finally {
            // Without this removal, a later request on the same pooled thread would inherit this
            // request's fields and arrays.
            THREAD_LOGS.remove();
        }
    }

    private JSONObject headersToJson(Headers headers) {
        JSONObject headerJSonObject = new JSONObject();
        if (headers == null) {
            return headerJSonObject;
        }
        Set<String> headerNames = headers.names();
        for (String headerName : headerNames) {
            JSONUtils.putObject(headerName, headers.get(headerName), headerJSonObject);
        }
        return headerJSonObject;
    }

    private void logFailure(Chain chain, Throwable t) {
        try {
            NetWorkKind netKind = NetworkCheckHandler.checkNetwork();
            // Failures while there is no network are not reported at all.
            if (netKind != NetWorkKind.HasNet) {
                return;
            }
            Class<?>[] tCls = new Class<?>[]{SocketTimeoutException.class, SSLException.class,
                    JSONException.class};
            // The comparison uses the exact class, so subclasses are still reported. For example,
            // SSLHandshakeException extends SSLException, so it does not match and is logged.
            for (Class<?> cls : tCls) {
                if (cls == t.getClass()) {
                    return;
                }
            }
            JSONObject json = getThreadLog();

            json.put("dnsType", HttpDns.getInstance().getDnsType());

            Request request = chain.request();

            DnsServerModel model = HttpDns.getInstance().getDnsServerModel(request.url().host());
            if (model != null) {
                json.put("serverIp", model.toIpStr());
            }
            // Only a ResponseException carries an HTTP response; other exceptions contribute just
            // the DNS fields and the stack trace.
            if (t instanceof ResponseException) {
                Response response = ((ResponseException) t).getResponse();
                if (response != null) {
                    json.put("code", response.code());
                    json.put("responseHeader", headersToJson(response.headers()));
                    json.put("message", response.message());
                    json.put("body", response.body().source());
                }
            }
            json.put("error", ExceptionUtils.buildStackTrace(t));
            // 这里上报了信息了
            IStatEvent statHelper = BaseApplication.getApplication().getStatEvent();
            // With no stat event service configured, the log is built but not sent.
            if (statHelper != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("http_log", json);
                map.put("code", 1);
                statHelper.onEventLog("http_api_request_monitor", map, true);
            }
        } catch (Throwable e) {
            Timber.v(e);
        }
    }

    private JSONObject getThreadLog() {
        JSONObject json = THREAD_LOGS.get();
        if (json == null) {
            json = new JSONObject();
            THREAD_LOGS.set(json);
        }
        return json;
    }
}
