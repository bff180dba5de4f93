/*
 * Copies one user's standing in a group from JSON into a GroupLoginUserInfo. Most keys map one to
 * one, with some renamed. Three fields (mflow, medal and config) are read with keys that carry a
 * config. prefix.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupLoginUserInfo$$Injector<T extends GroupLoginUserInfo> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		bean.role = FsonParseUtil.getInt("role", json);
		// The lastSign key is stored as a long in signTime.
		bean.signTime = FsonParseUtil.getLong("lastSign", json);
		bean.nickName = FsonParseUtil.getString("nick", json);
		// Here grade_mtag is an int, unlike the boolean read in GroupDetailInfo$$Injector.
		bean.gradeMtag = FsonParseUtil.getInt("grade_mtag", json);
		bean.adHref = FsonParseUtil.getString("adHref", json);
		// The days key becomes signDay.
		bean.signDay = FsonParseUtil.getInt("days", json);
		bean.mflow = FsonParseUtil.getInt("config.m_flow", json);
		bean.uid = FsonParseUtil.getString("uid", json);
		bean.grade = FsonParseUtil.getInt("grade", json);
		bean.medal = FsonParseUtil.getString("config.medal", json);
		bean.simpleHref = FsonParseUtil.getString("simpleHref", json);
		// grade_exper becomes exp, and grade_next_exper on the last line becomes nextExp; both are
		// ints.
		bean.exp = FsonParseUtil.getInt("grade_exper", json);
		bean.config = FsonParseUtil.getString("config.config", json);
		bean.nextExp = FsonParseUtil.getInt("grade_next_exper", json);
	}
}
