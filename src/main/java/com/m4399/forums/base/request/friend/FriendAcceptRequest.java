/*
 * Accepts a friend request from the user set with setFuid. It sends fuid together with the fixed
 * type "one" through a logged-in request built from a Context. The response body is not read, and
 * buildUrl returns the m4399_group_msg_friend_request_agree_tips string resource id.
 */
package com.m4399.forums.base.request.friend;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 同意好友请求
 */

public class FriendAcceptRequest extends LoggedInRequest {
    private String fuid;
    private String type = "one";

    public FriendAcceptRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("type", type);
        map.put("fuid", fuid);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    @Override
    public int buildUrl() {
        return R.string.m4399_group_msg_friend_request_agree_tips;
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
        return "/fapi/friend-accept";
    }
}
