/*
 * Holds one third-party login link, filled from JSON by the injector or by setLoginLink.
 */
package com.m4399.forums.models.auth;

import android.text.TextUtils;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.http.Resettable;

/**
 * 第三方登录链接
 */
@FsonModel
public class ThirdLoginLinkModel implements Resettable {

	String loginLink;

	/**
	 * 获取登录链接
	 * @return
	 */
	public String getLoginLink() {
		return loginLink;
	}

	/**
	 * 判断第三方链接的信息是否为空
	 * @return
	 */
	@Override
	public boolean isEmpty() {
		// True for null or "", which covers both the state after clear and a link that was never
		// set.
		return TextUtils.isEmpty(loginLink);
	}

	/**
	 * 清除第三方链接信息
	 */
	@Override
	public void clear() {
		loginLink = null;
	}

	/**
	 * 设置登录链接
	 * @param loginLink
	 */
	public void setLoginLink(String loginLink) {
		this.loginLink = loginLink;
	}

	@Override 
	public String toString() {
		return "ThirdLoginLinkModel [loginLink=" + loginLink + "]";
	}

}
