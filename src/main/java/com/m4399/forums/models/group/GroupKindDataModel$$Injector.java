/*
 * Reads "kind_id" as an int and "kind_name" as a string into the model; the digest flag is never
 * touched here.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupKindDataModel$$Injector<T extends GroupKindDataModel> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object returns early and keeps any values already set.
        if (json == null) {
            return;
        }
        t.kindId = FsonParseUtil.getInt("kind_id", json);
        t.kindName = FsonParseUtil.getString("kind_name", json);
    }
}
