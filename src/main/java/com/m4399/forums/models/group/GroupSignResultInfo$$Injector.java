/*
 * Copies a sign-in result from JSON into a GroupSignResultInfo: ranking, consecutive days, level,
 * experience, last sign time and two links. The JSONObject overload does the work, and the String
 * overload parses the text first.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupSignResultInfo$$Injector<T extends GroupSignResultInfo> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		bean.lastSign = FsonParseUtil.getLong("lastSign", json);
		bean.level = FsonParseUtil.getInt("level", json);
		bean.adHref = FsonParseUtil.getString("adHref", json);
		// grade_next_exper is kept as a String in nextExper, while grade_exper below is read as an
		// int into exper.
		bean.nextExper = FsonParseUtil.getString("grade_next_exper", json);
		bean.days = FsonParseUtil.getInt("days", json);
		bean.ranking = FsonParseUtil.getInt("ranking", json);
		bean.simpleHref = FsonParseUtil.getString("simpleHref", json);
		bean.exper = FsonParseUtil.getInt("grade_exper", json);
	}
}
