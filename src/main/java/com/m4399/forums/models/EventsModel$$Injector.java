/*
 * Fills an EventsModel from JSON. The string overload parses the text into a JSONObject, and
 * malformed text throws from that constructor. The object overload copies "type" and "content".
 */
package com.m4399.forums.models;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * "content" is read as text; a JSON object there gives its JSON string.
 */
public class EventsModel$$Injector<T extends EventsModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object leaves the model untouched instead of throwing.
        if (json == null) {
            return;
        }
        t.type = FsonParseUtil.getString("type", json);
        t.content = FsonParseUtil.getString("content", json);
    }
}
