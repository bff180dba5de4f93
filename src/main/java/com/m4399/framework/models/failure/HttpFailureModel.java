/*
 * One stored failed HTTP request. parseCursor loads it from a row's _id, url, params, method and
 * api_type columns, and clear resets it.
 */
package com.m4399.framework.models.failure;

import android.database.Cursor;

import com.m4399.framework.models.BaseModel;

/**
 * 请求失败的数据模型
 */
public class HttpFailureModel extends BaseModel {

    /**
     * There is no setter for id, so only parseCursor assigns it.
     */
    private int id;
    private int method;// http请求方式
    private int apiType;
    private String url;
    private String params;

    @Override
    public void clear() {
        id = 0;
        url = null;
        params = null;
        method = 0;
        apiType = 0;
    }

    public int getApiType() {
        return apiType;
    }

    public int getId() {
        return id;
    }

    public int getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness rests on id alone, so a model filled through the setters but never read from a
        // row still reports empty.
        return id == 0;
    }

    @Override
    public void parseCursor(Cursor cursor) {
        // getColumnIndexOrThrow makes a missing column throw IllegalArgumentException instead of
        // reading a default.
        id = getInt(cursor, "_id");
        url = getString(cursor, "url");
        params = getString(cursor, "params");
        method = getInt(cursor, "method");
        apiType = getInt(cursor, "api_type");
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
