/*
 * Wraps one configured AsyncHttpClient behind lazily created singletons. The constructor sets a
 * persistent cookie store, turns off URL encoding, and sets a 10 second timeout, three retries 1.5
 * s apart and the app's user agent. The instance methods pass requests, headers and cookies
 * through to that client. Subclasses reuse this constructor and change only the timeout.
 */
package com.m4399.forumslib.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.m4399.forumslib.ApplicationBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * 使用AsyncHttpClient框架封装网络请求
 */
public class AsyncHttpClientUtil {

    private static AsyncHttpClientUtil instance;
    protected AsyncHttpClient client = null;
    /**
     * Static, so every instance, including subclass singletons, shares one cookie store; whichever
     * instance is built first creates it and later constructors reuse it.
     */
    private static volatile PersistentCookieStore cookieStore = null;

    protected AsyncHttpClientUtil() {
        client = new AsyncHttpClient();
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(ApplicationBase.getApplication());
        }
        //替换默认的cookieStore为持久化的cookieStore
        client.setCookieStore(cookieStore);
        /**
         * 取消编码
         */
        client.setURLEncodingEnabled(false);
        // URL encoding is disabled just above, so callers must pass URLs that are already encoded.
        // The timeout is in milliseconds.
        client.setTimeout(10 * 1000);
        // 重试3次，每次间隔1.5s
        client.setMaxRetriesAndTimeout(3, 1500);
        client.setUserAgent(ApplicationBase.getApplication().getHttpAgent().getHttpRequestAgent());
    }


    /**
     * Synchronized on the class, so concurrent first calls still build only one instance.
     */
    public synchronized static AsyncHttpClientUtil getInstance() {
        if (instance == null) {
            instance = new AsyncHttpClientUtil();
        }
        return instance;
    }

    /**
     * RequestHandle可以中断当前请求
     */
    public RequestHandle get(String URLString, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.get(URLString, params, responseHandler);
    }

    public RequestHandle post(String URLString, RequestParams params, ResponseHandlerInterface responseHandler) {
        return client.post(URLString, params, responseHandler);
    }

    /**
     * 添加自定义Header
     * @param field
     * @param value
     */
    public void addHeader(String field, String value) {
        // Headers added here stay on this client and go out with every later request until
        // removeAllHeaders is called.
        client.addHeader(field, value);
    }

    /**
     * 添加自定义Header集合
     * @param headers
     */
    public void addHeaders(HashMap<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            client.addHeader(entry.getKey(), entry.getValue());
        }
    }
    /**
     * 获取所有Cookie
     *
     * @return
     */
    public List<Cookie> getCookies() {
        // Cookies come from the shared static store, so changes here are also seen by the download
        // and upload subclasses.
        return cookieStore.getCookies();
    }
    /**
     * 添加自定义Cookie
     *
     * @param cookie
     */
    public void addCookies(Cookie cookie) {
        cookieStore.addCookie(cookie);
    }
    /**
     * 清除所有Cookie
     */
    public void clearCookies() {
        cookieStore.clear();
    }

    /**
     * 刷新 Agent
     */
    public void refreshAgent() {
        // Re-reads the agent string from the application, so a changed agent applies to later
        // requests on this instance's client only.
        String newAgent = ApplicationBase.getApplication().getHttpAgent().getHttpRequestAgent();
        MyLog.debug("refreshAgent newAgent:{}", newAgent);
        client.setUserAgent(newAgent);
    }


    /**
     * 移除所有Header
     */
    public void removeAllHeaders() {
        client.removeAllHeaders();
    }
}
