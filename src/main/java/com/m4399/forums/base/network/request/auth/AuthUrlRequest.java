/*
 * Fetches user data from a path given at construction instead of a fixed one, and keeps the result
 * for getUser. No parameters are sent and isEmpty returns true. handleData converts the result
 * object into a UserDataModel and, when the response carries a clients string array, stores that
 * array as the model's client ids.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

public final class AuthUrlRequest extends ApiRequest {
    private UserDataModel user;

    private String url3;

    public AuthUrlRequest(String url) {
        this.url3 = url;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
    }

    @Override
    public void clear() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void handleData(JSONObject data) {
        user = Fson.convert2Model(data, UserDataModel.class);
        if (user != null) {
            // Skipped when conversion gave no model; without a clients array the ids stay as the
            // converter set them.
            String[] clients = ForumsJsonUtilPK.getStringArray("clients", data);
            if (clients != null) {
                user.setClientIds(CollectionsUtil.asList(clients));
            }
        }
    }

    public UserDataModel getUser() {
        return user;
    }

    @Override
    public String getPath() {
        return url3;
    }

}
