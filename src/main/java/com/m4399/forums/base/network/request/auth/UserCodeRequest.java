/*
 * Sends the code set through setCode to /fapi/user-code; UserDataRequest converts the response
 * into the user model.
 */
package com.m4399.forums.base.network.request.auth;

import java.util.Map;

/**
 * 用户授权码请求
 */
public class UserCodeRequest extends UserDataRequest {

    private String code;

    @Override
    public void fillParams(Map<String, Object> map) {
        putParam(map, "code", code);
    }

    public String setCode(String code) {
        // Returns the value it was given, so the call can be used inline.
        this.code = code;
        return code;
    }

    @Override
    public String getPath() {
        return "/fapi/user-code";
    }
}
