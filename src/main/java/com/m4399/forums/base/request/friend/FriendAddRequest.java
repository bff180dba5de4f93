/*
 * Sends a friend request to the user whose id is passed to the constructor, through a logged-in
 * request built from a Context. fillParams posts only fuid, and the response body is not read.
 * buildUrl returns the personal_homepage_add_friend_loading_tips string resource id.
 */
package com.m4399.forums.base.request.friend;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 添加好友
 */

public class FriendAddRequest extends LoggedInRequest {
    private String fuid;

    public FriendAddRequest(Context context, String fuid) {
        super(context);
        this.fuid = fuid;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("fuid", fuid);
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public int buildUrl() {
        return R.string.personal_homepage_add_friend_loading_tips;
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
        return "/fapi/friend-add";
    }

}
