/*
 * Builds and runs OkHttp requests for subclasses. Every entry point ends in doRequestInternal,
 * which on first use creates two clients that share one dispatcher and one interceptor chain. It
 * turns the method code, URL, params and headers into a GET or POST request, tags it with a
 * RequestTag, and then either enqueues it or executes it on the calling thread. Results reach the
 * ICallBack through onPreResponse, onSuccess or onFailure, followed by onFinish. The returned
 * HandleImp lets the caller cancel the call or poll it.
 */
package com.m4399.framework.net;

import android.os.Bundle;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.net.okhttp3.ExceptionInterceptor;
import com.m4399.framework.net.okhttp3.HttpLoggingInterceptor;
import com.m4399.framework.net.okhttp3.HttpLoggingNetworkInterceptor;
import com.m4399.framework.net.okhttp3.RequestTag;
import com.m4399.framework.net.okhttp3.ResponseException;
import com.m4399.framework.net.okhttp3.RetryInterceptor;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.internal.Util;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp实现
 */
public abstract class BaseHttpRequestHelper {
    public static final String TAG = "BaseHttpRequestHelper";
    /**
     * Resolves names through HttpDns and serves apiType 1 and 2.
     */
    private OkHttpClient client;
    /**
     * 使用系统DNS的Client
     */
    private OkHttpClient httpDnsClient;
    private OkHttpClient.Builder clientBuilder;
    protected Dispatcher mDispatcher;

    /**
     * 超时时间：写入超时
     */
    protected int mWriteTimeOut = 10000;

    /**
     * 超时时间：读取超时
     */
    protected int mReadTimeOut = 10000;
    protected int mMaxRetry = 0;

    protected BaseHttpRequestHelper() {
        // Fifteen core and maximum threads with an unbounded queue, so extra calls wait in the
        // queue. With an unbounded queue the DiscardPolicy only takes effect once the executor is
        // shut down.
        mDispatcher = new Dispatcher(
                new ThreadPoolExecutor(15, 15,
                        60, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(),
                        Util.threadFactory("OkHttp Dispatcher", false),
                        new ThreadPoolExecutor.DiscardPolicy())
        );
        // Runs after mDispatcher exists, so the subclass hook can use it. The clients themselves
        // are only built on the first request.
        initHttpClient();
    }


    protected final IHandle doRequest(int method, String url, Map<String, Object> params,
                                      ICallBack callBack, Map<String, String> headers,
                                      boolean isAsyn, int mMaxRetry) {
        // Forwards a retry count of 0 and passes its last argument on in the apiType position.
        return doRequest(method, url, params, callBack, headers, isAsyn, 0, mMaxRetry);
    }

    protected final IHandle doRequestWithAgent(int method, String url, Map<String, Object> params,
                                               ICallBack callBack, Map<String, String> headers,
                                               boolean isAsyn, int mMaxRetry) {
        String agent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        // When the caller supplies a map, the User-Agent is written into that map; a new map is
        // made only when none is given.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("User-Agent", agent);
        return doRequest(method, url, params, callBack, headers, isAsyn, mMaxRetry);
    }

    /**
     * @param method   请求方法。
     * @param url      地址
     * @param params   请求参数列表，支持File和其他类型的格式化请
     * @param callBack 回调函数。
     * @param headers  头部设置。
     * @param async    是否异步回调
     */
    protected final IHandle doRequest(int method, String url, Map<String, Object> params,
                                      ICallBack callBack, Map<String, String> headers,
                                      boolean async, int retryCount, int apiType) {
        return doRequestInternal(method, url, params, callBack, headers, async, retryCount, apiType, null);
    }


    protected final IHandle doRequestWithAgent(int method, String url,
                                               Map<String, Object> params, ICallBack callBack,
                                               Map<String, String> headers, boolean async, int retryCount, int apiType) {
        // Unlike the other agent overloads, this one adds no User-Agent header and passes no
        // options.
        return doRequestInternal(method, url, params, callBack, headers, async, retryCount, apiType, null);
    }

    protected final IHandle doRequestWithAgent(int method, String url,
                                               Map<String, Object> params, ICallBack callBack,
                                               Map<String, String> headers, boolean async, int retryCount, int apiType,
                                               Bundle options) {
        String agent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("User-Agent", agent);
        return doRequestInternal(method, url, params, callBack, headers, async, retryCount, apiType, options);
    }

