/*
 * Fills a UserDataModel from JSON: plain values are read with FsonParseUtil, the "clients" array
 * becomes clientIds, and the "notice" and "userInfo" objects go to Fson.convert2Model to build
 * nested models. "access_token" maps to token, and isLogin is never set here. A null object leaves
 * the target unchanged.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.Fson;
import com.jalnolia.fson.apt.FsonParseUtil;
import com.jalnolia.fson.apt.Injector;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.personal.UserInfoModel;

import org.json.JSONObject;

public class UserDataModel$$Injector<T extends UserDataModel> implements Injector<T> {

	@Override
	public void parse(T target, String jsonStr) throws Exception {
		parse(target, new JSONObject(jsonStr));
	}

	@Override
	public void parse(T target, JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return;
		}
		target.uid = FsonParseUtil.getString("uid", jsonObject);
		target.expires = FsonParseUtil.getLong("expires", jsonObject);
		// optJSONObject yields null when "notice" is absent or not an object; the class is looked
		// up by name, so a missing class raises ClassNotFoundException out of parse.
		target.msgNumModel = (ForumsMsgNumModel) Fson.convert2Model(jsonObject.optJSONObject("notice"),
				Class.forName("com.m4399.forums.models.msg.ForumsMsgNumModel"));
		target.userName = FsonParseUtil.getString("username", jsonObject);
		target.clientIds = FsonParseUtil.getStringArray("clients", jsonObject);
		target.token = FsonParseUtil.getString("access_token", jsonObject);
		target.refreshToken = FsonParseUtil.getString("refresh_token", jsonObject);
		// Replaces the UserInfoModel the constructor created.
		target.info = (UserInfoModel) Fson.convert2Model(jsonObject.optJSONObject("userInfo"),
				Class.forName("com.m4399.forums.models.personal.UserInfoModel"));
	}
}
