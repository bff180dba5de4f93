/*
 * Reads the str key from JSON into a GroupTag's tag field. The String overload first parses the
 * text into a JSONObject.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class GroupTag$$Injector<T extends GroupTag> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		// The key is str, stored under the field name tag.
		bean.tag = FsonParseUtil.getString("str", json);
	}
}
