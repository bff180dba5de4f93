/*
 * Holds a JSONObject and stores it as its JSON text in one length-prefixed string, which load
 * parses again through JSONUtils.
 */
package com.m4399.framework.storage;

import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * JSON对象存储类
 */
public class JSONObjectStorage implements IStorage {

    private JSONObject json;


    public JSONObject getJson() {
        return json;
    }

    @Override
    public void load(ByteReader reader) {
        String value = reader.readString();
        this.json = JSONUtils.parseJSONObjectFromString(value);
    }

    @Override
    public void save(ByteWriter writer) {
        // With no object set, nothing is written.
        if (json == null) {
            return;
        }
        writer.write(json.toString());
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
