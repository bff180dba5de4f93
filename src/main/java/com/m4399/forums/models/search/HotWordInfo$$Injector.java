/*
 * Fills a HotWordInfo from JSON by copying the "locate" and "title" strings into its
 * package-private fields. The String overload parses the text first and then hands off to the
 * JSONObject overload.
 */
package com.m4399.forums.models.search;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class HotWordInfo$$Injector<T extends HotWordInfo> implements Injector<T>{
    public HotWordInfo$$Injector() {
    }

    public void parse(T target, String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        parse(target, jsonObject);
    }

    public void parse(T target, JSONObject jsonObject) throws Exception {
        // A null object returns early and leaves the target's fields untouched.
        if (jsonObject == null) {
            return;
        }
        target.locate = FsonParseUtil.getString("locate",jsonObject);
        target.title = FsonParseUtil.getString("title",jsonObject);
    }
}
