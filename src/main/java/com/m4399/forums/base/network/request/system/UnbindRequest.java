/*
 * Sends the same clientId and uid keys as BindRequest to /fapi/system-unbind and ignores the
 * response. Both setters should be called before the parameters are filled.
 */
package com.m4399.forums.base.network.request.system;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class UnbindRequest extends ApiRequest {
    private String clientId;
    private String uid;


    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("clientId", clientId);
        // If a setter was not called, its value is null, but the key is still put into the map.
        params.put("uid", uid);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/system-unbind";
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }
}
