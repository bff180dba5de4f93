/*
 * Fills a UserInfoBindDataModel from JSON, mapping "token", "tokenid", "tokenname", "id" and
 * "expire" to the matching fields, with the expiry kept as a string. mAccountName has no key and
 * keeps its prior value. A null object leaves the target unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class UserInfoBindDataModel$$Injector<T extends UserInfoBindDataModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.mTokenName = FsonParseUtil.getString("tokenname", jsonObject);
		target.mToken = FsonParseUtil.getString("token", jsonObject);
		target.mId = FsonParseUtil.getString("id", jsonObject);
		target.mExpire = FsonParseUtil.getString("expire", jsonObject);
		target.mTokenid = FsonParseUtil.getString("tokenid", jsonObject);
	}
}
