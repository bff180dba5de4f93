/*
 * Issues JSON API requests for callers that supply an HttpResponseListener, optionally serving
 * cached data first and then the network result. request optionally loads the cache into the
 * listener and records the raw cached text, then requestWithCache sends the call through
 * doRequestWithAgent with a callback that compares the network body with that text, saves good
 * replies back to the cache, and reports malformed replies to the stat event. On failure the
 * callback may switch the API host once and resend through request. Otherwise it maps common
 * exceptions to negative status codes before notifying the listener. requestText is a lighter path
 * with no cache and no host switching.
 */
package com.m4399.framework.net;

import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.cache.HttpCacheManager;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.swapper.interfaces.IServerHostManager;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.NetUtils;

import common.log.Logger;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json接口数据请求帮助类
 */
public class HttpRequestHelper extends BaseHttpRequestHelper {

    /**
     * Process-wide instance, created lazily by getInstance.
     */
    private static HttpRequestHelper instance = null;

    /**
     * @return 返回网络请求帮助类实例
     */
    public static HttpRequestHelper getInstance() {
        // Locking on the class makes sure concurrent first calls create only one instance.
        synchronized (HttpRequestHelper.class) {
            if (instance == null) {
                instance = new HttpRequestHelper();
            }
            return instance;
        }
    }

    /**
     * 初始化HttpClient.
     *
     */
    @Override
    protected void initHttpClient() {
        // Sets the retry count mMaxRetry to 3.
        mMaxRetry = 3;
    }

