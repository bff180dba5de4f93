/*
 * Joins several groups in one logged-in request by sending their tag ids as one comma-separated
 * tagids value. The groups are kept for the caller. The result counts as non-empty once a userInfo
 * object has been parsed from the reply.
 */
package com.m4399.forums.base.request.group;

import android.content.Context;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.group.GroupLoginUserInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 批量添加圈子的网络请求
 */

public class MultiJoinGroupRequest extends LoggedInRequest {

    private String tagIds;
    private GroupLoginUserInfo user;
    private ArrayList<GroupSimpleDataModel> groups;

    public MultiJoinGroupRequest(Context context) {
        super(context);
    }

    public ArrayList<GroupSimpleDataModel> getGroups() {
        return groups;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        params.put("tagids", tagIds);
    }

    @Override
    public void clear() {
        user = null;
    }

    @Override
    public boolean isEmpty() {
        return user == null;
    }

    @Override
    public void handleData(JSONObject httpData) {
        JSONObject object = ForumsJsonUtilPK.getJSONObject("userInfo", httpData);
        if (object != null) {
            user = Fson.convert2Model(object, GroupLoginUserInfo.class);
        }
    }

    public void setGroups(ArrayList<GroupSimpleDataModel> models) {
        this.groups = models;

        // Example: tag ids 3, 8 and 15 build "3,8,15,", and the trailing comma is then cut to give
        // "3,8,15".
        StringBuffer buffer = new StringBuffer();
        for (GroupSimpleDataModel model : models) {
            buffer.append(model.getTagId()).append(",");
        }
        // With an empty list the buffer stays empty, and tagIds keeps its previous value, which is
        // null if it was never set.
        if (buffer.length() != 0) {
            tagIds = buffer.substring(0, buffer.length() - 1);
        }
    }

    @Override
    public String getPath() {
        return "/fapi/user-MultiJoinMtag";
    }
}
