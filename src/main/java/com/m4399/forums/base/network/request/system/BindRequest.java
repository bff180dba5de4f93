/*
 * Sends a client id and a user id to /fapi/system-bind and discards the response; both values come
 * from setters that should run before the parameters are filled.
 */
package com.m4399.forums.base.network.request.system;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class BindRequest extends ApiRequest {
    private String clientId;
    private String uid;

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/system-bind";
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("clientId", clientId);
        // Both keys are put even when their setters were never called, in which case the values
        // are null.
        params.put("uid", uid);
    }

    @Override
    public void handleData(JSONObject results) {

    }


    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }
}
