/*
 * Fills a DynamicApkInfo from JSON by writing its package-private fields directly, reading the
 * keys min_version and max_version into the supported version bounds.
 */
package com.m4399.forums.models.dynamic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * 对DynamicApkInfo.java进行解析
 */
public class DynamicApkInfo$$Injector<T extends DynamicApkInfo> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        // Malformed text throws from the JSONObject constructor before any field is set.
        JSONObject json = new JSONObject(jsonStr);
        parse(t, json);
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        // A null object leaves every field at its current value.
        if (json == null) {
            return;
        }
        t.path = FsonParseUtil.getString("path", json);
        t.supportedMinVersion = FsonParseUtil.getInt("min_version", json);
        t.supportedMaxVersion = FsonParseUtil.getInt("max_version", json);
        t.id = FsonParseUtil.getString("id", json);
        t.version = FsonParseUtil.getInt("version", json);
        t.url = FsonParseUtil.getString("url", json);
    }
}
