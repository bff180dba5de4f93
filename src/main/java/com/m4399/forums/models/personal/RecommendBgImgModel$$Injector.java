/*
 * Fills a recommended background image entry from JSON. "bg_small" and "bg_android" give the two
 * image strings, "type" gives the id and "status" gives the new flag.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class RecommendBgImgModel$$Injector<T extends RecommendBgImgModel> implements Injector<T> {

    @Override
    public void parse(T _Model, String _Json) throws Exception {
        parse(_Model, new JSONObject(_Json));
    }

    @Override
    public void parse(T _Model, JSONObject _Json) throws Exception {
        // A null object leaves the model unchanged.
        if(_Json == null) return;
        _Model.small=FsonParseUtil.getString("bg_small", _Json);
        _Model.big=FsonParseUtil.getString("bg_android", _Json);
        _Model.imageId=FsonParseUtil.getInt("type", _Json);
        _Model.isNew=FsonParseUtil.getBoolean("status", _Json);
    }
}
