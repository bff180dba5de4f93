/*
 * Sends an event to /fapi/events with the uid, type and extra text fixed at construction. The
 * response is ignored and isEmpty returns false.
 */
package com.m4399.forums.base.network.request.event;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件请求
 */

public class EventsRequest extends ApiRequest{
    /**
     * Sends the uid, type and extra given to the constructor under the keys uid, type and extra.
     */
    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("uid", uid);
        params.put("type", type);
        params.put("extra", extra2);
    }

    private String uid;
    private String type;
    private String extra2;

    /**
     * The three values can be set only here, since the class has no setters.
     */
    public EventsRequest(String uid, String type, String extra) {
        this.uid = uid;
        this.type = type;
        this.extra2 = extra;
    }

    @Override
    public void handleData(JSONObject data) {}

    @Override
    public void clear() {}

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/events";
    }
}
