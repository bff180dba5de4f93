/*
 * Carries the result of a login as an SDKResult, plus the uid, refresh token and authorization
 * code, each starting as an empty string. parseIntent fills the uid and refresh token from an
 * activity result, and parseCode takes the code query parameter from a callback URL.
 */
package cn.m4399.operate.core;

import android.content.Intent;

import cn.m4399.common.model.SDKResult;
import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.util.SystemUtil;

public class LoginResult extends SDKResult {

    private String uid = "";
    private String authCode = "";
    private String refreshToken = "";

    public LoginResult(int code, String message) {
        super(code, message);
    }

    /**
     * The message argument is a string resource ID, turned into text through ResourceUtil, which
     * OperateCenter initializes during init.
     */
    public LoginResult(int code, int message) {
        super(code, ResourceUtil.getString(message));
    }

    public boolean parseIntent(Intent data) {
        // An intent without a uid extra is rejected and leaves every field unchanged.
        if (data == null || data.getStringExtra("uid") == null) {
            return false;
        }

        // If the intent has no refresh_token extra, getStringExtra returns null and the field
        // becomes null.
        refreshToken = data.getStringExtra("refresh_token");
        uid = data.getStringExtra("uid");
        return true;
    }

    @Override
    public String getAuthCode() {
        return authCode;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String getUID() {
        return this.uid;
    }

    @Override
    public boolean isSuccessful() {
        // Result codes 0, 1 and 2 all count as success; any other code does not.
        return resultCode == 0 || resultCode == 2 || resultCode == 1;
    }

    public boolean parseCode(String callbackUrl) {
        // Replaces any earlier code with the value SystemUtil reads from the URL's query.
        authCode = SystemUtil.getQueryParam(callbackUrl, "code");

        return "".equals(authCode);
    }

    @Override
    public String toString() {
        return "LoginResult" + " [mAuthCode:" + authCode + "] , " + "[mUID:" + uid + "] , " +
                "[mRefreshToken:" + refreshToken + "] , [mCode:" + resultCode + "] , [mMessage:" + resultMsg + "]";
    }


}
