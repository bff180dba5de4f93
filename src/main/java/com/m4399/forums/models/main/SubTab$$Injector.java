/*
 * Reads "id" as an int and "name" as a string into a SubTab. Text input is parsed into a
 * JSONObject first, and a null object is ignored.
 */
package com.m4399.forums.models.main;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class SubTab$$Injector<T extends SubTab> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.id = FsonParseUtil.getInt("id", json);
        t.name = FsonParseUtil.getString("name", json);
    }
}
