/*
 * Status codes from the server API, gathered in one place so callers compare against names instead
 * of bare numbers.
 */
package com.m4399.framework.net;

/**
 * API接口的失败状态码
 * 
 * 
 */
public class ServerAPIResponseCode {
    public static final int INVALIDJSON = -2;
    public static final int UNKNOWN = -1;
    /**
     * Equals the "code" value that JsonWrapResponseCallBack writes into its wrapper, although the
     * wrapper stores it as the string "100".
     */
    public static final int SUCCESS = 100;
    public static final int UNLOGIN = 799;
    public static final int CAPTCHA = 500601;
    public static final int VERIFICATION_SMS = 500602;
    public static final int VERIFICATION_GRAPHIC = 500603;
    public static final int VERIFICATION_FEEDBACK = 500604;
    public static final int VERIFICATION_BIND_PHONE = 500605;
    public static final int UPGRADE_REQUIRE = 795;
    public static final int SERVER_MAINTAIN = 403007;
}
