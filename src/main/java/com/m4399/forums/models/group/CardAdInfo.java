/*
 * Holds one advertisement entry. The fields are filled from JSON by CardAdInfo$$Injector and read
 * back through getters; skip is the only field with a setter. The object travels between Android
 * components as a Parcelable through CREATOR and writeToParcel.
 */
package com.m4399.forums.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

import java.util.List;

/**
 * 
 *  广告数据
 */

@FsonModel
public class CardAdInfo implements Parcelable{
	
	/** 广告图活动类型**/
	public static final String AD_PIC_TYPE = "1";
	/**圈子界面广告圈子**/
	public static final String AD_GROUPS_TYPE = "2";
	
	/**套图地址**/
	String img;
	/** 广告图片地址**/
	String adImg;
	/**
	 * 广告类型，见 AD_PIC_TYPE / AD_GROUPS_TYPE
	 */
	String stype;
	/**圈子列表**/
	List<GroupSimpleDataModel> tags;
	/**倒计时**/
	 int skip;
	/**入口流程**/
	int flow;
	
	public CardAdInfo() {
	}

	public String getAdImg () {
		return adImg;
	}

	public int getFlow () {
		return flow;
	}

	public String getImg () {
		return img;
	}

	public int getSkip () {
		return skip;
	}

	public String getStype () {
		return stype;
	}

	public List<GroupSimpleDataModel> getTags () {
		return tags;
	}

	public void setSkip (int skip) {
		this.skip = skip;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags) {
		dest.writeString (this.img);
		dest.writeString (this.adImg);
		dest.writeString (this.stype);
		// Written as a typed list, so the reader must rebuild it with createTypedArrayList and
		// GroupSimpleDataModel.CREATOR.
		dest.writeTypedList (this.tags);
		dest.writeInt (this.flow);
	}

	protected CardAdInfo (Parcel in) {
		this.img = in.readString ();
		this.adImg = in.readString ();
		this.stype = in.readString ();
		this.tags = in.createTypedArrayList (GroupSimpleDataModel.CREATOR);
		this.flow = in.readInt ();
	}

	/**
	 * Android looks up this static CREATOR to rebuild CardAdInfo objects and arrays from a Parcel.
	 */
	public static final Creator<CardAdInfo> CREATOR = new Creator<CardAdInfo> () {
		@Override
		public CardAdInfo createFromParcel (Parcel source) {
			return new CardAdInfo (source);
		}

		@Override
		public CardAdInfo[] newArray (int size) {
			return new CardAdInfo[size];
		}
	};

	@Override
	public int describeContents () {
		return 0;
	}
}
