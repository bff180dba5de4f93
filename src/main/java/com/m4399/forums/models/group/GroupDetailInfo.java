/*
 * Detail record for one group, filled by GroupDetailInfo$$Injector and adjusted through setters.
 * getGroupSimpleDataModel turns it into a GroupSimpleDataModel. That conversion copies the group
 * fields and, when setLoginUserInfo has been called first, the user's grade and last sign time.
 * Parcelable support writes and reads a fixed sequence of fields, matched by order.
 */
package com.m4399.forums.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class GroupDetailInfo implements Parcelable {
	int numThreadTotal;
	int tagId;
	int numReplyTotal;
	private int kindId;
	private String kindName;
	boolean gradeMtag;
	String iconUrl;
	String tagName;
	int numMember;
	/**
	 * Set only through setLoginUserInfo; the JSON injector never fills it.
	 */
	private GroupLoginUserInfo mLoginUserInfo;
	/**
	 * Cache for getGroupSimpleDataModel; it stays null until the first call.
	 */
	private GroupSimpleDataModel mSimpleDataModel;

	public GroupDetailInfo() {
	}

	/**
	 * 返回简单实例对象
	 */
	public GroupSimpleDataModel getGroupSimpleDataModel(){
		// The model is built once and then reused, so any setter calls or setLoginUserInfo made
		// after the first call never reach the cached object. Call setLoginUserInfo before the
		// first call if the grade and sign time should be included.
		if(mSimpleDataModel == null){
			mSimpleDataModel = new GroupSimpleDataModel();
			if(mLoginUserInfo != null){
				mSimpleDataModel.setGrade(mLoginUserInfo.grade);
				mSimpleDataModel.setLastSignedTime(mLoginUserInfo.signTime);
			}
			mSimpleDataModel.setIconUrl(iconUrl);
			mSimpleDataModel.setNumMember(numMember);
			// The detail field numThreadTotal becomes the simple model's numTopic.
			mSimpleDataModel.setNumTopic(numThreadTotal);
			mSimpleDataModel.setTagId(tagId);
			mSimpleDataModel.setTagName(tagName);
		}
		return mSimpleDataModel;
	}
	public String getIconUrl() {
		return iconUrl;
	}

	public int getKindId() {
		return kindId;
	}

	public String getKindName() {
		return kindName;
	}

	public GroupLoginUserInfo getLoginUserInfo() {
		return mLoginUserInfo;
	}

	public int getNumMember() {
		return numMember;
	}

	public int getNumThreadTotal() {
		return numThreadTotal;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public boolean isGradeMtag() {
		return gradeMtag;
	}

	public void setGradeMtag(boolean gradeMtag) {
		this.gradeMtag = gradeMtag;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}

	public void setKindName(String kindName) {
		this.kindName = kindName;
	}

	public void setLoginUserInfo(GroupLoginUserInfo loginUserInfo) {
		this.mLoginUserInfo = loginUserInfo;
	}

	public void setNumMember(int numMember) {
		this.numMember = numMember;
	}

	public void setNumThreadTotal(int numThreadTotal) {
		this.numThreadTotal = numThreadTotal;
	}
	
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.iconUrl);
		dest.writeInt(this.tagId);
		dest.writeString(this.tagName);
		dest.writeInt(this.numMember);
		dest.writeInt(this.numThreadTotal);
		dest.writeInt(this.numReplyTotal);
		dest.writeInt(this.kindId);
		dest.writeString(this.kindName);
	}

	private GroupDetailInfo(Parcel in) {
		this.iconUrl = in.readString();
		this.tagId = in.readInt();
		this.tagName = in.readString();
		this.numMember = in.readInt();
		this.numThreadTotal = in.readInt();
		this.numReplyTotal = in.readInt();
		this.kindId = in.readInt();
		this.kindName = in.readString();
	}

	/**
	 * Android uses this static CREATOR to rebuild GroupDetailInfo objects from a Parcel.
	 */
	public static Parcelable.Creator<GroupDetailInfo> CREATOR = new Parcelable.Creator<GroupDetailInfo>() {
		@Override
		public GroupDetailInfo createFromParcel(Parcel source) {
			return new GroupDetailInfo(source);
		}

		@Override
		public GroupDetailInfo[] newArray(int size) {
			return new GroupDetailInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
