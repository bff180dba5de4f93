/*
 * Builds an upload request that sends feedback text and a QQ contact to the opinion path. Callers
 * set content and qq before the request is sent, and the reply body is not read.
 */
package com.m4399.forums.base.request.feedback;

import com.m4399.forums.base.request.UploadRequest;

import java.util.Map;

import org.json.JSONObject;

public class OpinionRequest extends UploadRequest {

    private String content;
    private String qq;

    @Override
    public void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        params.put("stype", 1);
        params.put("qq", qq);
        params.put("content", content);
        // The phone field is sent on every call as an empty string, next to the fixed stype of 1.
        params.put("phone","");

    }

    public void setContent(String text) {
        this.content = text;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    @Override
    public void handleData(JSONObject httpData) {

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
        return "/fapi/operate-Opinion";
    }
}
