/*
 * Fills a CaptchaDataModel from JSON, copying "captcha_id" and "captcha_url" into its
 * package-private fields; a null object leaves the target unchanged and malformed text fails in
 * JSONObject.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class CaptchaDataModel$$Injector<T extends CaptchaDataModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.mCaptchaUrl = FsonParseUtil.getString("captcha_url", jsonObject);
		target.mCaptchaId = FsonParseUtil.getString("captcha_id", jsonObject);
	}
}
