/*
 * Base class for every request listener: subclasses implement the callbacks, and the fields carry
 * per-request state that HttpRequestHelper reads and updates. That state covers the cache flags
 * and key, the response kind, the timing monitor, the headers, the retry limit, and whether the
 * API host has already been switched. A listener should serve one request at a time, because the
 * helper changes its kind and host flag during a request and its retries.
 */
package com.m4399.framework.net;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.providers.HttpExceptionCallback;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义监听,所有的Http请求返回数据信息都需要继承该类
 */
public abstract class HttpResponseListener {

    /**
     * JSON数据(解析后的)
     *
     * @param [response] 数据
     * @param [headers] header
     * @param [isChanged] 是否有变化
     */
    public abstract void onSuccess(JSONObject response, Map<String, String> headers, boolean isChanged);

    /**
     * 进度
     *
     * @param [transferedBytes] 进度
     * @param [totalBytes] 全部
     */
    public abstract void onProgress(long transferedBytes, long totalBytes);

    /**
     * 请求失败
     */
    public abstract void onFailure(Throwable arg, int status, String responseString, int dataKind, Map<String, String> headers);

    /**
     * 预请求
     *
     * @param [statusCode]    状态码
     * @param [headers]       请求头
     * @param [contentLength] 请求体大小
     * @return boolean
     */
    protected boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength) {
        // Returning true by default lets every response go ahead to normal handling.
        return true;
    }

    /**
     * finish finish执行
     */
    public abstract void onFinish();

    /**
     * Starts as NoData; the helper moves it to Cache when cached data is delivered and to
     * HttpRequest after a network success.
     */
    private HttpResponseDataKind responseDataKind;
    private final int apiType;
    private String httpCacheKey;
    private boolean loadedCache;
    private boolean reLoadData;
    private HttpRequestThresholdMonitor requestMonitor;
    private boolean readCache;
    private String uniqueKeySuffix;
    private String url;
    /**
     * Set before a host-switch retry and cleared on a final failure, so a request switches hosts
     * at most once.
     */
    private boolean apiHostChanged = false;
    private ArrayMap<String, String> headers;
    /**
     * Default retry limit of 3, which is passed to the agent with each request.
     */
    private int maxRetry = 3;
    private ServerAPIHostChangedListener apiHostChangedListener;
    private List<HttpExceptionCallback> exceptionHandlers;

    public HttpResponseListener(int apiType) {
        this.apiType = apiType;
        this.responseDataKind = HttpResponseDataKind.NoData;
    }

    public int getApiType() {
        return apiType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean getReadCache() {
        return readCache;
    }

    /**
     * 是否加载缓存
     *
     * @param [readCache] 是否读取cache
     */
    public void setReadCache(boolean readCache) {
        this.readCache = readCache;
    }

    /**
     * 获取缓存key
     *
     * @return [cacheKey]cache key
     */
    public String getHttpCacheKey() {
        return this.httpCacheKey;
    }

    /**
     * 设置缓存Ket
     *
     * @param [cacheKey] cache key
     */
    public void setHttpCacheKey(String cacheKey) {
        this.httpCacheKey = cacheKey;

    }

    /**
     *
     *
     * @param isLoadedCache 是否加载cache
     */
    public void setIsLoadedCache(boolean isLoadedCache) {
        this.loadedCache = isLoadedCache;
    }

    /**
     * 是否重新加载数据
     *
     * @return [reLoadData]是否重新加载
     */
    public boolean getReLoadData() {
        return this.reLoadData;
    }

    /**
     * 设置重新加载数据
     *
     * @param [reLoadData] 是否重新加载
     */
    public void setReLoadData(boolean reLoadData) {
        this.reLoadData = reLoadData;
    }


    /**
     * 获取监视请求
     *
     * @return [HttpRequestThresholdMonitor]request monitor
     */
    public HttpRequestThresholdMonitor getRequestMonitor() {
        return requestMonitor;
    }

    /**
     * 设置监视请求
     *
     * @param [requestMonitor] request monitor
     */
    public void setRequestMonitor(HttpRequestThresholdMonitor requestMonitor) {
        this.requestMonitor = requestMonitor;
    }

    /**
     * 设置请求格式
     *
     * @param [kind] 请求格式
     */
    public void setResponseDataKind(HttpResponseDataKind kind) {
        // A null kind is ignored, so the current kind is never cleared.
        if (kind == null) {
            return;
        }
        this.responseDataKind = kind;
    }

    /**
     * 获取请求格式
     *
     * @return [DataKind]
     */
    public HttpResponseDataKind getResponseDataKind() {
        return responseDataKind;
    }

    /**
     * 是否正加载缓存
     *
     * @return [isLoadedCache]是否正在数据缓存
     */
    public boolean isLoadedCache() {
        return loadedCache;
    }

    /**
     * 生产请求唯一标识
     */
    public void generateHttpCacheUniqueKey() {
        // Only for apiType 3 with a non-empty "mauth" header, appends "&uniqueKey=" and its value
        // to the cache key. For example, "list" with mauth "abc" becomes "list&uniqueKey=abc".
        // Each call appends again, so call it once per key.
        uniqueKeySuffix = null;
        if (apiType != 3) {
            return;
        }

        if (headers == null) {
            return;
        }
        String mauth = headers.get("mauth");
        if (!TextUtils.isEmpty(mauth)) {
            uniqueKeySuffix = "&uniqueKey=" + mauth;
        }
        if (!TextUtils.isEmpty(uniqueKeySuffix)) {
            httpCacheKey = httpCacheKey + uniqueKeySuffix;
        }
    }

    public boolean isAPIHostChanged() {
        return apiHostChanged;
    }

    public void setHostChange(boolean apiHostChanged) {
        this.apiHostChanged = apiHostChanged;
    }

    /**
     * Creates the header map on first use, and a later value for the same key replaces the earlier
     * one.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.put(key, value);
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null or empty input leaves the headers untouched, including a still-null map.
     */
    public void addHeader(Map<String, String> addHeaders) {
        if (addHeaders == null || addHeaders.isEmpty()) {
            return;
        }
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.putAll(addHeaders);
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    /**
     * 设置接口域名变更监听
     */
    public void setAPIHostChangedListener(ServerAPIHostChangedListener listener) {
        this.apiHostChangedListener = listener;
    }

    /**
     * 通知接口域名修改
     */
    public void notifyAPIHostChanged(String changedUrl) {
        // Without a registered listener the host-change notice is dropped.
        if (apiHostChangedListener == null) {
            return;
        }
        apiHostChangedListener.notifyAPIHostChanged(changedUrl);
    }

    public void setExceptionHandlers(List<HttpExceptionCallback> httpExceptionCallbacks) {
        exceptionHandlers = httpExceptionCallbacks;
    }

    public List<HttpExceptionCallback> getExceptionHandlers() {
        return exceptionHandlers;
    }
}
