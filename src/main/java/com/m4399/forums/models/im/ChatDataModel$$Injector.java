/*
 * Fills a ChatDataModel, or any subclass, from JSON by copying each known key into the matching
 * package-private field through FsonParseUtil. The string overload parses the text into a
 * JSONObject and hands it to the object overload, which does all the field copying. Several keys
 * differ from the field names: "black" fills isBlack, "time" fills the display string timeStr, and
 * "timeint_dateline" fills the numeric time.
 */
package com.m4399.forums.models.im;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ChatDataModel$$Injector<T extends ChatDataModel> implements Injector<T> {
    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, String jsonStr) throws Exception {
        // Malformed text makes this constructor throw before the target is touched, so a failed
        // parse leaves every field as it was.
        JSONObject jsonObject = new JSONObject(jsonStr);
        parse(target, jsonObject);
    }

    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, JSONObject jsonObject) throws Exception {
        // A null object returns early and leaves the target unchanged.
        if (jsonObject == null) {
            return;
        }
        target.nick = FsonParseUtil.getString("nick", jsonObject);
        target.toUid = FsonParseUtil.getString("to_uid", jsonObject);
        target.fromUid = FsonParseUtil.getString("from_uid", jsonObject);
        target.src = FsonParseUtil.getString("src", jsonObject);
        target.isBlack = FsonParseUtil.getBoolean("black", jsonObject);
        target.msgId = FsonParseUtil.getInt("msg_id", jsonObject);
        // The key "time" holds the display text; the numeric timestamp comes from
        // "timeint_dateline" on the next line.
        target.timeStr = FsonParseUtil.getString("time", jsonObject);
        target.time = FsonParseUtil.getLong("timeint_dateline", jsonObject);
        target.avatar = FsonParseUtil.getString("avatar", jsonObject);
        target.message = FsonParseUtil.getString("message", jsonObject);
        target.tid = FsonParseUtil.getInt("tid", jsonObject);
        target.sid = FsonParseUtil.getInt("sid", jsonObject);
    }
}
