/*
 * Sends a logged-in click on a thread, with the click id, tag and thread ids, and a captcha id and
 * code. Tag and thread ids are fixed at construction. clickId stays 0 until setClickId runs.
 * clickToken is held for the caller only and is never sent. Nothing from the response is kept.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 哔哩选取
 * json
 */
public class ThreadClickRequest extends LoggedInRequest {

    private int tid;
    private int tagId;
    private int clickId;
    private String clickToken;
    private String captchaId;
    private String captchaCode;
    public ThreadClickRequest(Context context, int tagId, int tid) {
        super(context);
        this.tagId = tagId;
        this.tid = tid;
    }

    public int getClickId() {
        return clickId;
    }

    public String getClickToken() {
        return clickToken;
    }
    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public void fillParams(Map<String, Object> params) {
        // The captcha values go out under "captcha_id" and "captcha". The server keys are not the
        // same as the field names.
        putParam(params, "click_id", clickId);
        putParam(params, "tagid", tagId);
        putParam(params, "tid", tid);
        putParam(params, "captcha_id", captchaId);
        putParam(params, "captcha", captchaCode);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getPath() {
        return "/fapi/thread-click";
    }

    @Override
    public void handleData(JSONObject response) {
    }

    public void setClickId(int clickId) {
        this.clickId = clickId;
    }

    public void setClickToken(String value) {
        this.clickToken = value;
    }
}
