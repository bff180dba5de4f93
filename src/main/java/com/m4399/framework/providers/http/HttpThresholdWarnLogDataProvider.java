/*
 * Sends a report to the URL stored under the HTTP_THRESHOLD_WARN_URL config key, with method code
 * 1 and API type 5. The three setters must be called before loadData, because their fields are
 * read only when the request parameters are built; the response is ignored.
 */
package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import org.json.JSONObject;

public class HttpThresholdWarnLogDataProvider extends NetworkDataProvider {

    private String warnRequestUrl;
    private String warnRequestParams;
    private long reqThresholdTimes;

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String urlString, ArrayMap params) {
        // Fields never set stay null, or 0 for times, and are put into the map unchanged.
        params.put("url", warnRequestUrl);
        params.put("params", warnRequestParams);
        params.put("times", reqThresholdTimes);
    }

    @Override
    protected int getApiType() {
        return 5;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData((String) Config.getValue(SysConfigKey.HTTP_THRESHOLD_WARN_URL), 1, listener);
    }

    @Override
    protected void parseResponseData(JSONObject json) {
    }

    public void setReqThresholdTimes(long reqThresholdTimes) {
        this.reqThresholdTimes = reqThresholdTimes;
    }

    public void setWarnRequestParams(String warnRequestParams) {
        this.warnRequestParams = warnRequestParams;
    }

    public void setWarnRequestUrl(String warnRequestUrl) {
        this.warnRequestUrl = warnRequestUrl;
    }
}
