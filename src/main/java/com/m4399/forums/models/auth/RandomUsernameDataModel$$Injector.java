/*
 * Parses text into a JSONObject and copies its "username" field into userName. A null object
 * leaves the model unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class RandomUsernameDataModel$$Injector<T extends RandomUsernameDataModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.userName = FsonParseUtil.getString("username", json);
    }
}
