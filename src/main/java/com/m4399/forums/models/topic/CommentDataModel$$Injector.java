/*
 * Fills a CommentDataModel from one comment JSON object. The string overload wraps the text in a
 * JSONObject first, so malformed text throws before any field changes. A null object returns at
 * once.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class CommentDataModel$$Injector<T extends CommentDataModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.cmtId = FsonParseUtil.getString("cmt_id", json);
        t.pid = FsonParseUtil.getString("pid", json);
        t.uid = FsonParseUtil.getString("uid", json);
        t.userNick = FsonParseUtil.getString("user_nick", json);
        t.content = FsonParseUtil.getString("content", json);
        // dateline is read as a long, while every id, including cmt_id and to_uid, stays a string.
        t.dateline = FsonParseUtil.getLong("dateline", json);
        t.toUid = FsonParseUtil.getString("to_uid", json);
        t.toNick = FsonParseUtil.getString("to_nick", json);
    }
}
