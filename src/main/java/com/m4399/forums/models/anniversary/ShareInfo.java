/*
 * Holds the data for one share: text fields, a numeric type, an optional topic and an eid.
 * Instances come from JSON through the matching injector, from a ShareDateInfo, from the
 * six-argument constructor, or from a Parcel via CREATOR. writeToParcel and the Parcel constructor
 * must keep the same field order for a round trip to work.
 */
package com.m4399.forums.models.anniversary;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.topic.ShareDateInfo;
import com.m4399.forums.models.topic.TopicDetailDataModel;

@FsonModel
public class ShareInfo implements Parcelable {

	public String pics;
	public String summary;
	public String title;
	public String url;
	public String classify;
	public int type;
	/**
	 * Not filled from JSON by the injector; only the ShareDateInfo constructor, setTopicInfo or a
	 * Parcel set it.
	 */
	public TopicDetailDataModel topicInfo;
	public String eid;

	public ShareInfo() {
	}

	public String getClassify() {
		return classify;
	}

	public String getEid() {
		return eid;
	}

	public String getPics() {
		return pics;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public TopicDetailDataModel getTopicInfo() {
		return topicInfo;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopicInfo(TopicDetailDataModel topicInfo) {
		this.topicInfo = topicInfo;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "ShareInfo{" +
				"pics='" + pics + '\'' +
				", summary='" + summary + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", classify='" + classify + '\'' +
				", type=" + type +
				", topicInfo=" + topicInfo +
				", eid=" + eid +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here is pics, summary, title, url, classify, type, topicInfo, eid, and the Parcel
		// constructor reads in exactly this order, so adding or moving a field means changing
		// both.
		dest.writeString(this.pics);
		dest.writeString(this.summary);
		dest.writeString(this.title);
		dest.writeString(this.url);
		dest.writeString(this.classify);
		dest.writeInt(this.type);
		// A null topicInfo is written as null and comes back as null from readParcelable.
		dest.writeParcelable(this.topicInfo, flags);
		dest.writeString(this.eid);
	}

	/**
	 * Leaves topicInfo and eid null.
	 */
	public ShareInfo(String pics, String summary, String title, String url, String classify, int type) {
		this.pics = pics;
		this.summary = summary;
		this.title = title;
		this.url = url;
		this.classify = classify;
		this.type = type;
	}

	/**
	 * Copies the image as pics and takes the topic from info; classify and eid stay null, and type
	 * is fixed at 5 whatever info holds. info must not be null, since every line dereferences it.
	 */
	public ShareInfo(ShareDateInfo info) {
		this.pics = info.getImage();
		this.summary = info.getSummary();
		this.title = info.getTitle();
		this.url = info.getUrl();
		this.topicInfo = info.getTopicInfo();
		this.type = 5;
	}

	protected ShareInfo(Parcel in) {
		this.pics = in.readString();
		this.summary = in.readString();
		this.title = in.readString();
		this.url = in.readString();
		this.classify = in.readString();
		this.type = in.readInt();
		// Uses TopicDetailDataModel's class loader to recreate the nested object.
		this.topicInfo = in.readParcelable(TopicDetailDataModel.class.getClassLoader());
		this.eid = in.readString();
	}

	public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
		@Override
		public ShareInfo createFromParcel(Parcel source) {
			return new ShareInfo(source);
		}

		@Override
		public ShareInfo[] newArray(int size) {
			return new ShareInfo[size];
		}
	};
}
