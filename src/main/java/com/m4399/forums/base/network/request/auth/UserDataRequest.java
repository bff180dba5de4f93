/*
 * Base for requests whose response is a user. handleData replaces the UserDataModel with one
 * converted from the result, and clear and isEmpty delegate to the current model. The subclasses
 * shown add only a path and parameters.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.UserDataModel;

import org.json.JSONObject;

/**
 * 用户数据相关请求
 */
public abstract class UserDataRequest extends ApiRequest {
    private UserDataModel user = new UserDataModel();

    public UserDataModel getUser() {
        return user;
    }

    @Override
    public void handleData(JSONObject data) {
        user = Fson.convert2Model(data, UserDataModel.class);
    }

    @Override
    public void clear() {
        user.clear();
    }

    @Override
    public boolean isEmpty() {
        return user.isEmpty();
    }
}
