/*
 * Fills a user's homepage profile model from JSON. The String overload parses the text and hands
 * the JSONObject to the second overload, which assigns all of the parsed fields in one pass.
 * Several fields take a JSON key with a different name, so searching by field name will not find
 * the key.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class PersonalHomepageUserInfoModel$$Injector<T extends PersonalHomepageUserInfoModel> implements Injector<T> {

    @Override
    public void parse(T _Model, String _Json) throws Exception {
        parse(_Model, new JSONObject(_Json));
    }

    @Override
    public void parse(T _Model, JSONObject _Json) throws Exception {
        // With a null object the model keeps its current values.
        if(_Json == null) return;
        _Model.medalHref=FsonParseUtil.getString("href_medal", _Json);
        _Model.sign=FsonParseUtil.getString("sign", _Json);
        _Model.numVisitor=FsonParseUtil.getInt("num_visitor", _Json);
        _Model.isBeenFollow=FsonParseUtil.getInt("isBeenFollow", _Json);
        _Model.privacy=FsonParseUtil.getInt("privacy", _Json);
        // The follower count comes from "num_been_followed" and is stored as numFuns.
        _Model.numFuns=FsonParseUtil.getInt("num_been_followed", _Json);
        _Model.numFollow=FsonParseUtil.getInt("num_follow", _Json);
        _Model.nick=FsonParseUtil.getString("nick", _Json);
        _Model.uid=FsonParseUtil.getString("uid", _Json);
        _Model.friendStatus=FsonParseUtil.getInt("friend_status", _Json);
        // This key contains a dot and begins with "event", which is the same key read as a string
        // array for the event field.
        _Model.floorCard=FsonParseUtil.getString("event.floorUrl", _Json);
        _Model.credit=FsonParseUtil.getInt("credit", _Json);
        _Model.event=FsonParseUtil.getStringArray("event", _Json);
        _Model.headgear=FsonParseUtil.getString("event.avatarUrl", _Json);
        _Model.verified=FsonParseUtil.getBoolean("verified", _Json);
        // numReply and numThread are read as strings, unlike the other counts, and their getters
        // return them unchanged.
        _Model.numReply=FsonParseUtil.getString("num_reply", _Json);
        _Model.avatar=FsonParseUtil.getString("avatar", _Json);
        _Model.numTag=FsonParseUtil.getInt("num_mtag", _Json);
        // userName is the fallback that getNick returns when nick is blank.
        _Model.userName=FsonParseUtil.getString("username", _Json);
        _Model.numThread=FsonParseUtil.getString("num_thread", _Json);
        _Model.numFeed=FsonParseUtil.getInt("num_feed", _Json);
        _Model.backGround=FsonParseUtil.getString("background", _Json);
        _Model.numDigest=FsonParseUtil.getInt("num_digest", _Json);
        _Model.numMedal=FsonParseUtil.getInt("num_medal", _Json);
        _Model.grade=FsonParseUtil.getInt("grade", _Json);
    }
}
