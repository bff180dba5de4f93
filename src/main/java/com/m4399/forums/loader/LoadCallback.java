/*
 * Callbacks CursorDataLoader invokes around a load: onStart first, then onError when no cursor is
 * obtained and onLoaded with the results.
 */
package com.m4399.forums.loader;

import com.m4399.forumslib.http.StatusCode;

import java.util.List;

/**
 * 数据加载回调
 */
public interface LoadCallback {

    /**
     * CursorDataLoader passes null for both desc and statusCode.
     */
    void onError(Throwable exception, String desc, StatusCode statusCode);

    /**
     * 数据加载完成
     */
    void onLoaded(List<?> collection);

    void onStart();
}
