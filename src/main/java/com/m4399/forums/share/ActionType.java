/*
 * Maps the string codes "1", "2" and "0" to the login, share and other action types.
 */
package com.m4399.forums.share;

/**
 * 行为类型
 *
 */
public enum ActionType {
    LOGIN("1"),
    SHARE("2"),
    OTHER("0");

    private String code = "";

    private ActionType(String code) {
        this.code = code;
    }

    /**
     * Unknown or null codes fall back to OTHER; for example, "2" gives SHARE and "7" gives OTHER.
     */
    public static ActionType fromCode(String code) {
        for (ActionType type : values()) {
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
