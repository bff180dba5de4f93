/*
 * Fills the unread-count model from a JSONObject, reading the six counts as ints and "time" as a
 * long.
 */
package com.m4399.forums.models.msg;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * The counts use the notice type names as keys ("at", "mtag", "follow", "feed", "good", "friend").
 */
public class ForumsMsgNumModel$$Injector<T extends ForumsMsgNumModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        // Each key fills a differently named field, for example "mtag" goes to groupMessageCount,
        // "good" to likeMessageCount and "follow" to fansMessageCount.
        t.atMeMessageCount = FsonParseUtil.getInt("at", json);
        t.groupMessageCount = FsonParseUtil.getInt("mtag", json);
        t.fansMessageCount = FsonParseUtil.getInt("follow", json);
        t.feedMessageCount = FsonParseUtil.getInt("feed", json);
        t.likeMessageCount = FsonParseUtil.getInt("good", json);
        t.friendReqCount = FsonParseUtil.getInt("friend", json);
        t.time = FsonParseUtil.getLong("time", json);
    }
}
