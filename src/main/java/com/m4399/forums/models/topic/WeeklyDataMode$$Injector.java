package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

/**
 * Generated code for model WeeklyDataMode,DO NOT EDIT IT.
 */

public class WeeklyDataMode$$Injector<T extends WeeklyDataMode>  implements Injector<T>{
    public void parse(T model, String jsonContent) throws Exception {
        parse(model, new JSONObject(jsonContent));
    }

    public void parse(T model, JSONObject jsonObject) throws Exception {
        if(jsonObject == null) return;

        model.img = FsonParseUtil.getString("img",jsonObject);
        model.subTitle = FsonParseUtil.getString("title2",jsonObject);
        model.subImg = FsonParseUtil.getString("img2",jsonObject);
        model.icon = FsonParseUtil.getString("icon",jsonObject);
        model.skip = FsonParseUtil.getInt("skip",jsonObject);
        model.time = FsonParseUtil.getLong("time",jsonObject);
        model.title = FsonParseUtil.getString("title",jsonObject);
        model.floor = FsonParseUtil.getInt("floor",jsonObject);
        model.url = FsonParseUtil.getString("url",jsonObject);
    }
}
