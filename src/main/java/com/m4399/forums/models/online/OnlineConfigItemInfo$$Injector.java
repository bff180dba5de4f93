/*
 * Fills an OnlineConfigItemInfo from a JSON object, assigning each value straight into the
 * package-private fields: start and end as longs, skip and type as ints, pic and url as strings.
 * The String overload parses the text and delegates, and a null JSONObject returns without
 * changes.
 */
package com.m4399.forums.models.online;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class OnlineConfigItemInfo$$Injector<T extends OnlineConfigItemInfo> implements Injector<T> {

    @Override
    public void parse(T t, String response) throws Exception {
        parse(t, new JSONObject(response));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) return;
        t.start = FsonParseUtil.getLong("start", json);
        t.end = FsonParseUtil.getLong("end", json);
        t.skip = FsonParseUtil.getInt("skip", json);
        t.pic = FsonParseUtil.getString("pic", json);
        t.type = FsonParseUtil.getInt("type", json);
        t.url = FsonParseUtil.getString("url", json);
    }
}
