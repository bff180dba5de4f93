/*
 * Sends a recommendation for a thread, identified by a tid string set through setTid. Unlike the
 * other requests, fillParams writes tid, content and admin directly with params.put, so whatever
 * putParam does is skipped. The response body is ignored.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐哔哩
 * json
 */
public class ThreadRecommendRequest extends ApiRequest {


    private String tid;
    private String content;
    private String admin;
    @Override
    public String getPath() {
        return "/fapi/thread-recommend";
    }

    @Override
    public void handleData(JSONObject response) {

    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("tid",tid);
        params.put("content",content);
        params.put("admin",admin);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int buildUrl() {
        return R.string.common_loading;
    }

    public void setTid(String value) {
        tid = value;
    }
    @Override
    public void clear() {

    }
}
