/*
 * Says where a listener's data came from, with a mutable code shared by every user of a constant.
 */
package com.m4399.framework.net;

/**
 * 返回数据的类型
 */
public enum HttpResponseDataKind {

    NoData(-1),
    Cache(0),
    HttpRequest(1);

    private int code;

    HttpResponseDataKind(int code) {
        this.code = code;
    }

    public int getKindCode() {
        return code;
    }

    public void setKindCode(int code) {
        this.code = code;
    }

}
