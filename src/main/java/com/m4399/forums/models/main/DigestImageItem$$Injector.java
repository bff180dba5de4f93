/*
 * Copies "img", "desc", "skip" and "url" into the carousel item. "img" lands in imageUrl and
 * "skip" is read as an int.
 */
package com.m4399.forums.models.main;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class DigestImageItem$$Injector<T extends DigestImageItem> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.imageUrl = FsonParseUtil.getString("img", json);
        t.desc = FsonParseUtil.getString("desc", json);
        t.skip = FsonParseUtil.getInt("skip", json);
        t.url = FsonParseUtil.getString("url", json);
    }
}