    /**
     * @param method   请求方法。
     * @param url      地址
     * @param params   请求参数列表，支持File和其他类型的格式化请求。
     * @param callBack 回调函数。
     * @param headers  头部设置。
     * @param async    是否异步回调
     */
    private final IHandle doRequestInternal(int method, String url, Map<String, Object> params,
                                            final ICallBack callBack, Map<String, String> headers,
                                            boolean async, int retryCount, int apiType, Bundle options) {

        // The client is built once, on first use, so timeouts changed after the first request no
        // longer take effect.
        if (client == null) {
            clientBuilder = new OkHttpClient.Builder();
            clientBuilder.writeTimeout(mWriteTimeOut, TimeUnit.MILLISECONDS);
            clientBuilder.readTimeout(mReadTimeOut, TimeUnit.MILLISECONDS);

            // Application interceptors run in the order they are added, so ExceptionInterceptor
            // wraps both logging and retry. The network interceptor runs only for calls that
            // actually go to the network.
            clientBuilder.addInterceptor(new ExceptionInterceptor());
            clientBuilder.addInterceptor(new HttpLoggingInterceptor());
            clientBuilder.addInterceptor(new RetryInterceptor());
            clientBuilder.addNetworkInterceptor(new HttpLoggingNetworkInterceptor());

            clientBuilder.dns(HttpDns.getInstance());
            clientBuilder.dispatcher(mDispatcher);
            // Lifts the per-host limit, so only the dispatcher's overall request limit applies.
            mDispatcher.setMaxRequestsPerHost(Integer.MAX_VALUE);
            client = clientBuilder.build();
        }

        if (httpDnsClient == null) {
            // Derived from client, so it shares the timeouts, interceptors and dispatcher and
            // differs only in using HttpDnsCompat, the system resolver.
            OkHttpClient.Builder clientBuilder = client.newBuilder();
            clientBuilder.dns(HttpDnsCompat.getInstance());
            httpDnsClient = clientBuilder.build();
        }

        Request.Builder builder = new Request.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // A null header value is sent as an empty string, and header replaces any earlier
                // value for the same name.
                if (value == null) value = "";
                builder.header(key, value);
            }
        }

        // 2：POST请求
        if (method == 2) {
            // Any method code other than 2 takes the GET branch below.
            Timber.tag(TAG).v("发起了Post请求，请求地址是：%s", url);
            RequestBody requestBody = null;

            if (params != null && !params.isEmpty()) {
                // Body type is 0 for a URL-encoded form, 1 for multipart when any value is a File,
                // and 2 for a raw byte body. The BYTE_ARRAY_BODY key wins even when Files are
                // present.
                int type = 0;

                if (params.containsKey("BYTE_ARRAY_BODY")) {
                    type = 2;
                } else {
                    for (String key : params.keySet()) {
                        Object o = params.get(key);
                        if (o instanceof File) {
                            type = 1;
                            break;
                        }
                    }
                }


                if (type == 1) {
                    MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
                    multiBuilder.setType(MultipartBody.FORM);
                    // Example: {name: "a", avatar: File "x.png"} gives a text part name=a and a
                    // file part avatar named x.png, typed application/octet-stream. Null values
                    // become empty text parts.
                    for (String key : params.keySet()) {
                        Object o = params.get(key);
                        if (o instanceof File) {
                            File file = (File) o;
                            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                            multiBuilder.addFormDataPart(key, file.getName(), fileBody);
                        } else {
                            multiBuilder.addFormDataPart(key, o != null ? o.toString() : "");
                        }
                    }
                    requestBody = multiBuilder.build();
                } else if (type == 0) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (String key : params.keySet()) {
                        Object o = params.get(key);
                        // Each value is sent through toString, and null becomes an empty field.
                        formBuilder.add(key, o != null ? o.toString() : "");
                    }
                    requestBody = formBuilder.build();
                } else if (type == 2) {
                    Object o = params.get("BYTE_ARRAY_BODY");
                    // Any other value under BYTE_ARRAY_BODY leaves requestBody null, so the empty
                    // form body below is sent. All other keys are ignored in this mode.
                    if (o instanceof byte[]) {
                        MediaType type2 = MediaType.parse("application/octet-stream");
                        requestBody = RequestBody.create(type2, ((byte[]) o));
                    }
                }
            }
            // A POST with no params, or with none that can be used, still sends an empty form
            // body, since OkHttp's post needs a body.
            if (requestBody == null) {
                requestBody = new FormBody.Builder().build();
            }
            builder.url(url);
            builder.post(requestBody);
        } else {
            // Here the params go into the query string, while the log line below shows the URL
            // without them.
            builder.url(HttpHelper.getUrlWithQueryString(false, url, params));
            builder.get();
            Timber.tag(TAG).v("发起了Get请求，请求地址是：%s", url);
        }

        RequestTag requestTag = new RequestTag();
        requestTag.setRetryCount(retryCount);
        requestTag.setApiType(apiType);

        if (options != null) {
            // Bundle.getBoolean gives false when "is_change_host" is absent.
            requestTag.setChanageHost(options.getBoolean("is_change_host"));
        }
        requestTag.setSupportHttpDns(supportsHttpDns(apiType));
        builder.tag(RequestTag.class, requestTag);


        Request request = builder.build();
        // apiType 1 or 2 selects client, whose resolver is HttpDns. Every other apiType uses
        // httpDnsClient with the system resolver.
        Call call = supportsHttpDns(apiType) ? client.newCall(request) : httpDnsClient.newCall(request);
        final HandleImp handle = new HandleImp(call);
        if (async) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        // A ResponseException carries the response, so its status code and headers
                        // reach the callback. Other I/O failures report code 0 and null headers.
                        if (e instanceof ResponseException) {
                            ResponseException exception = (ResponseException) e;
                            Response response = exception.getResponse();
                            callBack.onFailure(
                                    response.code(),
                                    exception.getHandlers(),
                                    e
                            );
                        } else {
                            callBack.onFailure(0, null, e);
                        }

                    }
                    // isFinish is set before onFinish, so the callback already sees the handle as
                    // finished.
                    handle.isFinish = true;
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // append Header in response
                    if (callBack != null) {
                        Map<String, String> header = new HashMap<>();
                        // Header names that repeat collapse into a single map entry.
                        for (int i = 0, len = response.headers().size(); i < len; i++) {
                            String key = response.headers().name(i);
                            String value = response.header(key, "");
                            header.put(key, value);
                        }
                        try {
                            // Stays -1 when there is no body; OkHttp's contentLength also gives -1
                            // when the length is unknown.
                            long responseSize = -1;
                            if (response.body() != null) {
                                responseSize = response.body().contentLength();
                            }
                            // onPreResponse decides from the code, headers and size whether the
                            // body is read. On false, the body is closed unread and onSuccess gets
                            // an empty string.
                            if (callBack.onPreResponse(response.code(), header, responseSize)) {
                                String content = "";
                                if (response.body() != null) {
                                    content = response.body().string();
                                }
                                callBack.onSuccess(response.code(), header, content);
                            } else {
                                if (response.body() != null) {
                                    response.body().close();
                                }
                                callBack.onSuccess(response.code(), header, "");
                            }
                        } catch (IOException e) {
                            callBack.onFailure(response.code(), header, e);
                        } catch (OutOfMemoryError e) {
                            // An OutOfMemoryError while reading a large body is reported as a
                            // failure with the real status code, instead of escaping the callback
                            // thread.
                            callBack.onFailure(response.code(), header, e);
                        }
                    } else {
                        if (response.body() != null) {
                            // With no callback, the response is closed so its connection is
                            // released.
                            response.close();
                        }
                    }
                    handle.isFinish = true;
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }
            });
        } else {
            try {
                // Runs on the calling thread, which blocks until the response arrives or the call
                // fails.
                Response response = call.execute();
                if (callBack != null) {
                    Map<String, String> header = new HashMap<>();
                    for (int i = 0, len = response.headers().size(); i < len; i++) {
                        String key = response.headers().name(i);
                        String value = response.header(key, "");
                        header.put(key, value);
                    }
                    long responseSize = -1;
                    if (response.body() != null) {
                        responseSize = response.body().contentLength();
                    }
                    if (callBack.onPreResponse(response.code(), header, responseSize)) {
                        callBack.onSuccess(response.code(), header, response.body() != null ? response.body().string() : "");
                    } else {
                        if (response.body() != null) {
                            response.body().close();
                        }
                        callBack.onSuccess(response.code(), header, "");
                    }
                }
            } catch (IOException e) {
                // Every IOException here, including one thrown while reading the body, reports
                // code 0 and null headers, unlike the asynchronous path.
                if (callBack != null) {
                    callBack.onFailure(0, null, e);
                }
                e.printStackTrace();
            } finally {
                // finally marks the handle finished and runs onFinish even after a failure, so a
                // synchronous call's handle is already finished when it is returned.
                handle.isFinish = true;
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

        }
        return handle;
    }

    // apiType为1或2时使用HttpDns解析
    private boolean supportsHttpDns(int apiType) {
        // Example: apiType 2 gives true, while 0 or 3 gives false.
        return 1 == apiType || 2 == apiType;
    }

    protected abstract void initHttpClient();

    /**
     * Handle given to callers. Cancellation goes to the OkHttp call, while isFinish is set only by
     * doRequestInternal once a result or failure has been delivered.
     */
    static class HandleImp implements IHandle {
        public Call call;
        public boolean isFinish = false;

        public HandleImp(Call call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The interrupt flag is ignored, and true is returned whatever state the call is in.
            call.cancel();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return call.isCanceled();
        }

        @Override
        public boolean isFinished() {
            return isFinish;
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }
}
