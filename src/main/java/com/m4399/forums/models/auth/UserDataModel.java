/*
 * Holds the signed-in user's session: token, refresh token, expiry, uid, user name, client ids, a
 * profile model, a message-count model and a login flag. It is filled from JSON by the injector or
 * through setters, and carried across Parcels. Emptiness is tied to uid "0", which clear sets.
 */
package com.m4399.forums.models.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forumslib.http.Resettable;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据模型
 */
@FsonModel
public class UserDataModel implements Resettable, Parcelable {
	String token;
	String uid;
	String[] clientIds;

	UserInfoModel info;
	ForumsMsgNumModel msgNumModel;
	String userName;
	long expires;
	String refreshToken;

	/**
	 * Not read from JSON; only setLogin, clear and the Parcel constructor change it.
	 */
	private boolean isLogin;

	/**
	 * Starts with an empty clientIds array and a non-null info so getClientIds and the info
	 * getters work before any parse. uid starts null, so isEmpty returns false until clear or
	 * setUid("0").
	 */
	public UserDataModel() {
		clientIds = new String[0];
		info = new UserInfoModel();
	}

	@Override
	public void clear() {
		token = null;
		uid = "0";
		userName = null;
		isLogin = false;
	}

	public String getAvatar() {
		// Falls back to "" only when info itself is null.
		return info != null ? info.getAvatar() :"";
	}

	public List<String> getClientIds() {
		// Returns a fresh list, so callers changing it do not touch clientIds.
		ArrayList<String> list = new ArrayList<>();
		for (String clientId : clientIds) {
			list.add(clientId);
		}
		return list;
	}

	public ForumsMsgNumModel getMsgNumModel() {
		return msgNumModel;
	}

	public String getNickName() {
		return info != null ? info.getNickName() : "";
	}

	public String getToken() {
		// Null is reported as "", so callers never see a null token here.
		return token == null ? "" : token;
	}

	public String getUid() {
		return uid;
	}

	public UserInfoModel getUserInfo() {
		return info;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public boolean isEmpty() {
		// Uses uid "0" as the empty marker: after clear this is true, while a null uid counts as
		// not empty.
		return "0".equals(uid);
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setClientIds(List<String> list) {
		// A null list is ignored and the previous ids are kept.
		if (list != null) {
			this.clientIds = list.toArray(new String[0]);
		}
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserInfo(UserInfoModel info) {
		this.info = info;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		return "UserDataModel [token=" + token 
				+ ", uid=" + uid 
				+ ", userName=" + userName 
				+ ", expires=" + expires 
				+ ", refreshToken=" + refreshToken 
				+ ", isLogin=" + isLogin
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is token, uid, userName, expires, refreshToken, info, msgNumModel, isLogin,
		// clientIds, and it must match the Parcel constructor exactly.
		dest.writeString(this.token);
		dest.writeString(this.uid);
		dest.writeString(this.userName);
		dest.writeLong(this.expires);
		dest.writeString(this.refreshToken);
		dest.writeParcelable(this.info, flags);
		dest.writeParcelable(this.msgNumModel, flags);
		// The boolean travels as one byte, 1 for true, and any non-zero byte reads back as true.
		dest.writeByte(this.isLogin ? (byte) 1 : (byte) 0);
		dest.writeStringArray(this.clientIds);
	}

	protected UserDataModel(Parcel in) {
		this.token = in.readString();
		this.uid = in.readString();
		this.userName = in.readString();
		this.expires = in.readLong();
		this.refreshToken = in.readString();
		this.info = in.readParcelable(UserInfoModel.class.getClassLoader());
		this.msgNumModel = in.readParcelable(ForumsMsgNumModel.class.getClassLoader());
		this.isLogin = in.readByte() != 0;
		this.clientIds = in.createStringArray();
	}

	public static final Creator<UserDataModel> CREATOR = new Creator<UserDataModel>() {
		@Override
		public UserDataModel createFromParcel(Parcel source) {
			return new UserDataModel(source);
		}

		@Override
		public UserDataModel[] newArray(int size) {
			return new UserDataModel[size];
		}
	};
}
