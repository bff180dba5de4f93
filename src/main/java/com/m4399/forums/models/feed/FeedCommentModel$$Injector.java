/*
 * Fills a FeedCommentModel, or any subclass, from a JSON comment object by assigning each field
 * straight from FsonParseUtil under its lowercase key. The string overload parses the text into a
 * JSONObject first and then hands it to the object overload.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FeedCommentModel$$Injector<T extends FeedCommentModel> implements Injector<T> {

    @Override
    public void parse(T target, String jsonString) throws Exception {
        // Malformed text makes the JSONObject constructor throw, and that exception passes to the
        // caller.
        parse(target, new JSONObject(jsonString));
    }

    @Override
    public void parse(T target, JSONObject json) throws Exception {
        // A null object leaves the target exactly as it was instead of failing.
        if (json == null) {
            return;
        }
        target.nick = FsonParseUtil.getString("nick", json);
        target.uid = FsonParseUtil.getString("uid", json);
        target.toUid = FsonParseUtil.getString("touid", json);
        target.dateLine = FsonParseUtil.getLong("dateline", json);
        target.toPid = FsonParseUtil.getInt("topid", json);
        target.pid = FsonParseUtil.getInt("pid", json);
        target.id = FsonParseUtil.getInt("id", json);
        target.toNick = FsonParseUtil.getString("tonick", json);
        target.content = FsonParseUtil.getString("content", json);
    }
}
