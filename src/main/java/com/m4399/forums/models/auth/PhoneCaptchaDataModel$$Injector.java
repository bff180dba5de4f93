/*
 * Fills a PhoneCaptchaDataModel from JSON, copying "captcha" and the camel-case "captchaId" key
 * into its fields; a null object leaves the target unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class PhoneCaptchaDataModel$$Injector<T extends PhoneCaptchaDataModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.mCaptcha = FsonParseUtil.getString("captcha", jsonObject);
		target.mCaptchaId = FsonParseUtil.getString("captchaId", jsonObject);
	}
}
