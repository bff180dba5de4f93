/*
 * Fills a ShareDateInfo from JSON, copying four strings: summary, images, title and url. The
 * String overload parses the text and then delegates. A null object returns early.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ShareDateInfo$$Injector<T extends ShareDateInfo> implements Injector<T>{
    public ShareDateInfo$$Injector() {
    }

    public void parse(T target, String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        parse(target, jsonObject);
    }

    public void parse(T target, JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
        target.summary = FsonParseUtil.getString("summary",jsonObject);
        // The plural JSON key "images" fills the single image field. topicInfo is not read from
        // JSON here.
        target.image = FsonParseUtil.getString("images",jsonObject);
        target.title = FsonParseUtil.getString("title",jsonObject);
        target.url = FsonParseUtil.getString("url",jsonObject);
    }
}
