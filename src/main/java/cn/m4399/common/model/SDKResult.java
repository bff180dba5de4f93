/*
 * Base for an SDK operation's outcome. It holds a numeric code and a message, taking the message
 * either directly or from a string resource id, and leaves success, refresh token, auth code and
 * UID to subclasses.
 */
package cn.m4399.common.model;

import cn.m4399.common.util.ResourceUtil;

public abstract class SDKResult {

    protected int resultCode;
    protected String resultMsg;

    public SDKResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public SDKResult(int code, int msgId) {
        this.resultCode = code;
        this.resultMsg = ResourceUtil.getStringById(msgId);
    }

    public abstract boolean isSuccessful();

    public abstract String getRefreshToken();

    public abstract String getAuthCode();

    public abstract String getUID();
}
