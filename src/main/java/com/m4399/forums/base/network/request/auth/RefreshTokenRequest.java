/*
 * Sends the refresh token given through setRefreshToken to /fapi/user-refreshToken;
 * UserDataRequest turns the response into the user model.
 */
package com.m4399.forums.base.network.request.auth;

import java.util.Map;

/**
 * 刷新Token请求
 */
public class RefreshTokenRequest extends UserDataRequest {

    private String refreshToken;

    @Override
    public void fillParams(Map<String, Object> map) {
        putParam(map, "refresh_token", refreshToken);
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String getPath() {
        return "/fapi/user-refreshToken";
    }
}
