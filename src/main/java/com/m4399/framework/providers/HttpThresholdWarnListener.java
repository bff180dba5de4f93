/*
 * Reports a slow HTTP request. When the threshold monitor calls onWarn, a new log provider is
 * filled with the URL, the parameters flattened into a query string and the measured duration, and
 * is then loaded with no page listener.
 */
package com.m4399.framework.providers;

import com.m4399.framework.helpers.HttpHelper;
import com.m4399.framework.net.HttpRequestThresholdMonitor;
import com.m4399.framework.providers.http.HttpThresholdWarnLogDataProvider;

import java.util.Map;

/**
 * 
 * 请求耗时超过限定时的回调监听器
 *
 */
class HttpThresholdWarnListener implements HttpRequestThresholdMonitor.OnMonitorWarningListener{
	// 请求超时记录提交
    @Override
    public void onWarn(String url, Map<String, Object> params, long durationTimes) {
        HttpThresholdWarnLogDataProvider provider = new HttpThresholdWarnLogDataProvider();
        provider.setWarnRequestUrl(url);
        // The params are flattened against an empty base URL, because the URL itself is stored
        // separately just above.
        provider.setWarnRequestParams(HttpHelper.getUrlWithQueryString(false, "", params));
        provider.setReqThresholdTimes(durationTimes);
        provider.loadData(null);
    }
}
