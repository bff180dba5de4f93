/*
 * Fills a collected-thread model from JSON with renamed keys: "subject" becomes title, "tagname"
 * groupName, "num_reply" replyNum, "lastpost" lastPost, "new" hasNew, "is_del" delete and
 * "is_private" privatize.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class MyCollectionDataModel$$Injector<T extends MyCollectionDataModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        // fid, tid and tagid are read as strings here, unlike the int ids in the other models.
        t.fid = FsonParseUtil.getString("fid", json);
        t.tid = FsonParseUtil.getString("tid", json);
        t.tagId = FsonParseUtil.getString("tagid", json);
        t.title = FsonParseUtil.getString("subject", json);
        t.groupName = FsonParseUtil.getString("tagname", json);
        t.replyNum = FsonParseUtil.getInt("num_reply", json);
        t.lastPost = FsonParseUtil.getString("lastpost", json);
        // hasNew is read as an int, while is_del and is_private are read as booleans.
        t.hasNew = FsonParseUtil.getInt("new", json);
        t.delete = FsonParseUtil.getBoolean("is_del", json);
        t.privatize = FsonParseUtil.getBoolean("is_private", json);
    }
}
