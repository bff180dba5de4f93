/*
 * Copies the "image" and "tagid" values of a JSON object, both as strings, into a ChannelAdInfo's
 * package-private fields. The String overload parses the text first, and a null JSONObject leaves
 * the target untouched.
 */
package com.m4399.forums.models.online;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ChannelAdInfo$$Injector<T extends ChannelAdInfo> implements Injector<T> {

    @Override
    public void parse(T t, String response) throws Exception {
        parse(t, new JSONObject(response));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) return;
        t.image = FsonParseUtil.getString("image", json);
        t.tagid = FsonParseUtil.getString("tagid", json);
    }
}
