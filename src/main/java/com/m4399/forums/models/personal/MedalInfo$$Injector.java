/*
 * Fills a MedalInfo from JSON. "name" and "pic" become medalName and medalPic, the start and end
 * dates stay as strings, and "effective" is read as a boolean.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class MedalInfo$$Injector<T extends MedalInfo> implements Injector<T> {

    @Override
    public void parse(T t, String jsonStr) throws Exception {
        parse(t, new JSONObject(jsonStr));
    }

    @Override
    public void parse(T t, JSONObject json) throws Exception {
        if (json == null) {
            return;
        }
        t.medalName = FsonParseUtil.getString("name", json);
        t.medalPic = FsonParseUtil.getString("pic", json);
        t.startTime = FsonParseUtil.getString("start_time", json);
        t.endTime = FsonParseUtil.getString("end_time", json);
        // The medal wall display flags are not read here and keep their default of false.
        t.effective = FsonParseUtil.getBoolean("effective", json);
    }
}
