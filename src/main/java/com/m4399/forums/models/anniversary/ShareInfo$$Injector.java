/*
 * Fills a ShareInfo from JSON by copying seven keys into its public fields. The string form is
 * first parsed by org.json's JSONObject, which throws on malformed text.
 */
package com.m4399.forums.models.anniversary;

import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;

import org.json.JSONObject;

public class ShareInfo$$Injector<T extends ShareInfo> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		// A null object leaves the target unchanged rather than failing.
		if (jsonObject == null) {
			return;
		}
		// topicInfo has no key here, so it keeps whatever value the target already had.
		target.summary = FsonParseUtil.getString("summary", jsonObject);
		target.classify = FsonParseUtil.getString("classify", jsonObject);
		target.eid = FsonParseUtil.getString("eid", jsonObject);
		target.title = FsonParseUtil.getString("title", jsonObject);
		target.type = FsonParseUtil.getInt("type", jsonObject);
		target.pics = FsonParseUtil.getString("pics", jsonObject);
		target.url = FsonParseUtil.getString("url", jsonObject);
	}
}
