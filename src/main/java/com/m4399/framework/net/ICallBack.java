/*
 * Callback for one HTTP request. It reports the status, headers and length before the body, then
 * success with the body text or failure with the error, as well as progress in bytes against a
 * total and a finish notice.
 */
package com.m4399.framework.net;

import java.util.Map;

/**
 * 请求结果回调
 */
public interface ICallBack {

    /**
     * 收到响应、读取响应体之前调用，返回false时不读取响应体
     */
    boolean onPreResponse(int statusCode, Map<String, String> headers, long contentLength);

    void onSuccess(int statusCode, Map<String, String> headers, String content);

    void onFailure(int statusCode, Map<String, String> headers, Throwable error);

    void onProgress(long bytesWritten, long totalSize);

    void onFinish();
}
