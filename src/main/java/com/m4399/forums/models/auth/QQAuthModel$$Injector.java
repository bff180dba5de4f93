/*
 * Fills a QQAuthModel from JSON, mapping "openid", "expires_in" and "access_token" to its fields,
 * with the expiry read as a string too. A null object leaves the target and its "" defaults
 * unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class QQAuthModel$$Injector<T extends QQAuthModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.expiresIn = FsonParseUtil.getString("expires_in", jsonObject);
		target.openId = FsonParseUtil.getString("openid", jsonObject);
		target.accessToken = FsonParseUtil.getString("access_token", jsonObject);
	}
}
