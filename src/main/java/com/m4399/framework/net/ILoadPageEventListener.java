/*
 * Listener for a page load, told when the load starts, when it succeeds, and when it fails, along
 * with the error, code, message, data source and server result.
 */
package com.m4399.framework.net;

import org.json.JSONObject;

/**
 * 数据加载监听
 */
public interface ILoadPageEventListener {

    /**
     * 开始加载
     */
    void onBefore();

    void onSuccess();

    /**
     * @param error      异常，服务器返回错误码时为null
     * @param code       http状态码或服务器返回的code
     * @param content    返回信息
     * @param dataKind   数据来源
     * @param result     服务器返回的result
     */
    void onFailure(Throwable error, int code, String content, int dataKind, JSONObject result);
}
