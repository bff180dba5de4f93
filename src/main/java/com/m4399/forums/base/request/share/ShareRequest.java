/*
 * Reports a share to the System-share endpoint. It sends channel, param and eid from the setters
 * along with ApiRequest's common parameters, and the reply is not processed.
 */
package com.m4399.forums.base.request.share;

import java.util.Map;

import org.json.JSONObject;

import com.m4399.forums.base.request.ApiRequest;

/**
 * 分享请求
 */
public class ShareRequest extends ApiRequest {

    private String channel;
    private String param;
    private String eid;

    @Override
    public void fillParams(Map<String, Object> params) {
        // The setters need to be called before the params are built; any field left unset is put
        // in as null.
        params.put("channel", channel);
        params.put("param", param);
        params.put("eid", eid);
    }

    @Override
    public String getPath() {
        return "/fapi/System-share";
    }

    @Override
    public void handleData(JSONObject data) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
