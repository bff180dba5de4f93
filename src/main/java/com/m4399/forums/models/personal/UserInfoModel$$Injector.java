/*
 * Fills a UserInfoModel, or a subclass of it, from one JSON user object. It assigns the model's
 * package-private fields directly, one key per field. The string overload only wraps the text in a
 * JSONObject and then delegates to the object overload. The privacy set is built from the same
 * object rather than from a nested one. Nothing here assigns medalInfo, so that list keeps
 * whatever value it already had.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;
import com.m4399.forums.models.set.PrivacySetModel;

import org.json.JSONObject;

/**
 * Keys follow the server's user object ("nick", "num_thread", "num_mtag" ...); signInfo is not
 * read here. privacySetModel comes from the same object (notification, privacy_index, feed_thread).
 */
public class UserInfoModel$$Injector<T extends UserInfoModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        // Malformed text makes the JSONObject constructor throw before any field is written, so
        // the model stays unchanged.
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object leaves every field as it was, including the non-null signInfo created by
        // the model's constructor.
        if (json == null) {
            return;
        }
        t.uid = FsonParseUtil.getString("uid", json);
        t.nickName = FsonParseUtil.getString("nick", json);
        t.avatar = FsonParseUtil.getString("avatar", json);
        t.sign = FsonParseUtil.getString("sign", json);
        t.grade = FsonParseUtil.getInt("grade", json);
        t.credit = FsonParseUtil.getInt("credit", json);
        t.numTopic = FsonParseUtil.getInt("num_thread", json);
        t.numReply = FsonParseUtil.getInt("num_reply", json);
        t.numDigest = FsonParseUtil.getInt("num_digest", json);
        t.numMedal = FsonParseUtil.getInt("num_medal", json);
        t.numGroup = FsonParseUtil.getInt("num_mtag", json);
        t.numCollect = FsonParseUtil.getInt("num_favorite", json);
        t.numFriend = FsonParseUtil.getInt("num_friend", json);
        t.privacy = FsonParseUtil.getInt("privacy", json);
        t.syncTopic = FsonParseUtil.getInt("feed_thread", json);
        t.verified = FsonParseUtil.getBoolean("verified", json);
        t.decoTimestamp = FsonParseUtil.getLong("deco_timestamp", json);
        t.dayTask = FsonParseUtil.getBoolean("day_task", json);
        t.dayTaskUrl = FsonParseUtil.getString("day_task_url", json);
        t.medalHref = FsonParseUtil.getString("href_medal", json);
        t.privacySetModel = Fson.convert2Model(json, PrivacySetModel.class);
    }
}
