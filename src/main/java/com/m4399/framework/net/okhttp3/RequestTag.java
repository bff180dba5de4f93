/*
 * Per-request options attached as an OkHttp tag and read by the interceptors: retry count, HTTP
 * DNS support, API type, exception handlers and the host-change flag. Requests without a tag
 * bypass the retry and exception handling.
 */
package com.m4399.framework.net.okhttp3;

import com.m4399.framework.providers.HttpExceptionCallback;

import java.util.List;

/**
 * 用于承载一些标签tag
 */

public class RequestTag {
    /**
     * Defaults to 0, which means the request is tried once with no retries.
     */
    private int retryCount;
    /**
     * Defaults to true, so tagged requests allow DNS switching on retry unless a caller turns it
     * off.
     */
    private boolean supportHttpDns = true;
    private boolean changeHost = false;
    private int apiType;
    private List<HttpExceptionCallback> exceptionHandlers;

    public int getApiType() {
        return apiType;
    }

    public List<HttpExceptionCallback> getExceptionHandlers() {
        return exceptionHandlers;
    }

    public int getRetryCount() {
        // Any negative value is treated as 3. For example, setRetryCount(-1) gives three retries,
        // while 0 gives none.
        return retryCount < 0 ? 3 : retryCount;
    }

    /**
     * RetryInterceptor only reports this flag, as host_change in its retry stats.
     */
    public boolean isChanageHost() {
        return changeHost;
    }

    public boolean isSupportHttpDns() {
        return supportHttpDns;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    public void setChanageHost(boolean changeHost) {
        this.changeHost = changeHost;
    }

    public void setExceptionHandlers(List<HttpExceptionCallback> exceptionHandlers) {
        this.exceptionHandlers = exceptionHandlers;
    }

    /**
     * 设置重试次数
     *
     * @param retryCount
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 设置是否支持http dns
     *
     * @param supportHttpDns
     */
    public void setSupportHttpDns(boolean supportHttpDns) {
        this.supportHttpDns = supportHttpDns;
    }
}
