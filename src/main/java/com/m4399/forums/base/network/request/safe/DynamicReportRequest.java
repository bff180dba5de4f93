/*
 * Builds a report on a feed item for a logged-in user. Callers set the item id, a reason and an
 * int type through setters, and fillParams copies them as reason, id and type to the feed-report
 * path. No reply data is kept, so isEmpty is always false.
 */
package com.m4399.forums.base.network.request.safe;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 动态举报请求
 */
public class DynamicReportRequest extends LoggedInRequest {
    private int type;
    private String id;
    private String reason;

    public DynamicReportRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        // A reason or id that was never set goes in as null, because put runs without a check.
        params.put("reason", reason);
        params.put("id", id);
        // Sent as an int. An unset type goes out as 0.
        params.put("type", type);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * The server reply carries nothing the client keeps.
     */
    @Override
    public void handleData(JSONObject result) {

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
        return "/fapi/feed-report";
    }
}
