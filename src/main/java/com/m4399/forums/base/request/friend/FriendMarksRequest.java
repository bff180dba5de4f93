/*
 * Sets a remark for a friend through a logged-in request built from a Context. It posts the fuid
 * and marks values set by the caller. Unlike the other friend requests, it does not override
 * buildUrl, and the response body is not read.
 */
package com.m4399.forums.base.request.friend;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 设置好友备注
 */

public class FriendMarksRequest extends LoggedInRequest {
    private String fuid;
    private String marks;

    public FriendMarksRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("fuid", fuid);
        map.put("marks", marks);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/friend-setMarks";
    }

}
