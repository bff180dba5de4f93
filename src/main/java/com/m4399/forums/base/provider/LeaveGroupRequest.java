/*
 * Sends a logged-in request to leave a group, identified by the tag id of the group given to
 * setGroup. The response body is ignored, and isEmpty is always false.
 */
package com.m4399.forums.base.provider;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;

import java.util.Map;

import org.json.JSONObject;

public class LeaveGroupRequest extends LoggedInRequest {
    /**
     * Kept so callers can read back through getGroup which group the request was for.
     */
    private GroupSimpleDataModel group;

    public LeaveGroupRequest(Context context) {
        super(context);
    }


    public GroupSimpleDataModel getGroup() {
        return group;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // The group must be set before parameters are filled, because its tag id is read from it
        // directly.
        putParam(map, "tagid", group.getTagId());
    }

    @Override
    public String getPath() {
        return "/fapi/user-leaveMtag";
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


    public void setGroup(GroupSimpleDataModel group) {
        this.group = group;
    }

    @Override
    public void handleData(JSONObject json) {

    }

    @Override
    public void clear() {

    }
}
