/*
 * Kinds of draft, each with a numeric code matched against a draft key's last digit.
 */
package com.m4399.forums.draft;

/**
 * 草稿的类型
 */
public enum DraftType {
    POST_TOPIC(0),//发布主题帖
    POST_FEED(1),//发布动态
    REPLY_TOPIC(2),//回复主题帖
    REPLY_FEED(3),//回复动态
    MEMORY(4);//内存临时区的草稿类型

    DraftType(int code) {
        this.code = code;
    }

    private int code;

    public int getCode() {
        return code;
    }
}
