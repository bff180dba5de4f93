/*
 * Copies "tid" and "tagid" as ints and "tagname" as a string into a FeedTagModel. The string
 * overload parses first, and a null object leaves the model unchanged.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FeedTagModel$$Injector<T extends FeedTagModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.tid = FsonParseUtil.getInt("tid", json);
        t.tagId = FsonParseUtil.getInt("tagid", json);
        t.tagName = FsonParseUtil.getString("tagname", json);
    }
}
