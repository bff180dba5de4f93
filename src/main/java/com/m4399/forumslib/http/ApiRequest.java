/*
 * Base class for a JSON API call: subclasses supply the path, method, host type and parameters,
 * and handle the "result" object, while this class builds the URL, parses the response and keeps a
 * copy in the application key-value store. A caller fills requestParams through buildRequestParams
 * first, because the URL that serves as the cache key is built from those parameters plus the
 * client's cookies. parseResponse reads "code" and "msg". For code 100, or when alwaysParseResult
 * is true, it marks the request loaded and passes "result" to handleData. The loading, from-cache
 * and loaded flags are kept here for callers to set and read.
 */
package com.m4399.forumslib.http;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.KeyValueStore;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.framework.utils.JSONUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest implements Resettable {
    private int code;
    private String message;
    private HashMap<String, String> headers;
    private KeyValueStore cache;
    protected JSONObject jsonResult;
    protected String jsonContent;
    protected boolean fromCache;
    private boolean cacheEnabled;
    private boolean loaded;
    /**
     * Cache key: the full request URL with the cookie pairs appended. It is built lazily on first
     * cache use and rebuilt by every loadCache call, so a parameter change is picked up only after
     * loadCache.
     */
    private String url;
    private Object extra;

    protected Object data;
    protected RequestParams requestParams;
    private boolean loading = false;

    private String buildUrl() {
        String url = AsyncHttpClient.getUrlWithQueryString(false, getPath(), requestParams);
        String cookieQuery = buildCookieQuery();
        if (!TextUtils.isEmpty(cookieQuery)) {
            return url + cookieQuery;
        } else {
            return url;
        }
    }

    /**
     * Each cookie adds "&name=value", with name and value appended unescaped. With no cookies the
     * result is an empty string, so buildUrl returns the URL with its query only.
     */
    private String buildCookieQuery() {
        List<Cookie> list = AsyncHttpClientUtil.getInstance().getCookies();
        StringBuffer sb = new StringBuffer();
        if (list != null && !list.isEmpty()) {
            int s = list.size();
            for (int i = 0; i < s; i++) {
                Cookie cookie = list.get(i);
                sb.append("&");
                sb.append(cookie.getName());
                sb.append("=");
                sb.append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Stores the parsed JSON under the URL key. jsonResult is set only when isSaveJsonResult
     * returns true, so this needs that override.
     */
    public void cacheResult() {
        saveToCache(jsonResult.toString());
    }

    /**
     * Returns null, leaving code and message unchanged, when the body does not parse as JSON.
     * Example: {"code":100,"msg":"","result":{...}} clears the old data, caches the raw body, sets
     * loaded and calls handleData. Code 200 only updates code and message, unless
     * alwaysParseResult is true.
     */
    public JSONObject parseResponse(String responseBody) throws JSONException {
        if (isSaveJsonContent2()) {
            jsonContent = responseBody;
        }
        JSONObject result = JSONUtils.parseJSONDataFromString(responseBody);
        if (result == null) {
            return null;
        }
        if (isSaveJsonResult()) {
            jsonResult = result;
        }
        setCode(JSONUtils.getInt("code", result));
        setMessage(JSONUtils.getString("msg", result));
        if (code == 100 || alwaysParseResult()) {
            // Only code-100 responses are cached. clear() resets the subclass data through
            // Resettable before the new result is stored and handled, and this branch is the only
            // place that calls it.
            if (code == 100 && shouldSaveCache() && cacheEnabled) {
                clear();
                saveToCache(responseBody);
            }
            setLoaded(true);
            JSONObject resultObject = JSONUtils.getJSONObject("result", result);
            handleData(resultObject);
        }
        return result;
    }

    public void setMessage(String value) {
        message = value;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reads the stored copy directly. It returns null when setCacheEnabled(true) has never
     * attached a store, and does not check cacheEnabled.
     */
    public String getCachedContent() {
        if (url == null) {
            url = buildUrl();
        }
        if (cache != null) {
            return cache.getString(url);
        }
        return null;
    }

    public NetworkDataProvider.DataSourceMethod getDataSourceMethod() {
        return NetworkDataProvider.DataSourceMethod.HTTP;
    }

    public Object getExtra() {
        return extra;
    }

    /**
     * The same map is reused on every call and buildHeaders writes into it again, so earlier
     * entries stay unless overwritten.
     */
    public HashMap<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        buildHeaders(headers);
        return headers;
    }

    public RequestType getRequestType() {
        return RequestType.Normal;
    }

    /**
     * Throws unless a subclass returns true from isSaveJsonContent2, since only then is the raw
     * body kept; clearJsonContent releases it.
     */
    public String getJsonContent() {
        if (!isSaveJsonContent2()) {
            throw new IllegalStateException("Override isSaveJsonContent() method to support cache jsonContent");
        }
        return jsonContent;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    /**
     * Unchecked cast: a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public <T> T getData() {
        return (T) data;
    }

    public RequestParams buildRequestParams() {
        requestParams = new RequestParams();
        buildParams(requestParams);
        return requestParams;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Skips the save silently when caching is off, no store is set or the response is null. The
     * key is still built on the first call.
     */
    private void saveToCache(String response) {
        if (url == null) {
            url = buildUrl();
        }
        if (cacheEnabled && cache != null && response != null) {
            cache.saveValue(url, response);
        }
    }

    /**
     * The store is fetched only when enabling. Disabling keeps the reference, and of the cache
     * methods only saveToCache checks the flag.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        if (cacheEnabled) {
            cache = ApplicationBase.getApplication().getKeyValueStore();
        }
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Rebuilds the key from the current params and cookies, then hands the lookup to the store
     * with the callback. Without a store the callback is never invoked.
     */
    public void loadCache(KeyValueStore.ValueCallback callback) {
        if (cache != null) {
            url = buildUrl();
            cache.requestValue(url, callback);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void clearJsonContent() {
        jsonContent = null;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public abstract void buildParams(RequestParams params);

    public abstract String getPath();

    public void buildHeaders(HashMap<String, String> headers) {        
    }

    public abstract HttpMethod getMethod();

    public abstract void handleData(JSONObject result);

    public boolean isAsyncAllowed() {
        return false;
    }

    public abstract HostType getHostType();

    public boolean needsNetwork() {
        return true;
    }

    public boolean shouldSaveCache() {
        return true;
    }

    /**
     * When true, setLoaded and handleData also run for codes other than 100, but such responses
     * are never cached.
     */
    protected boolean alwaysParseResult() {
        return false;
    }

    /**
     * A load of a request that has already loaded its data once is a refresh of that data.
     */
    public boolean isRefreshLoad() {
        return loaded;
    }

    /**
     * Whether a refresh load shows the pull-to-refresh indicator; subclasses return false to load
     * quietly.
     */
    public boolean shouldShowRefreshing() {
        return true;
    }

    /**
     * Whether the empty view is shown as soon as a load ends; subclasses that want it return true.
     */
    public boolean shouldShowEmptyView() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Override to return true to keep the raw body for getJsonContent.
     */
    protected boolean isSaveJsonContent2() {
        return false;
    }

    /**
     * Override to return true to keep the parsed JSON for getJsonResult and cacheResult.
     */
    protected boolean isSaveJsonResult() {
        return false;
    }

}
