/*
 * Copies a group summary from JSON into a GroupSimpleDataModel: group id, name, icon, counts,
 * sign-in data and announcement. Several keys differ from the field names. Two experience values
 * come from keys with a grade_info. prefix.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupSimpleDataModel$$Injector<T extends GroupSimpleDataModel> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		// lastSign becomes lastSignedTime, and num_thread_total on the next lines becomes
		// numTopic.
		bean.lastSignedTime = FsonParseUtil.getLong("lastSign", json);
		bean.tagId = FsonParseUtil.getInt("tagid", json);
		bean.numTopic = FsonParseUtil.getInt("num_thread_total", json);
		// grade is filled from the grade_mtag key, not from a key named grade.
		bean.grade = FsonParseUtil.getInt("grade_mtag", json);
		// Both experience values use the grade_info. prefix; nextExper stays a String and exper an
		// int.
		bean.nextExper = FsonParseUtil.getString("grade_info.nextExper", json);
		bean.days = FsonParseUtil.getInt("days", json);
		bean.iconUrl = FsonParseUtil.getString("icon", json);
		bean.tagName = FsonParseUtil.getString("tagname", json);
		bean.exper = FsonParseUtil.getInt("grade_info.exper", json);
		bean.numMember = FsonParseUtil.getInt("num_member", json);
		bean.announcement = FsonParseUtil.getString("announcement", json);
	}
}
