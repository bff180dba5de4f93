/*
 * Holds a captcha id and its link, filled from JSON by the injector in this package, which writes
 * the package-private fields directly, or through the setters. The object can also be sent through
 * a Parcel, with CREATOR rebuilding it via the private Parcel constructor.
 */
package com.m4399.forums.models.auth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.http.Resettable;

/**
 * 验证码数据模型
 */
@FsonModel
public class CaptchaDataModel implements Resettable, Parcelable {

	String mCaptchaId;
	String mCaptchaUrl;

	/**
	 * 获取captchaId
	 */
	public String getCaptchaId() {
		return mCaptchaId;
	}

	/**
	 * 获取验证码链接
	 */
	public String getCaptchaUrl() {
		return mCaptchaUrl;
	}

	/**
	 * 验证码与数据模型是否为空
	 *
	 * @return
	 */
	@Override
	public boolean isEmpty() {
		// Empty only when both values are null or "", so a model with just an id still counts as
		// filled; after clear both are null and this returns true.
		return TextUtils.isEmpty(mCaptchaId) && TextUtils.isEmpty(mCaptchaUrl);
	}

	/**
	 * 清除验证码数据模型
	 */
	@Override
	public void clear() {
		mCaptchaId = null;
		mCaptchaUrl = null;
	}

	/**
	 * 设置验证码CaptchaId
	 *
	 * @param captchaId
	 */
	public void setCaptchaId(String captchaId) {
		mCaptchaId = captchaId;
	}

	/**
	 * 设置验证码链接
	 *
	 * @param captchaUrl
	 */
	public void setCaptchaUrl(String captchaUrl) {
		mCaptchaUrl = captchaUrl;
	}

	/**
	 * 对验证码信息进行拼接
	 *
	 * @return
	 */
	@Override
	public String toString() {
		return "CaptchaDataModel [mCaptchaId=" + mCaptchaId + ", mCaptchaUrl=" + mCaptchaUrl + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Id first, then url; the private Parcel constructor reads in the same order, so both must
		// change together.
		dest.writeString(mCaptchaId);
		dest.writeString(mCaptchaUrl);
	}

	static public Parcelable.Creator<CaptchaDataModel> CREATOR = new Parcelable.Creator<CaptchaDataModel>() {

		@Override
		public CaptchaDataModel createFromParcel(Parcel source) {
			return new CaptchaDataModel(source);
		}

		@Override
		public CaptchaDataModel[] newArray(int size) {
			return new CaptchaDataModel[size];
		}

	};

	public CaptchaDataModel() {
	}

	private CaptchaDataModel(Parcel source) {
		mCaptchaId = source.readString();
		mCaptchaUrl = source.readString();
	}
}
