/*
 * Holds one account binding's token data: token, token id, token name, id, expiry and account
 * name, all kept as strings. The injector in this package writes five of them directly; the
 * account name only arrives through setAccountName or a Parcel. The object can be sent through a
 * Parcel, with CREATOR rebuilding it.
 */
package com.m4399.forums.models.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 用户信息绑定数据模型
 */
@FsonModel
public class UserInfoBindDataModel implements Parcelable{

	String mToken;
	String mTokenid;
	String mId;
	String mExpire;
	String mTokenName;
	/**
	 * Not mapped from JSON, so after parsing it is null unless set with setAccountName.
	 */
	String mAccountName;

	/**
	 * 获取用户信息中的账号名
	 */
	public String getAccountName() {
		return mAccountName;
	}

	/**
	 * 获取用户信息过期时间
	 * @return
	 */
	public String getExpire() {
		return mExpire;
	}

	/**
	 * 获取用户信息的id
 	 * @return
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 获取用户信息token
	 * @return
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * 获取用户token名
	 * @return
	 */
	public String getTokenName() {
		return mTokenName;
	}

	/**
	 * 获取用户信息tokenid
	 * @return
	 */
	public String getTokenid() {
		return mTokenid;
	}

	/**
	 * 设置用户信息中的账号名
	 * @param accountName
	 */
	public void setAccountName(String accountName) {
		mAccountName = accountName;
	}

	/**
	 * 设置用户信息过期时间
	 * @param expires
	 */
	public void setExpire(String expires) {
		mExpire = expires;
	}

	/**
	 * 设置用户信息的id
	 * @param id
	 */
	public void setId(String id) {
		mId = id;
	}

	/**
	 * 设置用户信息中的Token值
	 * @param token
	 */
	public void setToken(String token) {
		mToken = token;
	}

	/**
	 * 设置用户token名
	 * @param tokenName
	 */
	public void setTokenName(String tokenName) {
		mTokenName = tokenName;
	}

	/**
	 * 设置用户信息中对应的tokenid
	 * @param tokenid
	 */
	public void setTokenid(String tokenid) {
		mTokenid = tokenid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order on the wire is id, expire, tokenid, token, tokenName, accountName, not
		// declaration order; the private Parcel constructor reads the same sequence, so both must
		// change together.
		dest.writeString(mId);
		dest.writeString(mExpire);
		dest.writeString(mTokenid);
		dest.writeString(mToken);
		dest.writeString(mTokenName);
		dest.writeString(mAccountName);
	}

	static public Parcelable.Creator<UserInfoBindDataModel> CREATOR = new Creator<UserInfoBindDataModel>() {

		@Override
		public UserInfoBindDataModel createFromParcel(Parcel source) {
			return new UserInfoBindDataModel(source);
		}

		@Override
		public UserInfoBindDataModel[] newArray(int size) {
			return new UserInfoBindDataModel[size];
		}

	};

	public UserInfoBindDataModel() {
	}

	/**
	 * Reads strings in the order writeToParcel wrote them; since all six are strings, swapping two
	 * reads would silently swap their values rather than fail.
	 */
	private UserInfoBindDataModel(Parcel source) {
		mId = source.readString();
		mExpire = source.readString();
		mTokenid = source.readString();
		mToken = source.readString();
		mTokenName = source.readString();
		mAccountName = source.readString();
	}
}
