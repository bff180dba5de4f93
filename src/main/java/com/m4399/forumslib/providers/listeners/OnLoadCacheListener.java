/*
 * Callback through which a cached result is loaded for a given request.
 */
package com.m4399.forumslib.providers.listeners;

import com.m4399.forumslib.http.ApiRequest;

public interface OnLoadCacheListener {
    /**
     * 获取缓存
     * @param request
     */
    void onLoadCache(ApiRequest request);
}
