/*
 * Fills a ThemeDataModel from one JSON object. tid is read as an int here, unlike the string ids
 * in several other models, and time is read as a long. The string overload parses the text and
 * delegates, and a null object leaves the model unchanged.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ThemeDataModel$$Injector<T extends ThemeDataModel> implements Injector<T> {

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
        t.title = FsonParseUtil.getString("title", json);
        t.img = FsonParseUtil.getString("img", json);
        t.numReply = FsonParseUtil.getInt("num_reply", json);
        t.time = FsonParseUtil.getLong("time", json);
        t.floor = FsonParseUtil.getInt("floor", json);
        t.skip = FsonParseUtil.getInt("skip", json);
    }
}
