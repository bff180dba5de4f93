/*
 * Fills a FeedCommonUserModel, or any subclass, from a JSON user object by mapping its snake_case
 * keys onto fields through FsonParseUtil. The string overload parses the text into a JSONObject
 * first and then delegates to the object overload.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FeedCommonUserModel$$Injector<T extends FeedCommonUserModel> implements Injector<T> {

    @Override
    public void parse(T target, String jsonString) throws Exception {
        parse(target, new JSONObject(jsonString));
    }

    @Override
    public void parse(T target, JSONObject json) throws Exception {
        // A null object leaves the target unchanged.
        if (json == null) {
            return;
        }
        target.summary = FsonParseUtil.getString("summary", json);
        target.joinTime = FsonParseUtil.getString("join_time", json);
        target.followStatus = FsonParseUtil.getInt("follow_status", json);
        target.level = FsonParseUtil.getString("level", json);
        target.sign = FsonParseUtil.getString("sign", json);
        target.verified = FsonParseUtil.getBoolean("verified", json);
        target.avatar = FsonParseUtil.getString("avatar", json);
        target.nick = FsonParseUtil.getString("nick", json);
        target.uid = FsonParseUtil.getString("uid", json);
        target.visitTime = FsonParseUtil.getInt("visit_time", json);
        // The follower count arrives under "num_been_followed" and is kept as a string, not a
        // number.
        target.funsNum = FsonParseUtil.getString("num_been_followed", json);
        target.lastActivityTime = FsonParseUtil.getString("last_activity_time", json);
        // The bare "time" key fills likeTime; visitTime has its own "visit_time" key.
        target.likeTime = FsonParseUtil.getInt("time", json);
        target.mark = FsonParseUtil.getString("mark", json);
    }
}
