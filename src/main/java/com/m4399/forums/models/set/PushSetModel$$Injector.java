/*
 * Copies eight integer push flags from a JSON object into a PushSetModel, one key per field. The
 * String overload parses the text first and then delegates. A null object returns early and leaves
 * the target unchanged.
 */
package com.m4399.forums.models.set;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class PushSetModel$$Injector<T extends PushSetModel> implements Injector<T>{
    public PushSetModel$$Injector() {
    }

    public void parse(T target, String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        parse(target, jsonObject);
    }

    public void parse(T target, JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
        target.all = FsonParseUtil.getInt("all",jsonObject);
        target.feed = FsonParseUtil.getInt("feed",jsonObject);
        target.forums = FsonParseUtil.getInt("forums",jsonObject);
        target.at = FsonParseUtil.getInt("at",jsonObject);
        // The JSON key for like is "good", and PrivacySetModel uses the same key when it saves and
        // checks stored data.
        target.like = FsonParseUtil.getInt("good",jsonObject);
        target.friend = FsonParseUtil.getInt("friend",jsonObject);
        target.follow = FsonParseUtil.getInt("follow",jsonObject);
        target.pm = FsonParseUtil.getInt("pm",jsonObject);
    }
}
