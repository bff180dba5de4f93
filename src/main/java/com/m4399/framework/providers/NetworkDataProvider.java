/*
 * Base class for providers that fetch JSON from the server and pass it to subclass parsers; when
 * dataSourceMethod is 0 it instead parses local data on a background task. loadData turns the api
 * type into a host, a cache policy and a final URL, gathers query, extra and post parameters from
 * subclass hooks, builds headers, and sends the request through doPreRequest with an anonymous
 * HttpResponseListener. That listener updates the loading flags, persists changed custom header
 * values and sets the process-wide server clock once. It then routes the body by its code: 100
 * goes to parseResponseData or the async parse pair, while other codes go to the login-invalid,
 * captcha, dispatcher or listener onFailure paths. The dispatcher and the server date are static,
 * so every instance shares them.
 */
package com.m4399.framework.providers;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.helpers.MultiLanguageHelper;
import com.m4399.framework.manager.cache.HttpCacheManager;
import com.m4399.framework.manager.http.HttpFailureApiManager;
import com.m4399.framework.manager.http.HttpThresholdConfigManager;
import com.m4399.framework.manager.rx.RxPublishSubjectManager;
import com.m4399.framework.models.Invoker;
import com.m4399.framework.net.HttpRequestHelper;
import com.m4399.framework.net.HttpResponseDataKind;
import com.m4399.framework.net.HttpResponseListener;
import com.m4399.framework.net.IHandle;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.net.ServerAPIHostChangedListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.LoggerUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NetworkDataProvider extends BaseDataProvider implements ServerAPIHostChangedListener {

    /**
     * Top-level keys of a standard response: the status code, a message, and the result object
     * that the parsers receive when the code is 100.
     */
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    public static final String RESULT_KEY = "result";

    /**
     * Paging keys; START_KEY is read from the result of a code-100 response to set the start of
     * the next page.
     */
    public static final String NUM_PER_PAGE_KEY = "n";
    public static final String START_KEY = "startKey";
    /**是否拥有更多的数据，有返回1，没有返回0**/
    public static final String MORE_KEY = "more";
    public static final String DEVICEID_KEY = "deviceId";

    /**
     * Shared by every provider. When set, it can claim response codes through isDispatch and
     * dispatch before the listener's onFailure runs, and a claimed code also turns off the
     * isAnyJsonResolvable path.
     */
    static IDispatcher dispatcher;
    /**
     * Server Date header, parsed at most once per process. Together with lastServerSyncElapsed it
     * lets getNetworkDateline advance server time by elapsed realtime instead of relying on the
     * device wall clock.
     */
    private static Date serverDate;
    private static long lastServerSyncElapsed;

    /**
     * 处理http请求的返回码及返回码对应的信息
     **/
    protected int apiResponseCode;
    /**
     * Set from the message key only on the standard-code path; it keeps its previous value when
     * isAnyJsonResolvable handles the body.
     */
    protected String apiResponseMessage;

    /**当前的接口地址**/
    private String url = "";
    /**
     * 是否ignored loading
     **/
    private boolean ignoreLoading;

    /**
     * Set by cancelReuqest and reset just before each request is sent. doPreRequest checks it
     * after doRequest returns, so a cancel that arrives between the reset and the storing of the
     * handle still cancels the new request.
     */
    private boolean cancelled = false;
    /**不从缓存中获取数据**/
    protected boolean neverReadCache;
    /**
     * 从缓存中获取数据
     **/
    private boolean readCache = true;
    /**
     * 数据来源
     **/
    HttpResponseDataKind dataFrom = HttpResponseDataKind.NoData;
    /**
     * 设置当前缓存是否读取过
     **/
    boolean loadedCache = false;
    /**
     * 标记当前返回的数据与缓存是不是一样的
     **/
    boolean dataEqualCache = false;
    /**
     * 返回的内容
     **/
    JSONObject responseContent;
    /**
     * 返回的头信息
     **/
    Map<String, String> responseHeaders;
    /**
     * 缓存key
     **/
    protected String urlWithoutHost;
    /**
     * Copied from the listener at the end of buildRequestHeader; updateCacheData does nothing
     * until a request has set it.
     */
    private String httpCacheKey;
    /**
     * networkDataProvider对应的请求句柄
     **/
    protected IHandle mRequestHandle;

    /**
     * Merged by loadData after the subclass parameters, so on equal keys these values win.
     */
    private ArrayMap<String, Object> extraParam;

    /**
     * 启动每个页面请求都有可能有多个分页，这里就要做一个标记
     **/
    String startKey = "";

    /**
     * Created on the first addHttpExceptionCallback, so it is still null when handed to the
     * listener if no callback was ever added.
     */
    private List<HttpExceptionCallback> exceptionCallbacks;

    /**
     * Defaults to the network path; closeIgnoreLoading makes loadData refuse to start while a load
     * is already running.
     */
    public NetworkDataProvider() {
        dataSourceMethod = 1;//众所周知，0代表本地，1代表网络
        closeIgnoreLoading();
    }

    /**
     * 配置分发器
     **/
    public static void configDispatch(IDispatcher dispatch){
        // The callback reads the static field only when a body arrives, so replacing it also
        // affects requests already in flight.
        dispatcher = dispatch;
    }
    /**
     * 获取网络时间
     * @return milliseconds since January 1, 1970, midnight GMT.
     */
    public static long getNetworkDateline() {
        // Example: the server date is parsed as T when elapsedRealtime was 10000; at
        // elapsedRealtime 15000 this returns T + 5000 ms, whatever the device clock says. Before
        // any sync it falls back to the device clock.
        if (null != serverDate) {
            long nowElapsed = SystemClock.elapsedRealtime();
            nowElapsed -= lastServerSyncElapsed;
            return serverDate.getTime() + nowElapsed;
        }

        return System.currentTimeMillis();
    }

    /**
     * (管理)添加对Http请求的异常回调
     * @param exceptionCallback 异常回调
     */
    public void addHttpExceptionCallback(HttpExceptionCallback exceptionCallback) {
        // An ArrayList keeps duplicates, so adding the same callback twice registers it twice.
        if (exceptionCallbacks == null) {
            exceptionCallbacks = new ArrayList<>();
        }
        exceptionCallbacks.add(exceptionCallback);
    }

    /**
     * 是否请求带有loading
     *
     * @return true则请求过程中会有loading
     */
    protected boolean isRequestHaveLoading() {
        return false;
    }

    /**
     * Fills the listener's headers in this order: preview flag, application headers overlaid with
     * stored custom values, login tokens, area code, then user-defined headers. A later put with
     * the same name overwrites an earlier one.
     */
    protected void buildRequestHeader(HttpResponseListener listener) {
        // 添加预览头
        if (isPreviewMode()) {
            listener.addHeader("dmode", "editor");
        }
        getApiType();
        // 请求头 统一在BaseApplication定义
        ArrayMap<String, String> header = BaseApplication.getApplication().getHttpAgent().getHttpRequestHeader();
        // The stored custom header data is a JSON object of name to value. Only pairs with a
        // non-empty name and a non-empty value are written into the map returned by the HTTP
        // agent.
        String headerJson = (String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA);
        JSONObject object = JSONUtils.parseJSONObjectFromString(headerJson);
        if (object != null && object.length() > 0) {
            Iterator<String> iter = object.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = JSONUtils.getString(key, object);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    header.put(key, value);
                }
            }
        }
        listener.addHeader(header);

        // 用户自动登录返回的mauth和mauthcode，需存入header中
        String mauth = getManualLoginToken();
        String mautocode = getManualLoginAuthCode();
        // Both tokens must be non-empty; if a subclass supplies only one of them, neither is sent.
        if (!TextUtils.isEmpty(mauth) && !TextUtils.isEmpty(mautocode)) {
            listener.getHeaders().put("mauth", mauth);
            listener.getHeaders().put("mauthcode", mautocode);
        }

        // 用户自动登录返回的pauth，需存入header中
        String pauth = getManualLoginPauth();
        if (!TextUtils.isEmpty(pauth)) {
            listener.getHeaders().put("pauth", pauth);
        }
        //请求时的地址编码
        String userAreaCodeStr = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
        if (!TextUtils.isEmpty(userAreaCodeStr)) {
            listener.getHeaders().put("mareacode", userAreaCodeStr);
        }
        // 用户自定义的http header中属性的支持
        String userCustomHeaderStr = (String) Config.getValue(SysConfigKey.USER_CUSTOM_REQUEST_HEADERS);
        // User-defined headers are applied last, so they override any header set above with the
        // same name. A key whose value cannot be read as a string is logged and skipped.
        if (!TextUtils.isEmpty(userCustomHeaderStr)) {
            JSONObject headerObj = JSONUtils.parseJSONObjectFromString(userCustomHeaderStr);
            if (headerObj.length() != 0) {
                Iterator keys = headerObj.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        String value = headerObj.getString(key);
                        listener.getHeaders().put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The cache key is generated only after every header is in place, and it is kept on this
        // provider for updateCacheData.
        listener.generateHttpCacheUniqueKey();
        this.httpCacheKey = listener.getHttpCacheKey();
    }
    /**
     * 取消当前异步请求
     *
     * @return 是否成功取消
     */
    public boolean cancelReuqest() {
        // Clears dataLoading so a later loadData is not blocked, and sets cancelled so
        // doPreRequest cancels a handle created after this call. Returns true only when a live,
        // unfinished handle existed and its cancel succeeded.
        dataLoading = false;
        cancelled = true;
        if (null != mRequestHandle && !mRequestHandle.isCancelled() && !mRequestHandle.isFinished()) {
            return mRequestHandle.cancel(true);
        }
        return false;
    }

    /**
     * 关闭"忽略加载"
     */
    protected void closeIgnoreLoading () {
        ignoreLoading = false;
    }

    /**
     * 预处理请求
     *
     * @param url         请求的Uri
     * @param params      请求参数
     * @param method      请求方式（GET/POST)
     * @param httpResListener   响应监听器
     */
    protected void doPreRequest(String url, Map<String, Object> params, int method, HttpResponseListener httpResListener) {
        // The url argument is not used; this.url holds the address that loadData finished
        // building.
        mRequestHandle = doRequest(this.url, params, method, httpResListener);
        // Honours a cancelReuqest made before the handle existed.
        if (cancelled) {
            mRequestHandle.cancel(true);
        }
    }

    /**
     * 执行网络请求
     *
     * @param url               请求的Url
     * @param params            请求参数
     * @param method            请求方式（GET/POST)
     * @param httpResListener   响应监听器
     * @return 该请求对应句柄
     */
    protected IHandle doRequest(final String url, Map<String, Object> params, int method, final HttpResponseListener httpResListener) {
        // The handle returned here is the one that cancelReuqest cancels.
        return HttpRequestHelper.getInstance().request(url, params, method, httpResListener);
    }

    /**
     * 获取缓存key
     *
     * @param requestUrl            请求的Url
     * @param params    请求参数
     */
    protected String generateCacheKey(String requestUrl, Map<String, Object> params) {
        // 强制提供接口实现，数据来源改走缓存的时候，需要这个缓存key
        return HttpHelper.getUrlWithQueryString(true, requestUrl, params);
    }

    /**
     * 获取接口实体类型
     */
    protected abstract int getApiType();

    /**
     * 请求多长时间后发起新请求
     *
     * @return 时间是以单位为秒
     */
    protected long cacheTimeInSeconds() {return 0;}

    /**
     * 获取服务器地址
     *
     * @param type 服务器结构地址
     * @return 实际服务器地址
     */
    protected synchronized String getAPIServerHost(int type) {
        // Maps an api type to its current host through the server host manager; loadData joins the
        // result to the relative path with a slash.
        return BaseApplication.getApplication().getServerHostManager().getApiServerHost(type);
    }

    public int getApiResponseCode() {
        return apiResponseCode;
    }

    /**
     * 根据当前app运行的模式配置不同的apiType
     */
    protected int getApiTypeForcibly() {
        // In preview mode every type except 5 becomes type 4, which loadData treats as never
        // reading cache. Example: api type 1 in preview returns 4, so the request uses type 4's
        // host and skips the cache.
        if (isPreviewMode() && getApiType() != 5) {
            return 4;
        }
        return getApiType();
    }

    public HttpResponseDataKind getDataFrom() {
        return dataFrom;
    }

    /**
     * 获取该请求限定的耗时
     *
     * @return 请求限定耗时
     */
    protected int getHttpThresholdConfig() {
        return HttpThresholdConfigManager.getInstance().getDefault();
    }

    /**
     * 获取服务器返回信息
     *
     * @return 服务器返回信息
     */
    public String getResopnseMessage() {
        return null == apiResponseMessage ? "" : apiResponseMessage;
    }

    public JSONObject getResponseContent() {
        return responseContent;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * 获取启始信息
     *
     * @return 从第几项开始
     */
    public String getStartKey() {
        // During a reload the start key is reported as empty so that the first page is requested;
        // the stored startKey itself is kept.
        return dataReloading ? "" : startKey;
    }

    /**
     * 登陆mauth获取
     */
    protected String getManualLoginToken() {
        // The three login getters return empty by default, which keeps buildRequestHeader from
        // adding the mauth, mauthcode and pauth headers.
        return "";
    }

    /**
     * 登陆mautocode获取
     */
    protected String getManualLoginAuthCode() {
        return "";
    }
    /**
     * 登陆pauth获取
     */
    protected String getManualLoginPauth() {
        return "";
    }

    public boolean isCache() {
        return dataFrom == HttpResponseDataKind.Cache;
    }

    /**
     * 判断新获取数据与缓存是否一致，若可存在缓存且一致返回true（相反则返回false）
     *
     * @return 新获取的数据与缓存是否一致
     */
    public boolean isDataEqualCache() {
        return dataEqualCache;
    }

    public boolean isLoadedCache() {
        return loadedCache;
    }

    /**
     * 当前是否是预览模式
     *
     * @return preview模式返回true，否则返回false。
     */
    protected boolean isPreviewMode() {
        // Preview mode is possible only when the release mode is 2; in any other mode the stored
        // preview flag is ignored.
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            return (boolean) Config.getValue(SysConfigKey.IS_PREVIEW_MODE);
        }
        return false;
    }

    /**
     * 监测当前返回结果是否可以正常解析，不进行通用的code判断处理
     *
     * @return 如果可以正常解析，返回true，否则，返回false
     */
    protected boolean isAnyJsonResolvable() {
        // Returning true makes the response callback pass the whole JSON body to the parsers
        // without checking for code 100, unless the dispatcher claims the code.
        return false;
    }


    /**
     * 解析缓存数据
     *
     * @throws JSONException json解析异常
     */
    protected void parseLocalResponseData() throws JSONException{}

    /**
     * 监测该请求是否超时
     *
     * @return 是否需要监测该请求是否超时
     */
    protected boolean isMonitorHttpThreshold() {
        return false;
    }


    /**
     * 是否强制更新UI，防止两次数据相同时导致异常
     **/
    protected boolean isForceUpdateUI() {
        // Returning true makes an unchanged response, one that matches the cache, still be parsed
        // and reported. By default an unchanged body stops right after onResponseSuccess.
        return false;
    }
    
    /**
     * 载入数据资源
     *
     * @param url         请求的Url
     * @param requestType 请求方式（GET/POST)
     * @param listener    页面事件监听器
     */
    protected void loadData(final String url, final int requestType, final ILoadPageEventListener listener) {
        urlWithoutHost = url;
        // Local mode skips every network step, including the dataLoading guard.
        if (dataSourceMethod == 0) {//0为本地
            loadLocalData(listener);
        } else {
            // Unless ignoreLoading is open, a call made while a load is running is dropped without
            // calling the listener.
            if (!ignoreLoading) {
                if (dataLoading) {
                    return;
                }
            }
            // neverReadCache by type: 1 and 3 may read the cache, while 2, 4 and 5 never do. Any
            // other type leaves the previous value in place.
            int apiType = getApiTypeForcibly();
            switch (apiType) {
                case 1:
                    neverReadCache = false;
                    break;
                case 2:
                    neverReadCache = true;
                    break;
                case 3:
                    neverReadCache = false;
                    break;
                case 4:
                case 5:
                    neverReadCache = true;
                    break;

            }
            // Type 5 takes url as a complete address; every other type gets the host as a prefix.
            // Example: host H and path p/list give H/p/list.
            if (apiType == 5) {
                this.url = url;
            } else {
                this.url = String.format(Locale.CHINA, "%s/%s", getAPIServerHost(apiType), url);
            }
            // The full URL as it stands before any page rewrite; this is what the parameter hooks
            // receive.
            String cacheUrl = this.url;
            // Marked as loading before the listener's onBefore runs; the response callbacks clear
            // the flag again.
            dataLoading = true;
            if (listener != null) {
                listener.onBefore();
            }

            final ArrayMap<String, Object> urlParams = new ArrayMap<>();
            buildRequestParams(cacheUrl, urlParams);

            // Post请求body中的调用
            final ArrayMap<String, Object> postParams = new ArrayMap<>();
            buildPostRequestParams(cacheUrl, postParams);

            final ConcurrentHashMap<String, Object> params = new ConcurrentHashMap<>();

            // Types 1 and 2 add the area code and language first, so the subclass parameters
            // copied below can overwrite them.
            if (apiType == 1
                    || apiType == 2) {
                String userAreaCodeStr = (String) Config.getValue(SysConfigKey.USER_LAUNCHER_AREA);
                if (!TextUtils.isEmpty(userAreaCodeStr)) {
                    params.put("mareacode", userAreaCodeStr);
                }
                if (MultiLanguageHelper.isThai()) {
                    params.put("mlang", "th");
                }
            }


            // ConcurrentHashMap cannot hold null values, so subclass entries with a null value are
            // skipped here.
            for (int i = 0; i < urlParams.size(); i++) {
                String key = urlParams.keyAt(i);
                Object obj = urlParams.valueAt(i);
                if (null != obj) {
                    params.put(key, obj);
                }
            }

            // 加入额外的url参数
            if (extraParam != null) {
                for (int i = 0; i < extraParam.size(); i++) {
                    params.put(extraParam.keyAt(i), extraParam.valueAt(i));
                }
                // Cleared after use, so the extra parameters apply to this one request only.
                extraParam = null;
            }
            // The hook sees only the subclass query parameters, not the area, language or extra
            // entries, and the map is cleared right after it returns.
            onBuildRequestParamsComplete(urlParams);
            urlParams.clear();

            Map<String, Object> params2 = params;
            // For types 1 and 2 the parameters are folded into the path to form a page URL, and
            // params2 becomes null. Those requests then carry no separate parameters unless post
            // parameters exist.
            if (apiType == 1 || apiType == 2){
                String cachePageUrl = buildPageUrl(this.url, params);
                this.url = cachePageUrl;
                params2 = null;
            }

            // 合并post请求中参数
            if(!postParams.isEmpty()) {
                // Post parameters start a fresh map when the page URL has consumed the query;
                // otherwise they merge into the query map and overwrite equal keys.
                if(null == params2) {
                    params2 = new ConcurrentHashMap<>();
                }
                for(int i = 0; i < postParams.size(); i++) {
                    String key = postParams.keyAt(i);
                    Object obj = postParams.valueAt(i);
                    if (null != obj) {
                        params2.put(key, obj);
                    }
                }
            }
            isMonitorHttpThreshold();
            HttpResponseListener httpResListener = new HttpResponseListener(apiType) {
                @Override
                public void onFailure(Throwable throwable, int statusCode, String content, int flag, Map<String, String> headers) {
                    // A failure ends the load and marks the data as loaded; the page listener
                    // receives a null result object.
                    dataLoading = false;
                    dataLoaded = true;
                    responseHeaders = headers;

                    if (null != listener) {
                        listener.onFailure(throwable, statusCode, content, flag, null);
                    }
                    // 对于无网络的情况
                    if (isCacheFailureRequest() && throwable != null) {
                        if (statusCode == 0) {
                            // 保存请求失败的接口
                            HttpFailureApiManager.getInstance().saveFailureApi(HttpHelper.getUrlWithQueryString(false, url, params), requestType, apiType);
                        } else if (statusCode == 400) {
                            String errorLog = "";
                            errorLog += "接口请求失败了:\n" + "请求地址=" + url + "\n";
                            errorLog += "失败详细信息:\n";
                            errorLog += "status=" + apiResponseCode;
                            errorLog += "\nresponseString=" + apiResponseMessage;
                            if (null == getHeaders()) {
                                errorLog += "\nheader=null";
                            } else {
                                // Prints headers one per line by stripping the map's braces and
                                // splitting on commas. Example: {a=1, b=2} becomes the lines a=1
                                // and " b=2".
                                String[] headerLines = getHeaders().toString().replace("{", "").replace("}", "").split(",");
                                for (String header : headerLines) {
                                    errorLog += "\n" + header;
                                }
                                Config.setValue(SysConfigKey.HTTP_ERROR_HEADER, errorLog);
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // Clears dataReloading when the request finishes, so getStartKey returns the
                    // stored key again.
                    dataReloading = false;
                }

                @Override
                protected boolean onPreResponse(int statusCode, Map<String, String> headers, long durationInMils) {
                    // Lets subclasses see the status, headers and duration before the body is
                    // handled; their return value goes back to the listener.
                    return NetworkDataProvider.this.onPreResponse(statusCode, headers, durationInMils);
                }

                @Override
                public void onSuccess(JSONObject jsonObject, Map<String, String> headers, boolean changed) {
                    // Cache responses and network responses both arrive here, and
                    // getResponseDataKind tells which one this is. changed is false when the body
                    // matches the cache.
                    dataFrom = getResponseDataKind();
                    loadedCache = isLoadedCache();
                    dataEqualCache = !changed;
                    responseHeaders = headers;
                    boolean isChangeHeader = false;
                    // A response header whose name already exists in the stored custom header data
                    // replaces the stored value when it differs. New names are ignored, and config
                    // is rewritten only if some value changed.
                    if (headers != null && headers.size() > 0) {
                        JSONObject object = JSONUtils.parseJSONObjectFromString((String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA));
                        if (object != null && object.length() > 0) {
                            for (Map.Entry<String, String> entry : headers.entrySet()){
                                String key = entry.getKey();
                                String value = entry.getValue();
                                if (!TextUtils.isEmpty(value)) {
                                    if (object.has(key)) {
                                        String objValue = JSONUtils.getString(key, object);
                                        if (!value.equals(objValue)) {
                                            JSONUtils.putObject(key, value, object);
                                            isChangeHeader = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (isChangeHeader) {
                            Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, object.toString());
                        }
                    }
                    // Only a network response ends the load and may sync the server clock; a cache
                    // response leaves dataLoading set.
                    if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                        dataLoading = false;
                        dataLoaded = true;
                        // 同步服务器时间
                        if (BaseApplication.getApplication().getServerHostManager().isDynamicApi(apiType)) {
                            syncServerDate(headers);
                        }
                    }
                    onResponseSuccess();

                    // 数据更新了或者数据比上次更新的数据新
                    if (!isForceUpdateUI() && !changed) {
                        // An unchanged body is not parsed again and the listener gets no success
                        // call, unless isForceUpdateUI returns true.
                        return;
                    }
                    JSONObject result;
                    try {
                        // The code is read before any branching so that the dispatcher can turn
                        // off the resolvable path.
                        apiResponseCode = JSONUtils.getInt(CODE_KEY, jsonObject);
                        boolean isDispatch = false;
                        if (dispatcher != null && dispatcher.isDispatch(apiResponseCode)) {
                            isDispatch = true;
                        }

                        // With isAnyJsonResolvable true and no dispatcher claim, the whole body is
                        // parsed whatever its code, and startKey, haveMore and the message are
                        // left unchanged.
                        if (isAnyJsonResolvable() && !isDispatch) {
                            // Old data is cleared when a network response arrives for a request
                            // allowed to read cache, or on any reload. Because && binds tighter
                            // than ||, a reload clears the data even for a cache response.
                            if (this.getReadCache() && getResponseDataKind() == HttpResponseDataKind.HttpRequest
                                    || getReLoadData()) {
                                // 重新加载时清空旧数据
                                clearAllData();
                            }
                            responseContent = jsonObject;
                            // 异步解析
                            if (isEnableAsyncParseData()) {
                                // dataLoading stays true until the main-thread subscriber has
                                // synced the list, which keeps new loads out while parsing runs on
                                // the computation scheduler.
                                dataLoading = true;
                                Observable.create(new Observable.OnSubscribe<List>() {
                                            @Override
                                            public void call(rx.Subscriber<? super List> subscriber) {
                                                synchronized (this) {
                                                    subscriber.onNext(asyncParseResponseData(responseContent));
                                                }
                                            }
                                        }).subscribeOn(Schedulers.computation())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List>() {
                                            @Override
                                            public void call(List value) {
                                                syncResponseData(value);
                                                dataLoading = false;
                                                if (listener != null) {
                                                    listener.onSuccess();
                                                }
                                            }
                                        });
                            } else {
                                parseResponseData(responseContent);
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                            // Returns here so the standard-code handling below never runs for
                            // resolvable bodies.
                            return;
                        }

                        // Read for every code, because the captcha branch, the dispatcher and the
                        // listener's onFailure also receive it.
                        result = JSONUtils.getJSONObject(RESULT_KEY, jsonObject);
                        apiResponseMessage = JSONUtils.getString(MESSAGE_KEY, jsonObject);
                        // 100 is the success code, and only this branch updates paging.
                        if (apiResponseCode == 100) {
                            // 将result从Json中解析出来是为了回调处理的时候有下次的起始时间的获得
                            if (null != result) {
                                // 取回一页 没到0则表示有更多
                                if (result.has(MORE_KEY)) {
                                    // Example: more=1 leaves haveMore true for another page, and
                                    // more=0 ends paging. Without the key haveMore keeps its
                                    // value, which notifyBeginReloading resets to true.
                                    haveMore = result.getInt(MORE_KEY) == 1;
                                }
                                if (result.has(START_KEY)) {
                                    startKey = result.getString(START_KEY);
                                }
                            }
                            if (this.getReadCache() && getResponseDataKind() == HttpResponseDataKind.HttpRequest
                                    || getReLoadData()) {
                                // 重新加载时清空旧数据
                                clearAllData();
                            }
                            // The subclass parsers receive only the result object, not the whole
                            // body.
                            responseContent = result;
                            // 异步解析
                            if (isEnableAsyncParseData()) {
                                dataLoading = true;
                                Observable.create(new Observable.OnSubscribe<List>() {
                                            @Override
                                            public void call(rx.Subscriber<? super List> subscriber) {
                                                synchronized (this) {
                                                    // The list returned by the background parse is
                                                    // handed to the main thread.
                                                    subscriber.onNext(asyncParseResponseData(responseContent));
                                                }
                                            }
                                        }).subscribeOn(Schedulers.computation())
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<List>() {
                                            @Override
                                            public void call(List value) {
                                                // Runs on the main thread with the list from
                                                // asyncParseResponseData; loading then ends and the
                                                // listener is told.
                                                syncResponseData(value);
                                                dataLoading = false;
                                                if (listener != null) {
                                                    listener.onSuccess();
                                                }
                                            }
                                        });
                            } else {
                                // Without async parsing, the parse and the success callback run on
                                // the thread that delivers the response.
                                parseResponseData(responseContent);
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        } else {
                            // 799 signals an expired login. The message goes to the application's
                            // login-invalid observer and, when logging is enabled, a report is
                            // written to the debug log; subclasses can opt out through
                            // isLoginInvalidAlert.
                            if (apiResponseCode == 799) {
                                if (isLoginInvalidAlert()) {//服务器返回登陆失效，直接抛出给上层；
                                    try {
                                        // 通知登陆失效
                                        RxPublishSubjectManager.getInstance().sendPublishSubject("loginInvalid", apiResponseMessage, BaseApplication.getApplication().getLoginInvalidObserver());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (BaseApplication.getApplication().getStartupConfig().isWriteLog()) {
                                        String errorLog = "";
                                        errorLog += "接口请求失败了:\n" + "请求地址:" + url + "\n";
                                        errorLog += "失败详细信息:\n";
                                        errorLog += "status=" + apiResponseCode;
                                        errorLog += "\nresponseString=" + apiResponseMessage;
                                        if (null == getHeaders()) {
                                            errorLog += "\nheader=null";
                                        } else {
                                            errorLog += "\nheader=" + getHeaders();
                                        }
                                        LoggerUtils.writeDebugLog(errorLog);
                                    }
                                }
                            } else if (apiResponseCode == 500601) {
                                // 失败。出现输入验证码
                                String captchaId = JSONUtils.getString("captchaId", result);
                                // 500601 means a captcha is required. The provider and the
                                // listener are posted on the RxBus captcha tag together with the
                                // captcha id and URL.
                                String captchaUrl = JSONUtils.getString("captchaUrl", result);
                                ArrayMap<String, Object> bundle = new ArrayMap<>();
                                bundle.put("provider", NetworkDataProvider.this);
                                bundle.put("listener", listener);
                                bundle.put("captchaId", captchaId);
                                bundle.put("captchaUrl", captchaUrl);
                                RxBus.get().post("tag.common.captcha.dialog", bundle);
                            }
                            // 请求返回成功，但是不是正确code。
                            int dataFrom;
                            // Every code other than 100, including 799 and the captcha case, still
                            // reaches the dispatcher check and the listener's onFailure below. The
                            // flag is 0 only for a network response whose kind code is 2; every
                            // other case gives 1.
                            switch (getResponseDataKind()) {
                                case HttpRequest:
                                    dataFrom = (getResponseDataKind().getKindCode() == 1) ? 1 : (getResponseDataKind().getKindCode() == 2 ? 0 : 1);
                                    break;
                                default:
                                    dataFrom = 1;
                                    break;
                            }
                            // 添加自定义接口处理分发
                            if (dispatcher != null && dispatcher.isDispatch(apiResponseCode)) {
                                // The listener's five-argument onFailure is wrapped in an Invoker
                                // with a null throwable, message and result. getDeclaredMethod
                                // searches only the listener's own class, so an inherited
                                // onFailure leaves the invoker null.
                                Class[] paramCls = {Throwable.class, int.class, String.class, int.class, JSONObject.class};
                                Object[] params = {
                                        null,
                                        apiResponseCode,
                                        null,
                                        dataFrom,
                                        null
                                };
                                Invoker invoker = null;
                                try {
                                    if (listener != null) {
                                        Method method = listener.getClass().getDeclaredMethod("onFailure", paramCls);
                                        invoker = new Invoker(method, listener, params);
                                    }
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                // A true return means the dispatcher has handled the code, so the
                                // listener's onFailure is skipped.
                                if (dispatcher.dispatch(apiResponseCode, NetworkDataProvider.this, listener, result, invoker)) {
                                    return;
                                }
                            }

                            if (listener != null) {
                                // Without a dispatcher claim, the listener receives the code, the
                                // message, the source flag and the result.
                                listener.onFailure(null, apiResponseCode, apiResponseMessage, dataFrom, result);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed network body is reported with code -2, and a malformed
                        // cached body goes to ExceptionUtils.throwActualException; any other kind
                        // is dropped.
                        if (getResponseDataKind() == HttpResponseDataKind.HttpRequest) {
                            if (listener != null) {
                                listener.onFailure(null, -2, null, 1, null);//-2认为是数据解析出错
                            }
                        } else if (getResponseDataKind() == HttpResponseDataKind.Cache) {
                            ExceptionUtils.throwActualException(e);
                        }
                    }
                }

                @Override
                public void onProgress(long totalSize, long downloadedSize) {
                    // do nothing
                }
            };
            // Cache is read only when this api type allows it and isEmpty() is true; the listener
            // receives this decision.
            readCache = !neverReadCache && isEmpty();
            httpResListener.setReadCache(readCache);
            httpResListener.setReLoadData(dataReloading);
            httpResListener.setResponseDataKind(dataFrom);
            // Host switches come back through notifyAPIHostChanged, which overwrites this.url.
            httpResListener.setAPIHostChangedListener(this);
            httpResListener.setUrl(this.url);
            // The cache key comes from the final URL and params2. For types 1 and 2 params2 is
            // null unless post parameters exist, so the page URL alone defines the key.
            httpResListener.setHttpCacheKey(this.generateCacheKey(this.url, params2));
            // 针对不同的接口，需要区分不同的重试规则
            httpResListener.setMaxRetry(maxRetry());
            // 构建请求头
            buildRequestHeader(httpResListener);
            // Runs after buildRequestHeader, so the hook sees the complete header map.
            onBuildHeaderComplete(httpResListener.getHeaders());

            Timber.v("buildRequestMethod=%s", requestType);
            if (params2 != null) {
                Timber.v("buildRequestParams=%s", params2.toString());
            }
            Timber.v("buildRequestUrl=%s", this.url);
            Timber.v("buildRequestNeedReadCache=%s", httpResListener.getReadCache());

            httpResListener.setRequestMonitor(null);
            // May be null when no exception callback was added.
            httpResListener.setExceptionHandlers(exceptionCallbacks);

            //重置是否取消标识
            cancelled = false;
            // cancelled was reset just above, so a cancel aimed at an earlier request does not
            // stop this one.
            doPreRequest(this.url, params2, requestType, httpResListener);
        }
    }

    /**
     * 成功请求后调用
     */
    protected void onResponseSuccess() {}

    /**
     * 读取本地相关数据
     *
     * @param listener 页面事件监听器
     */
    public void loadLocalData(final ILoadPageEventListener listener) {
        // Parses on an AsyncTask background thread, then marks the data as loaded and calls
        // onSuccess on the main thread; dataLoading is neither checked nor set here.
        if (listener != null) {
            listener.onBefore();
        }
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... voids) {
                try {
                    parseLocalResponseData();
                } catch (JSONException e) {
                    // A JSON error is passed to ExceptionUtils.throwActualException instead of
                    // being reported to the listener.
                    ExceptionUtils.throwActualException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object[] objects) {
                dataLoaded = true;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }.execute();
    }

    /**
     * 该请求重试次数
     *
     * @return 重试次数
     */
    protected int maxRetry() {
        // Uses the backup retry count from config when the host manager reports that this api type
        // has switched hosts; otherwise it uses the main host's count.
        boolean isApiChanged = BaseApplication.getApplication().getServerHostManager().isApiChanged(getApiTypeForcibly());
        return isApiChanged ? (Integer) Config.getValue(SysConfigKey.HTTP_RETRY_COUNT_BACKUP) : (Integer) Config.getValue(SysConfigKey.HTTP_RETRY_COUNT_HOST);
    }


    /**
     * 是否异步数据解析
     */
    protected boolean isEnableAsyncParseData() {
        return false;
    }
    /**
     * 异步线程数据解析
     */
    protected List asyncParseResponseData(JSONObject jsonObject) {
        // Called on the computation scheduler only when isEnableAsyncParseData returns true; the
        // returned list goes to syncResponseData on the main thread.
        return null;
    }

    /**
     * 同步线程数据转换为界面UI数据
     */
    protected void syncResponseData(List result) {

    }

    /**
     * 自动切换域名之后重设最新的域名
     *
     * @param url 服务器地址
     */
    @Override
    public void notifyAPIHostChanged(String url) {
        // Replaces only the full URL; loadData rebuilds this.url from getAPIServerHost on each
        // call.
        this.url = url;
    }

    /**
     * 数据开始加载
     */
    @Override
    protected void notifyBeginReloading() {
        // Resets the paging and cache flags so a reload starts from the first page and compares
        // with the cache afresh.
        super.notifyBeginReloading();
        // 重置分页与缓存标记
        haveMore = true;
        loadedCache = false;
        dataEqualCache = false;
    }

    /**
     * 由于滑动等原因导致的需要对loading的忽略
     */
    protected void openIgnoreLoading () {
        // With ignoreLoading open, loadData starts even while dataLoading is true, so requests can
        // overlap.
        ignoreLoading = true;
    }

    /**
     * 请求失败时是否保存该接口
     *
     * @return 是否保存请求失败的接口
     */
    protected boolean isCacheFailureRequest() {
        return false;
    }

    /**
     * 构建请求参数
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    protected abstract void buildRequestParams(String url, ArrayMap params);

    /**
     * 解析主线程请求获得的服务器数据
     *
     * @param jsonObject result中的内容
     */
    protected abstract void parseResponseData(JSONObject jsonObject);

    /**
     * 登陆失效时，是否需要alert提示框，默认是一直需要的，返回true;
     *
     * 如果不适合使用这个公共提示框，可以在继承类中覆写这个方法，返回false
     *
     * @return 返回 登陆无效时提示框弹出，默认是true
     */
    protected boolean isLoginInvalidAlert() {
        // Read only when a response carries code 799.
        return true;
    }


    /**
     * 重置数据来源
     */
    public void resetDataFrom() {
        dataFrom = HttpResponseDataKind.NoData;
    }

    /**
     * Rebuilds the stored custom header object so that it holds exactly the names in jsonArray,
     * keeping existing values and giving new names an empty value; a null or empty array clears
     * the store. Example: stored {a:1,b:2} with array [b,c] becomes {b:2,c:""}. c is not sent by
     * buildRequestHeader until a response header named c fills it in.
     */
    protected void saveCustomHeader(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject object = new JSONObject();
            JSONObject headerObj = JSONUtils.parseJSONObjectFromString((String) Config.getValue(SysConfigKey.CUSTOM_HEADER_DATA));
            for (int index = 0; index < jsonArray.length(); index ++) {
                String key = JSONUtils.getString(index, jsonArray);
                if (!TextUtils.isEmpty(key)) {
                    String value = "";
                    if (headerObj.has(key)) {
                        value = JSONUtils.getString(key, headerObj);
                    }
                    JSONUtils.putObject(key, value, object);
                }
            }
            Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, object.toString());
        } else {
            Config.setValue(SysConfigKey.CUSTOM_HEADER_DATA, "");
        }
    }

    /**
     * @param extraParam the extraParam to set
     */
    public void setExtraParam(ArrayMap<String, Object> extraParam) {
        this.extraParam = extraParam;
    }

    /**
     * 设置json内容
     * @param responseContent the responseContent to set
     */
    public void setResponseContent(JSONObject responseContent) {
        this.responseContent = responseContent;
    }

    /**
     * 设置接口启示key
     *
     * @param startKey 启始key
     */
    public void setStartKey(String startKey) {
        this.startKey = startKey;
    }



    /**
     * 每条接口数据，对于一些参数共用，请在子类中buildRequestParams维护
     * @param url 接口请求url地址
     * @param params post请求参数
     */
    protected void buildPostRequestParams(String url, final ArrayMap params) {

    }

    /**
     * 请求头构建完成后调用
     * @param params header参数
     */
    protected void onBuildHeaderComplete(final ArrayMap<String, String> params) {

    }

    /**
     * 构建参数完毕，还未发起请求调用
     * @param params 需要提交的参数信息
     */
    protected void onBuildRequestParamsComplete(final ArrayMap<String, Object> params) {

    }

    /**
     * 构建缓存使用的key需要遵循一个规则
     * @param pageUrl  接口地址
     * @return 缓存key
     */
    private String buildPageUrl(String pageUrl, Map<String, Object> params) {
        // Turns the URL with its query into a static-looking page name. Example: if the built URL
        // is H/list.html?n=20, the replacements give H/list.htmln-20; that no longer ends in
        // .html, so the inner .html becomes a dash and .html is appended, giving H/list-n-20.html.
        // A built URL already ending in .html is returned unchanged.
        String url = HttpHelper.getUrlWithQueryString(false, pageUrl, params);
        url = url.replace("?", "");
        url = url.replace("=", "-");
        url = url.replace("&", "-");
        if (!url.endsWith(".html")) {
            url = url.replace(".html", "-");
            url += ".html";
        }
        return url;
    }

    /**
     * 服务器返回数据后，对消息进行预处理
     *
     * @param statusCode        状态码
     * @param headers           返回的头信息
     * @param durationInMillis  本次请求耗时（毫秒）
     */
    protected boolean onPreResponse(int statusCode, Map<String, String> headers, long durationInMillis) {
        return true;
    }

    /**
     * 更新下缓存的结构
     *
     * @param jsonObject 需要更新到缓存的内容
     */
    public void updateCacheData(final HashMap<String, Object> jsonObject) {
        // Does nothing until a request has produced a cache key.
        if (TextUtils.isEmpty(httpCacheKey)) {
            return;
        }
        // On the io scheduler it reads the cached JSON, overwrites the given top-level keys and
        // saves the result back synchronously; an empty cache entry is left alone.
        Observable.just((Object)null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        String content = HttpCacheManager.getInstance().getCache(httpCacheKey);
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        try {
                            JSONObject cacheJsonObject = new JSONObject(content);
                            Iterator it = jsonObject.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                cacheJsonObject.put(key, jsonObject.get(key));
                            }
                            HttpCacheManager.getInstance().syncSaveCacheBy(httpCacheKey, cacheJsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 切换成http从服务器进行数据提取
    public void useHttpDataSource() {
        this.dataSourceMethod = 1;
    }

    // 切换成local从本地cache中进行数据提取
    public void useLocalDataSource() {
        this.dataSourceMethod = 0;
    }

    final void syncServerDate(final Map<String, String> httpHeaders) {
        // The shared date is set only once per process; later responses return here at once.
        if (NetworkDataProvider.serverDate != null) {
            return;
        }

        if (null != httpHeaders) {
            for (final Object httpHeader : httpHeaders.keySet()) {

                // Only a header named exactly Date is used, and the loop stops at the first match.
                if ("Date".equals(httpHeader)) {
                    final String dateString = (String) httpHeaders.get(httpHeader);

                    if (!TextUtils.isEmpty(dateString)) {
                        try {
                            // Parses the HTTP date format with English names and records
                            // elapsedRealtime at the same moment, so getNetworkDateline can add
                            // the time since. A parse failure leaves serverDate null, so the next
                            // network response tries again.
                            NetworkDataProvider.serverDate = new SimpleDateFormat(
                                    "EEE, d MMM yyyy HH:mm:ss z",
                                    Locale.ENGLISH).parse(dateString);
                            NetworkDataProvider.lastServerSyncElapsed = SystemClock
                                    .elapsedRealtime();

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
            }
        }
    }

}
