/*
 * Reports a forum thread for a logged-in user. The thread id, reason and int type come from
 * setters and are sent with a constant fromType to the thread-report path. It matches
 * DynamicReportRequest except that the item key is tid instead of id. Nothing is parsed from the
 * reply.
 */
package com.m4399.forums.base.network.request.safe;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子举报请求
 */
public class TopicReportRequest extends LoggedInRequest {
    private int type;
    private String tid;
    private String reason;

    public TopicReportRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("reason", reason);
        params.put("tid", tid);
        // Sends 0 when setType was never called.
        params.put("type", type);
        // A fixed string, sent the same for every report from this request.
        params.put("fromType", "0");
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * No reply data is kept.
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
        return "/fapi/thread-report";
    }
}
