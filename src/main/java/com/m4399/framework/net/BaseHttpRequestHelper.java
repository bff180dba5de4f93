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

import d.a0;
import d.b0;
import d.c0;
import d.e_2;
import d.f_2;
import d.h0.c_2;
import d.n;
import d.q;
import d.v;
import d.w;
import d.x;

import g.a.d_2;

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
    private x client;
    /**
     * 使用系统DNS的Client
     */
    private x httpDnsClient;
    private x.b_2 clientBuilder;
    protected n mDispatcher;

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
        // Fixed 15-thread pool with an unbounded queue, so tasks queue rather than start more
        // threads; DiscardPolicy only acts once the executor is shut down.
        mDispatcher = new n(
                new ThreadPoolExecutor(15, 15,
                        60, TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(),
                        c_2.a("OkHttp Dispatcher", false),
                        new ThreadPoolExecutor.DiscardPolicy())
        );
        // Runs the subclass hook from the base constructor, before subclass field initialisers
        // have run.
        initHttpClient();
    }


    /**
     * The last argument is passed as apiType with retryCount 0, despite its name.
     */
    protected final IHandle doRequest(int method, String url, Map<String, Object> params,
                                      ICallBack callBack, Map<String, String> headers,
                                      boolean isAsyn, int mMaxRetry) {
        // Calls the eight-argument overload, not itself, because the argument count differs.
        return doRequest(method, url, params, callBack, headers, isAsyn, 0, mMaxRetry);
    }

    protected final IHandle doRequestWithAgent(int method, String url, Map<String, Object> params,
                                               ICallBack callBack, Map<String, String> headers,
                                               boolean isAsyn, int mMaxRetry) {
        // Overwrites any User-Agent the caller supplied, and adds to the caller's map rather than
        // a copy.
        String agent = BaseApplication.getApplication().getHttpAgent().getHttpRequestAgent();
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
        // Unlike the other agent overloads, this one sets no User-Agent header.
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

        // The client is built lazily on the first request so that the timeout fields set by the
        // subclass are already in place.
        if (client == null) {
            clientBuilder = new x.b_2();
            clientBuilder.a(mWriteTimeOut, TimeUnit.MILLISECONDS);
            clientBuilder.b(mReadTimeOut, TimeUnit.MILLISECONDS);

            clientBuilder.a(new ExceptionInterceptor());
            clientBuilder.a(new HttpLoggingInterceptor());
            clientBuilder.a(new RetryInterceptor());
            clientBuilder.b(new HttpLoggingNetworkInterceptor());

            clientBuilder.a(HttpDns.getInstance());
            clientBuilder.a(mDispatcher);
            // Removes the dispatcher's concurrency limit, so the thread pool is what bounds
            // parallel calls.
            mDispatcher.a(Integer.MAX_VALUE);
            client = clientBuilder.a();
        }

        if (httpDnsClient == null) {
            // Derived from the configured client, sharing its interceptors and dispatcher, but
            // resolving through HttpDnsCompat.
            x.b_2 clientBuilder = client.s();
            clientBuilder.a(HttpDnsCompat.getInstance());
            httpDnsClient = clientBuilder.a();
        }

        a0.a_2 builder = new a0.a_2();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                // Null header values are sent as empty strings.
                if (value == null) value = "";
                builder.a(key, value);
            }
        }

        // 2：POST请求
        if (method == 2) {
            d_2.a(TAG).a("发起了Post请求，请求地址是：%s", url);
            b0 requestBody = null;

            if (params != null && !params.isEmpty()) {
                int type = 0;

                // The BYTE_ARRAY_BODY key takes precedence over files; type 0 is form, 1 is
                // multipart, 2 is raw bytes.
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
                    w.a_2 multiBuilder = new w.a_2();
                    multiBuilder.a(w.f);
                    for (String key : params.keySet()) {
                        Object o = params.get(key);
                        if (o instanceof File) {
                            File file = (File) o;
                            b0 fileBody = b0.a(v.b("application/octet-stream"), file);
                            multiBuilder.a(key, file.getName(), fileBody);
                        } else {
                            multiBuilder.a(key, o != null ? o.toString() : "");
                        }
                    }
                    requestBody = multiBuilder.a();
                } else if (type == 0) {
                    q.a_2 formBuilder = new q.a_2();
                    for (String key : params.keySet()) {
                        Object o = params.get(key);
                        formBuilder.a(key, o != null ? o.toString() : "");
                    }
                    requestBody = formBuilder.a();
                } else if (type == 2) {
                    Object o = params.get("BYTE_ARRAY_BODY");
                    // If the value is not a byte[], the body stays null and falls back to an empty
                    // form below.
                    if (o instanceof byte[]) {
                        v type2 = v.b("application/octet-stream");
                        requestBody = b0.a(type2, ((byte[]) o));
                    }
                }
            }
            // POST needs a body, so an empty form body is used when there are no params or nothing
            // usable.
            if (requestBody == null) {
                requestBody = new q.a_2().a();
            }
            builder.b(url);
            builder.a(requestBody);
        } else {
            // For every method other than 2, params go into the query string and the request is
            // sent as GET.
            builder.b(HttpHelper.getUrlWithQueryString(false, url, params));
            builder.b();
            d_2.a(TAG).a("发起了Get请求，请求地址是：%s", url);
        }

        RequestTag requestTag = new RequestTag();
        requestTag.setRetryCount(retryCount);
        requestTag.setApiType(apiType);

        if (options != null) {
            requestTag.setChanageHost(options.getBoolean("is_change_host"));
        }
        // The tag carries retry, apiType and host-change options for the interceptors to read from
        // the request.
        requestTag.setSupportHttpDns(supportsHttpDns(apiType));
        builder.a(RequestTag.class, requestTag);


        a0 request = builder.a();
        // apiType 1 or 2 goes through HttpDns with cache and provider switching; everything else
        // uses plain system DNS.
        e_2 call = supportsHttpDns(apiType) ? client.a(request) : httpDnsClient.a(request);
        final HandleImp handle = new HandleImp(call);
        if (async) {
            call.a(new f_2() {
                @Override
                public void onFailure(e_2 call, IOException e) {
                    if (callBack != null) {
                        // ResponseException carries the real HTTP response, so its status code and
                        // handlers are reported; other IO errors report code 0.
                        if (e instanceof ResponseException) {
                            ResponseException exception = (ResponseException) e;
                            c0 response = exception.getResponse();
                            callBack.onFailure(
                                    response.d(),
                                    exception.getHandlers(),
                                    e
                            );
                        } else {
                            callBack.onFailure(0, null, e);
                        }

                    }
                    // The handle is marked finished before onFinish, so the callback sees a
                    // completed handle.
                    handle.isFinish = true;
                    if (callBack != null) {
                        callBack.onFinish();
                    }
                }

                @Override
                public void onResponse(e_2 call, c0 response) throws IOException {
                    // append Header in response
                    if (callBack != null) {
                        Map<String, String> header = new HashMap<>();
                        for (int i = 0, len = response.o().c(); i < len; i++) {
                            String key = response.o().a(i);
                            // For repeated header names only one value per key is kept, so
                            // multi-value headers are collapsed.
                            String value = response.a(key, "");
                            header.put(key, value);
                        }
                        try {
                            long responseSize = -1;
                            if (response.a() != null) {
                                responseSize = response.a().b();
                            }
                            // onPreResponse can decline the body, for example after checking its
                            // size (-1 when there is no body); the body is then closed and an
                            // empty string is passed.
                            if (callBack.onPreResponse(response.d(), header, responseSize)) {
                                String content = "";
                                if (response.a() != null) {
                                    content = response.a().o();
                                }
                                callBack.onSuccess(response.d(), header, content);
                            } else {
                                if (response.a() != null) {
                                    response.a().close();
                                }
                                callBack.onSuccess(response.d(), header, "");
                            }
                        } catch (IOException e) {
                            callBack.onFailure(response.d(), header, e);
                        } catch (OutOfMemoryError e) {
                            callBack.onFailure(response.d(), header, e);
                        }
                    } else {
                        if (response.a() != null) {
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
                // A synchronous call blocks the calling thread; failures report code 0 with no
                // headers, and onFinish always runs from finally.
                c0 response = call.b();
                if (callBack != null) {
                    Map<String, String> header = new HashMap<>();
                    for (int i = 0, len = response.o().c(); i < len; i++) {
                        String key = response.o().a(i);
                        String value = response.a(key, "");
                        header.put(key, value);
                    }
                    long responseSize = -1;
                    if (response.a() != null) {
                        responseSize = response.a().b();
                    }
                    if (callBack.onPreResponse(response.d(), header, responseSize)) {
                        callBack.onSuccess(response.d(), header, response.a() != null ? response.a().o() : "");
                    } else {
                        if (response.a() != null) {
                            response.a().close();
                        }
                        callBack.onSuccess(response.d(), header, "");
                    }
                }
            } catch (IOException e) {
                if (callBack != null) {
                    callBack.onFailure(0, null, e);
                }
                e.printStackTrace();
            } finally {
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
        return 1 == apiType || 2 == apiType;
    }

    protected abstract void initHttpClient();

    static class HandleImp implements IHandle {
        public e_2 call;
        public boolean isFinish = false;

        public HandleImp(e_2 call) {
            this.call = call;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Always returns true, even when the call had already finished.
            call.cancel();
            return true;
        }

        @Override
        public boolean isCancelled() {
            return call.d();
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
