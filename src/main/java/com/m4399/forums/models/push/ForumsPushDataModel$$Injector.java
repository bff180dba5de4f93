/*
 * Fills a ForumsPushDataModel from a push JSON object by assigning each package-private field
 * directly. The string overload parses the text and delegates, and a null object leaves the model
 * untouched.
 */
package com.m4399.forums.models.push;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ForumsPushDataModel$$Injector<T extends ForumsPushDataModel> implements Injector<T> {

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
        t.title = FsonParseUtil.getString("title", json);
        t.content = FsonParseUtil.getString("content", json);
        t.img = FsonParseUtil.getString("img", json);
        t.skip = FsonParseUtil.getInt("skip", json);
        // The page link comes from the key url and the flag from the key front, which differ from
        // the field names.
        t.pageUrl = FsonParseUtil.getString("url", json);
        t.frontPush = FsonParseUtil.getBoolean("front", json);
    }
}
