/*
 * Registers a device id and channel id, fixed at construction, with /fapi/System-BindDeviceIgtSn
 * under the keys did and cid; nothing from the response is kept.
 */
package com.m4399.forums.base.network.request.system;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class RegisterDeviceRequest extends ApiRequest {
    private String deviceId;
    private String channelId;

    public RegisterDeviceRequest(String deviceId, String channelId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("did", deviceId);
        params.put("cid", channelId);
    }

    @Override
    public void handleData(JSONObject results) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false, since the request keeps no data that could be empty.
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/System-BindDeviceIgtSn";
    }
}
