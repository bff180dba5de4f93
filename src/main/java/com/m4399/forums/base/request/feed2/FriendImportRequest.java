/*
 * Sends a POST to the friend-import endpoint with the list supplied through setImportList. isEmpty
 * reports true when that list is null or has no items. fillParams, handleData and clear add
 * nothing, so the response body is not read.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forumslib.http.HttpMethod;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 导入好友
 */

public class FriendImportRequest extends ApiRequest {

    private List importList;

    public void setImportList(List importList) {
        this.importList = importList;
    }

    @Override
    public boolean isEmpty() {
        return this.importList == null || this.importList.isEmpty();
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void fillParams(Map<String, Object> map) {

    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public String getPath() {
        return "/fapi/friend-importToFollow";
    }
}
