/*
 * Asks the server, as a logged-in user, to join one group and keeps the returned user info.
 * setGroup must be called before the request is sent, since it stores the group and derives the
 * tagid string from it. handleData reads only the userInfo object, and isEmpty reports true until
 * one has been parsed.
 */
package com.m4399.forums.base.request.group;

import android.content.Context;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.group.GroupLoginUserInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

public class JoinGroupRequest extends LoggedInRequest {

    private String tagId;
    private GroupLoginUserInfo user;
    private GroupSimpleDataModel group;

    public JoinGroupRequest(Context context) {
        super(context);
    }

    public GroupLoginUserInfo getUserInfo() {
        return user;
    }

    public GroupSimpleDataModel getGroup() {
        return group;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("tagid", tagId);
    }

    @Override
    public void clear() {
        user = null;
    }

    @Override
    public boolean isEmpty() {
        // A reply without userInfo leaves user null, so the result stays empty.
        return user == null;
    }

    @Override
    public void handleData(JSONObject httpData) {
        JSONObject object = ForumsJsonUtilPK.getJSONObject("userInfo", httpData);
        if (object != null) {
            user = Fson.convert2Model(object, GroupLoginUserInfo.class);
        }
    }

    /**
     * Example: a group with tag id 42 yields the tagid string "42".
     */
    public void setGroup(GroupSimpleDataModel model) {
        this.group = model;
        this.tagId = Integer.toString(model.getTagId());
    }

    @Override
    public String getPath() {
        return "/fapi/user-joinMtag";
    }
}
