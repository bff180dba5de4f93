/*
 * Sends an old and a new udid to the server through the NetworkDataProvider request flow, and
 * ignores the response body. buildRequestParams reads the two fields as they stand, so both
 * setters need to run before the request is built.
 */
package com.m4399.framework.providers.udid;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;

import org.json.JSONObject;

public class PostNewUdidProvider extends NetworkDataProvider {
    private String newUdid;
    private String oldUdid;

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap requestParams) {
        requestParams.put("newUdid", newUdid);
        requestParams.put("oldUdid", oldUdid);
    }

    public void setNewUdid(String newUdid) {
        this.newUdid = newUdid;
    }

    public void setOldUdid(String oldUdid) {
        this.oldUdid = oldUdid;
    }

    @Override
    protected void parseResponseData(JSONObject json) {
    }

    @Override
    protected void clearAllData() {
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, since parseResponseData keeps nothing that could be missing.
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v3.0/software-newUdid.html", 2, listener);
    }
}
