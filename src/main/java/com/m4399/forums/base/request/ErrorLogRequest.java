/*
 * Sends one error message to the log endpoint as the error parameter, together with ApiRequest's
 * common parameters. The reply is ignored, and isEmpty always answers false.
 */
package com.m4399.forums.base.request;

import java.util.Map;

import org.json.JSONObject;

import com.m4399.forumslib.http.HttpMethod;

public class ErrorLogRequest extends ApiRequest {

    private String errorMessage;

    public ErrorLogRequest(String message) {
        errorMessage = message;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("error", errorMessage);
    }

    @Override
    public String getPath() {
        return "/fapi/log-temp";
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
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
}
