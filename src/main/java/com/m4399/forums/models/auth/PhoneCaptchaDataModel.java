/*
 * Holds a captcha value and its id; with no setters, the fields are written only by the injector
 * in this package and by clear.
 */
package com.m4399.forums.models.auth;

import android.text.TextUtils;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.http.Resettable;

/**
 * 手机获取验证码数据模型
 */
@FsonModel
public class PhoneCaptchaDataModel implements Resettable {

	String mCaptcha;
	String mCaptchaId;

	/**
	 * 获取captcha
	 *
	 * @return
	 */
	public String getCaptcha() {
		return mCaptcha;
	}

	/**
	 * 获取captcha id
	 *
	 * @return
	 */
	public String getCaptchaId() {
		return mCaptchaId;
	}

	/**
	 * 判断手机验证码数据模型是否为空
	 *
	 * @return
	 */
	@Override
	public boolean isEmpty() {
		// True only when both fields are null or empty, as they are after clear.
		return TextUtils.isEmpty(mCaptcha) && TextUtils.isEmpty(mCaptchaId);
	}

	/**
	 * 清除手机验证码数据模型
	 */
	@Override
	public void clear() {
		mCaptcha = null;
		mCaptchaId = null;
	}
}
