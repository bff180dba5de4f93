/*
 * Declines friend requests for the ids held in fuids, sent as one string through a logged-in
 * request built from a Context. fillParams posts only fuids, and the response body is not read.
 * fuids must be set with setFuids before sending, or null is put into the map.
 */
package com.m4399.forums.base.request.friend;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 拒绝好友请求
 */

public class FriendIgnoreRequest extends LoggedInRequest {
    private String fuids;

    public FriendIgnoreRequest(Context context) {
        super(context);
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("fuids", fuids);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    public void setFuids(String fuids) {
        this.fuids = fuids;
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
        return "/fapi/friend-ignore";
    }
}
