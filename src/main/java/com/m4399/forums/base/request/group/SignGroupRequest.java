/*
 * Signs the logged-in user into one group and copies the sign result back into the group model the
 * caller passed in. The caller's model then shows the new last sign time, days, experience and
 * next experience. setGroup must come before a reply is handled, because handleData writes into
 * that model directly.
 */
package com.m4399.forums.base.request.group;

import android.content.Context;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.group.GroupSignResultInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;

import java.util.Map;

import org.json.JSONObject;

public class SignGroupRequest extends LoggedInRequest {

    private int tagId;
    private GroupSignResultInfo result;
    private GroupSimpleDataModel group;

    public SignGroupRequest(Context context) {
        super(context);
    }

    public GroupSignResultInfo getResult() {
        return result;
    }

    public GroupSimpleDataModel getGroup() {
        return group;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "tagid", tagId);
    }

    /**
     * tagId is set apart from setGroup, and the two are not linked here, so the caller sets both.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    @Override
    public void handleData(JSONObject httpData) {
        result = Fson.convert2Model(httpData, GroupSignResultInfo.class);
        // The sign result fields are copied onto the shared group model, so any screen holding
        // that same object sees the update.
        group.setLastSignedTime(result.getLastSign());
        group.setDays(result.getDays());
        group.setExper(result.getExper());
        group.setNextExper(result.getNextExper());
    }

    public void setGroup(GroupSimpleDataModel group) {
        this.group = group;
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
        return "/fapi/user-signMtag";
    }

    @Override
    protected boolean alwaysParseResult() {
        return true;
    }
}
