/*
 * Downloads and ordinary requests each get their own agent string; headers come as an ArrayMap.
 */
package com.m4399.framework.swapper.interfaces;

import android.support.v4.util.ArrayMap;

/**
 * 请求头与User-Agent
 */
public interface IHttpUserAgent {

    ArrayMap<String, String> getHttpRequestHeader();

    String getDownloadRequestAgent();

    String getHttpRequestAgent();
}
