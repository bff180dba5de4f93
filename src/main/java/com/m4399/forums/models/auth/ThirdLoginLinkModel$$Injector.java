/*
 * Fills a ThirdLoginLinkModel from JSON; the link comes from the "url" key, and a null object
 * leaves the target unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ThirdLoginLinkModel$$Injector<T extends ThirdLoginLinkModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.loginLink = FsonParseUtil.getString("url", jsonObject);
	}
}
