/*
 * Copies the quick-sign JSON into the model under different names: "tagid", "tagname", "icon",
 * "sign_days" and "is_sign" fill tagId, tagName, iconUrl, day and signed.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupQuickSignInfo$$Injector<T extends GroupQuickSignInfo> implements Injector<T> {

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
        // level and exper are read as ints, while next_exper and sign_days are read as strings.
        t.level = FsonParseUtil.getInt("level", json);
        t.exper = FsonParseUtil.getInt("exper", json);
        t.nextExper = FsonParseUtil.getString("next_exper", json);
        t.day = FsonParseUtil.getString("sign_days", json);
        t.signed = FsonParseUtil.getBoolean("is_sign", json);
    }
}
