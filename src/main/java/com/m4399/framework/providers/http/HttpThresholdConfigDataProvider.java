/*
 * Fetches a common config from a fixed relative path with method code 2 and API type 1. It keeps
 * only the reqThreshold object, serialized back to a JSON string.
 */
package com.m4399.framework.providers.http;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class HttpThresholdConfigDataProvider extends NetworkDataProvider {

    private String reqThresholdConfig;

    @Override
    protected void clearAllData() {
        reqThresholdConfig = null;
    }

    @Override
    protected void buildRequestParams(String urlString, ArrayMap params) {

    }

    @Override
    protected int getApiType() {
        return 1;
    }

    public String getReqThresholdConfig() {
        return reqThresholdConfig;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(reqThresholdConfig);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v3.0/config-common.html", 2, listener);
    }

    @Override
    protected void parseResponseData(JSONObject json) {
        // When the reqThreshold lookup yields null, the previous string stays; the value is
        // emptied only by clearAllData.
        json = JSONUtils.getJSONObject("reqThreshold", json);
        if (json != null) {
            reqThresholdConfig = json.toString();
        }
    }
}
