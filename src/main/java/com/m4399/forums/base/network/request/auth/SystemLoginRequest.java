/*
 * Reads the system login setting from /fapi/system-login without sending parameters and exposes it
 * through isSdk.
 */
package com.m4399.forums.base.network.request.auth;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

/**
 * 系统登录配置请求，sdk字段为1时返回true
 */

public class SystemLoginRequest extends ApiRequest {
    private boolean sdk;

    @Override
    public void handleData(JSONObject data) {
        // Only the integer 1 sets the flag; 0, 2 or any other value leaves it false. Each response
        // overwrites the previous value.
        sdk = ForumsJsonUtilPK.getInt("sdk", data) == 1;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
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
        return "/fapi/system-login";
    }

    public boolean isSdk() {
        return sdk;
    }
}
