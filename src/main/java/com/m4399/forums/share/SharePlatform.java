/*
 * Maps the string codes "1", "2" and "0" to the share platforms SINA, TENCENT and OTHER.
 */
package com.m4399.forums.share;

/**
 * 分享平台
 *
 */
public enum SharePlatform {

    SINA("1"), TENCENT("2"), OTHER("0");

    private String code = "";

    private SharePlatform(String code) {
        this.code = code;
    }

    /**
     * Unknown or null codes fall back to OTHER; for example, "1" gives SINA and "9" gives OTHER.
     */
    public static SharePlatform fromCode(String code) {
        for (SharePlatform type : values()) {
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return OTHER;
    }

    public String getCode() {
        return code;
    }

}
