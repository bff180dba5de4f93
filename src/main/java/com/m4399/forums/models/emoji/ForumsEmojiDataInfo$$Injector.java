/*
 * Fills a ForumsEmojiDataInfo's package-private fields from one JSON emoji object, given either as
 * text or as a parsed object.
 */
package com.m4399.forums.models.emoji;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * 对ForumsEmojiDataInfo.java进行解析
 */

public class ForumsEmojiDataInfo$$Injector<T extends ForumsEmojiDataInfo> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        // Malformed text throws from the JSONObject constructor before any field is set.
        JSONObject json = new JSONObject(jsonStr);

        parse(t, json);
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object leaves the target unchanged.
        if (json == null) {
            return;
        }
        t.unifield = FsonParseUtil.getString("unified", json);
        t.name = FsonParseUtil.getString("name", json);
        t.id = FsonParseUtil.getString("id", json);
    }
}
