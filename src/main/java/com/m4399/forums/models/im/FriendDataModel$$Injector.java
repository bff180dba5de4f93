/*
 * Fills a FriendDataModel, or any subclass, from JSON by copying each known key into its
 * package-private field through FsonParseUtil. The string overload parses the text and delegates
 * to the JSONObject overload. Some keys are renamed on the way: "nick" fills nickName, "black"
 * fills isBlack, and "username" fills userName.
 */
package com.m4399.forums.models.im;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class FriendDataModel$$Injector<T extends FriendDataModel> implements Injector<T> {
    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, String jsonStr) throws Exception {
        // Unparseable text throws here, before any field of the target changes.
        JSONObject jsonObject = new JSONObject(jsonStr);
        parse(target, jsonObject);
    }

    /**
     * 反序列化信息
     */
    @Override
    public void parse(T target, JSONObject jsonObject) throws Exception {
        // A null object returns at once and leaves the target unchanged.
        if (jsonObject == null) {
            return;
        }
        target.note = FsonParseUtil.getString("note", jsonObject);
        target.uid = FsonParseUtil.getString("uid", jsonObject);
        target.gid = FsonParseUtil.getInt("gid", jsonObject);
        target.isBlack = FsonParseUtil.getBoolean("black", jsonObject);
        target.nickName = FsonParseUtil.getString("nick", jsonObject);
        target.num = FsonParseUtil.getInt("num", jsonObject);
        target.sign = FsonParseUtil.getString("sign", jsonObject);
        target.avatar = FsonParseUtil.getString("avatar", jsonObject);
        target.time = FsonParseUtil.getLong("time", jsonObject);
        target.userName = FsonParseUtil.getString("username", jsonObject);
        target.mark = FsonParseUtil.getString("mark", jsonObject);
    }
}
