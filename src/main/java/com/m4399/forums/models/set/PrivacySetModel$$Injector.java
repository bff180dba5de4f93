/*
 * Fills a PrivacySetModel from JSON: a nested push-option object plus two integer settings. The
 * String overload parses the text first and then delegates to the JSONObject overload, which
 * returns early on null.
 */
package com.m4399.forums.models.set;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class PrivacySetModel$$Injector<T extends PrivacySetModel> implements Injector<T>{
    public PrivacySetModel$$Injector() {
    }

    public void parse(T target, String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        parse(target, jsonObject);
    }

    public void parse(T target, JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
        // optJSONObject gives null when "notification" is missing or is not an object, and Fson
        // turns whatever it gets into a PushSetModel. Class.forName may throw, which the throws
        // clause passes on.
        target.pushSetModel = (PushSetModel) Fson.convert2Model(jsonObject.optJSONObject("notification"),
                Class.forName("com.m4399.forums.models.set.PushSetModel"));
        // The JSON keys differ from the field names: "feed_thread" fills syncTopic and
        // "privacy_index" fills privacy.
        target.syncTopic = FsonParseUtil.getInt("feed_thread",jsonObject);
        target.privacy = FsonParseUtil.getInt("privacy_index",jsonObject);
    }
}