    /**
     * 向服务器发请求，得到JSONObject的数据
     *
     * @param requestUrl   请求url
     * @param encodeParams 表单数据类型
     * @param apiType      服务接口类型
     * @param listener     HttpResponseListener的监听接口
     * @return 请求的Handle
     */
    public IHandle request(String requestUrl, Map<String, Object> encodeParams, int apiType, HttpResponseListener listener) {
        // Both arguments are required; an empty URL or a null listener throws before any cache or
        // network work.
        if (TextUtils.isEmpty(requestUrl)) {
            throw new IllegalArgumentException("Illegal URL,should not be empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
        }
        // When caching is on, loadFromCache may call listener.onSuccess with cached data before
        // the network request starts, and it fills cacheContent with the raw cached text so the
        // network reply can be compared with it later.
        if (listener.getReadCache()) {
            String httpCacheKey = listener.getHttpCacheKey();
            StringBuilder cacheContent = new StringBuilder();
            loadFromCache(httpCacheKey, cacheContent, listener);
            return requestWithCache(requestUrl, encodeParams, apiType, httpCacheKey, cacheContent, listener);
        } else {
            return requestWithCache(requestUrl, encodeParams, apiType, null, null, listener);
        }
    }

    /**
     * 向服务器发请求，得到String的数据
     *
     * @param requestUrl   请求url
     * @param encodeParams 表单数据类型
     * @param apiType      服务接口类型
     * @param listener     HttpResponseListener的监听接口
     * @return 请求的Handle
     */
    public IHandle requestText(String requestUrl, Map<String, Object> encodeParams, int apiType, final HttpResponseListener listener) {
        if (TextUtils.isEmpty(requestUrl)) {
            throw new IllegalArgumentException("Illegal URL,should not be empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("Illegal HttpResponseListener,should not be null");
        }
        // Adapts the wrapping callback to the listener; every failure is reported with dataKind 1
        // and no response string, and there is no host switching or cache handling.
        JsonWrapResponseCallBack callback = new JsonWrapResponseCallBack() {

            @Override
            protected void onFailure(int statusCode, Map<String, String> headers, String responseString,
                                     Throwable arg) {

                //SSL问题无法识别，特殊处理
                if (arg instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                    // The SSL peer-verification failure is reported to the listener as status
                    // -101.
                    statusCode = -101;
                }

                Logger.debug("status = %d", statusCode);
                Logger.debug("responseString = %s", " null");
                Logger.debug("error = %s", arg);
                Logger.debug("headers = null");
                String msg = "接口请求失败了:\n请求地址:" + requestUrl + "\n";
                msg = msg + "请求IP:" + NetUtils.getInetAddressByUrl(requestUrl) + "\n";
                msg = msg + "失败详细信息:\n";
                msg = msg + "status=" + String.valueOf(statusCode);
                msg = msg + "\nresponseString= null";
                msg = msg + "\nerror=" + arg;
                if (headers == null) {
                    msg = msg + "\nheader=null";
                } else {
                    msg = msg + "\nheader=" + headers.toString();
                }
                Logger.tag("HttpRequestHelper").log(msg);
                listener.onFailure(arg, statusCode, null, 1, headers);
            }

            @Override
            public boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength) {
                return listener.onPreResponse(statusCode, headers, contentLength);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }

            @Override
            protected void onSuccess(int statusCode, Map<String, String> headers, JSONObject response) {
                HttpResponseDataKind httpResponseDataKind = HttpResponseDataKind.HttpRequest;
                // setKindCode changes the single shared HttpRequest enum constant, so this code is
                // seen by every holder of that constant, not only this listener.
                httpResponseDataKind.setKindCode(1);
                listener.setResponseDataKind(httpResponseDataKind);
                listener.onSuccess(response, headers, true);
            }
        };

        return doRequestWithAgent(apiType, requestUrl, encodeParams, callback, listener.getHeaders(), true, listener.getApiType());
    }

    /**
     * 从缓存中加载数据
     *
     * @param httpCacheKey 缓存key
     * @param cacheContent 缓存内容
     * @param listener     http返回监听对象
     */
    private void loadFromCache(String httpCacheKey, final StringBuilder cacheContent, final HttpResponseListener listener) {
        // Cache is read only while the listener has received nothing yet; the kind is checked
        // again inside the callback so that a result arriving first is never overwritten by the
        // cache.
        if (listener.getResponseDataKind() == HttpResponseDataKind.NoData) {
            HttpCacheManager.getInstance().syncGetJsonCache(httpCacheKey,
                    new HttpCacheManager.IGetCacheCallback() {
                        @Override
                        public void onCache(String cacheKey, JSONObject dataObj, String original) {
                            if (dataObj == null) {
                                return;
                            }
                            if (listener.getResponseDataKind() != HttpResponseDataKind.NoData) {
                                return;
                            }
                            // Marks the listener as served from cache, so a later network success
                            // sets kind code 2 and dataChanged compares against the stored
                            // original text.
                            listener.setIsLoadedCache(true);
                            listener.setResponseDataKind(HttpResponseDataKind.Cache);
                            cacheContent.append(original);
                            try {
                                // Cached data is delivered with null headers and isChanged true; a
                                // listener exception is caught so that the network request still
                                // goes ahead.
                                listener.onSuccess(dataObj, null, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * 请求网络时，同时载入缓存
     *
     * @param requestUrl   请求url
     * @param encodeParams 表单数据类型
     * @param apiType      服务接口类型
     * @param cacheKey     缓存key
     * @param cacheContent 缓存内容
     * @param httpResponse http返回监听对象
     * @return 请求的Handle
     */
    private IHandle requestWithCache(final String requestUrl, final Map<String, Object> encodeParams, final int apiType,
                                     final String cacheKey, final StringBuilder cacheContent,
                                     final HttpResponseListener httpResponse) {

        JsonResponseCallBack callback = new JsonResponseCallBack() {

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, String responseString,
                                  Throwable throwable) {
                // Falls back to the listener's request headers when the failure has no response
                // headers.
                logRequestFailure(requestUrl, statusCode, headers == null ? httpResponse.getHeaders() : headers, responseString, throwable);
                IServerHostManager serverHostManager = BaseApplication.getApplication().getServerHostManager();

                //当前服务器在线且网络可用，切换到其他服务器
                String server = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
                boolean shouldChangeAPIServer = serverHostManager.isCouldChangeApi(httpResponse.getApiType());
                boolean shouldRetry = NetworkStatusManager.checkIsAvalible()
                        && shouldChangeAPIServer
                        && "online".equals((server));
                // The host is switched once, only when the network is available, the host manager
                // allows it for this API type, and the environment is "online". The status must
                // also qualify: no response headers, a status of 200 or lower, or 400 and above
                // except 404. For example, 500 with headers switches the host, while 404 or 302
                // does not. The host-changed flag stops a second switch when the resent request
                // also fails.
                if (shouldRetry && (headers == null || statusCode <= 200 || (statusCode >= 400 && statusCode != 404)) && !httpResponse.isAPIHostChanged()) {
                    // The flag is set before resending, so the new request carries
                    // is_change_host=true in its bundle.
                    httpResponse.setHostChange(true);
                    String newUrl = serverHostManager.changeApiHost(requestUrl, httpResponse.getApiType());
                    // Resends through request, which reloads the cache only if the listener still
                    // has no data, then tells the host-change listener about the new URL.
                    HttpRequestHelper.this.request(newUrl, encodeParams, apiType, httpResponse);
                    Logger.log("切换域名后重试:\n请求地址:%s\n", newUrl);
                    httpResponse.notifyAPIHostChanged(newUrl);
                } else {
                    httpResponse.setHostChange(false);
                    int dataKind;
                    // dataKind is 0 when cached data was shown and 1 otherwise. An HttpRequest
                    // kind with apiType 1 or 3 falls through to the Cache branch and also gives 0,
                    // and NoData takes the default of 1.
                    switch (httpResponse.getResponseDataKind()) {
                        case HttpRequest:
                            if (httpResponse.getApiType() != 1 && httpResponse.getApiType() != 3) {
                                dataKind = 1;
                                break;
                            }
                            // 接口类型1和3按缓存类型处理
                        case Cache:
                            dataKind = 0;
                            break;
                        default:
                            dataKind = 1;
                            break;
                    }

                    // Known exceptions are mapped to fixed codes from -101 to -105; any other
                    // throwable keeps the original statusCode.
                    if (throwable != null) {
                        //SSL问题无法识别，特殊处理
                        if (throwable instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                            statusCode = -101;
                        } else if (throwable instanceof JSONException) {
                            statusCode = -102;
                        } else if (throwable instanceof SocketTimeoutException) {
                            statusCode = -103;
                        } else if (throwable instanceof HttpHostConnectException) {
                            statusCode = -104;
                        } else if (throwable instanceof OutOfMemoryError) {
                            statusCode = -105;
                        }

                    }

                    httpResponse.onFailure(throwable, statusCode, null, dataKind, headers);
                }
            }

            @Override
            public boolean onPreResponse(int statusCode, Map<String, String> header, long contentLength) {
                return httpResponse.onPreResponse(statusCode, header, contentLength);
            }

            @Override
            public void onProgress(long transferedBytes, long totalBytes) {
                httpResponse.onProgress(transferedBytes, totalBytes);
            }

            @Override
            public void onFinish() {
                httpResponse.onFinish();
            }


            @Override
            public void onSuccess(int statusCode, Map<String, String> headers, JSONObject response) {
                // Stops the timing that was started just before dispatch, so the warning threshold
                // covers the network round trip only.
                if (httpResponse.getRequestMonitor() != null) {
                    httpResponse.getRequestMonitor().stop();
                }
                HttpResponseDataKind responseDataKind = httpResponse.getResponseDataKind();
                HttpResponseDataKind httpResponseDataKind = HttpResponseDataKind.HttpRequest;
                httpResponseDataKind.setKindCode(1);
                // The shared HttpRequest kind gets code 1 for a first load and code 2 when cached
                // data was shown earlier.
                if (responseDataKind == HttpResponseDataKind.NoData) {
                    httpResponseDataKind.setKindCode(1);
                } else if (responseDataKind == HttpResponseDataKind.Cache) {
                    httpResponseDataKind.setKindCode(2);
                }
                httpResponse.setResponseDataKind(httpResponseDataKind);
                // mResponseContent holds the raw response text, which is used both for saving the
                // cache and for comparing with the cache.
                String originalContent = mResponseContent;
                if (httpResponse.getReadCache()) {
                    int code = JSONUtils.getInt("code", response);
                    JSONObject resultJson = JSONUtils.getJSONObject("result", response);
                    // The reply is cached only when "result" is a non-empty object and "code" is
                    // 100; error replies never replace a good cache entry.
                    boolean result = (resultJson == null || resultJson.length() == 0);
                    if (!result && code == 100) {
                        HttpCacheManager.getInstance().asyncSaveCache(cacheKey, originalContent);
                    }
                }
                boolean dataChanged;
                String content = cacheContent == null ? null : cacheContent.toString();
                // Unchanged only when cached text exists and equals the network text exactly; the
                // length check is a quick first test. For example, an empty cacheContent always
                // gives true.
                dataChanged = content == null || "".equals(content) || content.length() != originalContent.length() || !content.equals(originalContent);
                if (httpResponse.getReadCache()) {
                    if (!dataChanged) {
                        Logger.info("缓存数据与网络数据一样");
                    } else {
                        Logger.info("缓存数据与网络数据不一样");
                    }
                }
                httpResponse.onSuccess(response, headers, dataChanged);
                // Runs after the listener has been notified; a reply missing any of code, result
                // or message is reported as a JSON error but is still delivered.
                if (!response.has("code") ||
                        !response.has("result") ||
                        !response.has("message")) {
                    reportJsonError(requestUrl, statusCode, headers, originalContent);
                }
            }
        };

        // Timing starts before dispatch and is stopped in onSuccess.
        if (httpResponse.getRequestMonitor() != null) {
            httpResponse.getRequestMonitor().start();
        }

        Bundle bundle = new Bundle();
        // Records whether this call is the retry after a host switch.
        bundle.putBoolean("is_change_host", httpResponse.isAPIHostChanged());

        // Passes the listener's own retry limit and API type to the agent along with the bundle.
        IHandle handle = doRequestWithAgent(apiType, requestUrl, encodeParams, callback, httpResponse.getHeaders(), true, httpResponse.getMaxRetry(), httpResponse.getApiType(), bundle);
        return handle;
    }

    /**
     * 接口请求失败日志打印
     *
     * @param requestUrl     请求url
     * @param loadedStatus   状态码
     * @param headers        请求头
     * @param responseString 返回信息
     * @param throwable      异常
     */
    private void logRequestFailure(String requestUrl, int loadedStatus, Map<String, String> headers, String responseString, Throwable throwable) {
        // Builds one multi-line log entry listing every response header on its own line.
        String logString = "接口请求失败了:\n请求地址:" + requestUrl + "\n";
        logString = logString + "失败详细信息:\n";
        logString = logString + "status=" + String.valueOf(loadedStatus);
        logString = logString + "\nresponseString=" + responseString;
        logString = logString + "\nerror=" + throwable;
        if (headers == null) {
            logString = logString + "\nheader=null";
        } else {
            Set<String> headerKeys = headers.keySet();
            for (String headerKey : headerKeys) {
                logString = logString + "\nResponseDeader= " + headerKey + ":" + headers.get(headerKey);
            }
        }
        Logger.log(logString);

        // JSON parse failures are also sent to the stat event, which is the only reporting path on
        // failure.
        if (throwable instanceof JSONException) {
            reportJsonError(requestUrl, loadedStatus, headers, responseString);
        }
    }

    /**
     * json解析异常时打点收集
     *
     * @param requestUrl     请求url
     * @param loadedStatus   状态码
     * @param headers        请求头
     * @param responseString 返回信息
     */
    private void reportJsonError(String requestUrl, int loadedStatus, Map<String, String> headers, String responseString) {
        // Sends a "http_api_request_monitor" event with code 2 whose http_log object holds the
        // URL, the status, each header as a top-level key, and the raw body. Any throwable is
        // logged, so reporting never breaks the request flow.
        try {
            IStatEvent statEvent = BaseApplication.getApplication().getStatEvent();
            if (statEvent != null) {
                JSONObject obj = new JSONObject();
                JSONUtils.putObject("url", requestUrl, obj);
                JSONUtils.putObject("statusCode", loadedStatus, obj);
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        JSONUtils.putObject(header.getKey(), header.getValue(), obj);
                    }
                }
                JSONUtils.putObject("responseString", responseString, obj);
                Map<String, Object> params = new HashMap<>();
                params.put("http_log", obj);
                params.put("code", 2);
                statEvent.onEventLog("http_api_request_monitor", params, true);
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }

}
