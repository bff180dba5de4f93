/*
 * Fills a ForumsEmojiGroupDataModel from a group's JSON object: the emoji array, the stype flag
 * bits, icon, id, name and prefix.
 */
package com.m4399.forums.models.emoji;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * 对ForumsEmojiGroupDataModel.java进行解析
 */
public class ForumsEmojiGroupDataModel$$Injector<T extends ForumsEmojiGroupDataModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        JSONObject json = new JSONObject(jsonStr);

        parse(t, json);
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object leaves the group unchanged, so on a new group mEmojis stays null.
        if (json == null) {
            return;
        }
        // The emoji list comes from the "smilies" array; prefix URLs are not set here but later in
        // getEmojis.
        t.mEmojis = FsonParseUtil.parseArray(json, "smilies", ForumsEmojiDataInfo.class);
        // stype is kept as an int of flag bits that isShow, isMatcher and isChar test.
        t.stype = FsonParseUtil.getInt("stype", json);
        t.icon = FsonParseUtil.getString("icon", json);
        t.mId = FsonParseUtil.getString("id", json);
        t.mName = FsonParseUtil.getString("name", json);
        t.mPrefix = FsonParseUtil.getString("prefix", json);
    }
}
