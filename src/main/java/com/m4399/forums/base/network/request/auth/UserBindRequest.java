/*
 * Sends the binding details held in a UserInfoBindDataModel to the bind path and ignores the
 * response data. setUserInfo must be called before fillParams, which reads every value from that
 * model.
 */
package com.m4399.forums.base.network.request.auth;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.UserInfoBindDataModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户绑定请求
 */
public final class UserBindRequest extends ApiRequest {

    private UserInfoBindDataModel userInfo;

    @Override
    public void fillParams(Map<String, Object> params) {
        // Maps model getters to request keys; for example, getTokenName goes to tokenname and
        // getAccountName to accountname, in lowercase with no separators.
        params.put("id", userInfo.getId());
        params.put("expire", userInfo.getExpire());
        params.put("tokenid", userInfo.getTokenid());
        params.put("token", userInfo.getToken());
        params.put("tokenname", userInfo.getTokenName());
        params.put("accountname", userInfo.getAccountName());
    }

    public void setUserInfo(UserInfoBindDataModel userInfo) {
        this.userInfo = userInfo;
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

    @Override
    public String getPath() {
        // Unlike the /fapi paths of the other requests, this path carries a version segment.
        return "/app/android/v2.1.0/user-bind.html";
    }
}
