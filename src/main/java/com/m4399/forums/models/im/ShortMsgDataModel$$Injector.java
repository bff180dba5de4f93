/*
 * Fills a ShortMsgDataModel, or any subclass, from JSON by copying each known key into its
 * package-private field through FsonParseUtil. The string overload parses the text and delegates
 * to the JSONObject overload. Several keys are renamed: "timeint_lastpost" fills lastTimeLong,
 * "time" fills the display string lastTimeStr, "nick" fills nickName, "num_new" fills numNew, and
 * "black" fills isBlack. The friend view is not read from JSON.
 */
package com.m4399.forums.models.im;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ShortMsgDataModel$$Injector<T extends ShortMsgDataModel> implements Injector<T> {
    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, String jsonStr) throws Exception {
        // Invalid JSON throws here, before the target is touched.
        JSONObject jsonObject = new JSONObject(jsonStr);
        parse(target, jsonObject);
    }

    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, JSONObject jsonObject) throws Exception {
        // A null object returns early and leaves every field as it was.
        if (jsonObject == null) {
            return;
        }
        target.lastTimeLong = FsonParseUtil.getLong("timeint_lastpost", jsonObject);
        target.numNew = FsonParseUtil.getInt("num_new", jsonObject);
        target.toUid = FsonParseUtil.getString("to_uid", jsonObject);
        target.lastReplyUid = FsonParseUtil.getString("last_reply_uid", jsonObject);
        target.nickName = FsonParseUtil.getString("nick", jsonObject);
        target.lastMessage = FsonParseUtil.getString("last_message", jsonObject);
        target.verified = FsonParseUtil.getBoolean("verified", jsonObject);
        target.avatar = FsonParseUtil.getString("avatar", jsonObject);
        target.tid = FsonParseUtil.getInt("tid", jsonObject);
        target.lastTimeStr = FsonParseUtil.getString("time", jsonObject);
        target.fromUid = FsonParseUtil.getString("from_uid", jsonObject);
        target.isBlack = FsonParseUtil.getBoolean("black", jsonObject);
        target.gtid = FsonParseUtil.getInt("gtid", jsonObject);
        target.mark = FsonParseUtil.getString("mark", jsonObject);
    }
}
