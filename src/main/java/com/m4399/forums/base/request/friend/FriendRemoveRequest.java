/*
 * Removes friends through a logged-in request built from a Context, posting the fuids string set
 * with setFuids. getFuids returns the same value for reading back later. The response body is not
 * read, and buildUrl returns the m4399_im_delete_friend_tips string resource id.
 */
package com.m4399.forums.base.request.friend;

import android.content.Context;

import com.m4399.forums.R;
import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 删除好友
 */

public class FriendRemoveRequest extends LoggedInRequest {
    public FriendRemoveRequest(Context context) {
        super(context);
    }

    public String getFuids() {
        return fuids;
    }

    private String fuids;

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
        return R.string.m4399_im_delete_friend_tips;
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
        return "/fapi/friend-remove";
    }
}
