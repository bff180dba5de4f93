/*
 * Fills a UserSignInfo from a sign-in JSON object by assigning its fields directly, and a null
 * object leaves the model unchanged. The string overload parses the text and delegates. The link
 * is read from the key href.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class UserSignInfo$$Injector<T extends UserSignInfo> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.credit = FsonParseUtil.getInt("credit", json);
        t.days = FsonParseUtil.getInt("days", json);
        t.lastSign = FsonParseUtil.getLong("lastSign", json);
        t.signHref = FsonParseUtil.getString("href", json);
    }
}
