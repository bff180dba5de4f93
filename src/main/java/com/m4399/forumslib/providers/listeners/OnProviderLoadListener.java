package com.m4399.forumslib.providers.listeners;

import com.m4399.forumslib.http.ApiRequest;

/**
 * 实现此接口监听网络请求对象的生命周期
 */
public interface OnProviderLoadListener {

    /**
     * 加载结束
     */
    void onLoadEnd(ApiRequest request);

    /**
     * 加载失败
     */
    void onLoadFailure(Throwable throwable, ApiRequest request);

    /**
     * 开始加载
     */
    void onLoadStart(ApiRequest request);

    /**
     * 加载成功
     */
    void onLoadSuccess(ApiRequest request);

    /**
     * 正在加载
     */
    void onLoading(ApiRequest request, int readBytes, int totalBytes);

}
