/*
 * Fills a CardAdInfo, or a subtype, from JSON. The String overload turns the text into a
 * JSONObject and hands it to the JSONObject overload. That overload copies six keys straight into
 * the bean's package-private fields.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class CardAdInfo$$Injector<T extends CardAdInfo> implements Injector<T>{
	@Override
	public void parse(T object, String jsonStr) throws Exception{
		parse(object, new JSONObject(jsonStr));
	}
	@Override
	public void parse(T bean, JSONObject json) throws Exception{
		if (json == null) {
			return;
		}
		// The JSON key page_url is stored in img; the field names here do not follow the key
		// names.
		bean.img = FsonParseUtil.getString("page_url", json);
		bean.adImg = FsonParseUtil.getString("ad_img", json);
		bean.stype = FsonParseUtil.getString("stype", json);
		bean.skip = FsonParseUtil.getInt("skip", json);
		bean.flow = FsonParseUtil.getInt("flow", json);
		// The tagids value is read as an array whose elements become GroupSimpleDataModel objects.
		bean.tags = FsonParseUtil.parseArray(json, "tagids", (Class < GroupSimpleDataModel >)Class.forName("com.m4399.forums.models.group.GroupSimpleDataModel"));
	}
}
