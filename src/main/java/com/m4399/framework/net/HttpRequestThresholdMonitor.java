/*
 * Times a request between start and stop, logs the elapsed milliseconds with the URL, and calls
 * the warning listener when the time exceeds the threshold. start must be called before stop;
 * otherwise startTime is 0 and the cost becomes the whole epoch time.
 */
package com.m4399.framework.net;

import common.log.Logger;

import java.util.Map;

/**
 * 网络请求耗时监测工具
 */
public class HttpRequestThresholdMonitor {

    public interface OnMonitorWarningListener {

        void onWarn(String url, Map<String, Object> params, long costTime);
    }

    private String requestUrl;
    private Map<String, Object> requestParams;
    /**
     * Default warning threshold of 5000 ms, which setThresholdConfig can replace.
     */
    private int thresholdMillis = 5000;
    private long startTime;
    private long endTime;
    private OnMonitorWarningListener warningListener;

    public void setRequestParams(Map<String, Object> requestParams) {
        this.requestParams = requestParams;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setThresholdConfig(int thresholdMillis) {
        this.thresholdMillis = thresholdMillis;
    }

    public void setWarningListener(OnMonitorWarningListener listener) {
        this.warningListener = listener;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        endTime = System.currentTimeMillis();
        long costTime = endTime - startTime;

        Logger.log("接口名为：%s，接口访问时间为：%d", requestUrl, costTime);

        // The comparison is strict, so exactly 5000 ms does not warn; with no listener set, only
        // the log line is written.
        if (costTime > thresholdMillis && warningListener != null) {
            warningListener.onWarn(requestUrl, requestParams, costTime);
        }
    }
}
