/*
 * Copies a group's counts, name, icon and grade_mtag flag from JSON into a GroupDetailInfo. Keys
 * are renamed on the way: tagid becomes tagId, icon becomes iconUrl and tagname becomes tagName.
 * kindId, kindName and the login-user info are not touched here.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupDetailInfo$$Injector<T extends GroupDetailInfo> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		bean.numThreadTotal = FsonParseUtil.getInt("num_thread_total", json);
		bean.tagId = FsonParseUtil.getInt("tagid", json);
		bean.numReplyTotal = FsonParseUtil.getInt("num_reply_total", json);
		// grade_mtag is read as a boolean here, while GroupLoginUserInfo$$Injector reads the same
		// key as an int.
		bean.gradeMtag = FsonParseUtil.getBoolean("grade_mtag", json);
		bean.iconUrl = FsonParseUtil.getString("icon", json);
		bean.tagName = FsonParseUtil.getString("tagname", json);
		bean.numMember = FsonParseUtil.getInt("num_member", json);
	}
}
