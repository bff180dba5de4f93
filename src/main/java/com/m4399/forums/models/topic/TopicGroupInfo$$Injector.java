/*
 * Fills a TopicGroupInfo from one JSON object, mapping tagid, tagname, icon, kind_id and kind_name
 * onto their fields. The string overload parses the text and delegates, and a null object leaves
 * the model as it was.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class TopicGroupInfo$$Injector<T extends TopicGroupInfo> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.tagId = FsonParseUtil.getInt("tagid", json);
        t.tagName = FsonParseUtil.getString("tagname", json);
        t.iconUrl = FsonParseUtil.getString("icon", json);
        t.kindId = FsonParseUtil.getInt("kind_id", json);
        t.kindName = FsonParseUtil.getString("kind_name", json);
    }
}
