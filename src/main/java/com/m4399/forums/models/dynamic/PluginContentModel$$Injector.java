/*
 * Copies "id", "title" and "content" from a JSONObject into the model; the string overload parses
 * the text first.
 */
package com.m4399.forums.models.dynamic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * "content" is read as text; a JSON object there gives its JSON string.
 */
public class PluginContentModel$$Injector<T extends PluginContentModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.id = FsonParseUtil.getString("id", json);
        t.title = FsonParseUtil.getString("title", json);
        // The JSON key is "content" although the field it fills is jsonContent.
        t.jsonContent = FsonParseUtil.getString("content", json);
    }
}
