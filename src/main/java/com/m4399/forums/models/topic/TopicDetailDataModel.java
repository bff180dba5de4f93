/*
 * Holds one forum topic's details as a Parcelable data object so it can be passed between Android
 * components. The generated injector writes the package-private fields straight from JSON, and the
 * getters and setters are plain accessors. writeToParcel and the private Parcel constructor must
 * handle the fields in the same order and with the same types, and CREATOR rebuilds instances only
 * through that constructor. isLocked derives its answer from the lowest bit of stype.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class TopicDetailDataModel implements Parcelable{
	/**
	 * Fields are package-private so the injector in the same package can assign them without
	 * setters; renaming a field or changing its type means changing the injector, toString and
	 * both parcel methods.
	 */
	int click_11;
	int click_12;
	int click_13;
	int click_14;
	int click_15;
	long dateline;
	int displayOrder;
	int hot;
	boolean isPoll;
	boolean isVip;
	int kindId;
	String kindName;
	int lastAuthorId;
	long lastpost;
	String nick;
	int numReply;
	int numView;
	int pid;
	/**
	 * Written with writeParcelable, so PostDataModel must itself implement Parcelable for this
	 * class to compile.
	 */
	PostDataModel postDataModel;
	int privatize;
	String seoDescription;
	int status;
	/**
	 * Bit field: isLocked reads only its lowest bit.
	 */
	int stype;
	String subject;
	int tagId;
	String tagName;
	int tid;
	String uid;
	long updateTime;
	//收藏
	boolean isCollected;
	/**
	 * Filled from the "isDelPro" JSON key and written last to the parcel.
	 */
	boolean isDelPro;
	public int getClick_11() {
		return click_11;
	}
	public int getClick_12() {
		return click_12;
	}
	public int getClick_13() {
		return click_13;
	}
	public int getClick_14() {
		return click_14;
	}
	public int getClick_15() {
		return click_15;
	}
	public long getDateline() {
		return dateline;
	}
	public int getDisplayOrder() {
		return displayOrder;
	}
	public int getHot() {
		return hot;
	}
	public boolean getIsCollected() {
		return isCollected;
	}
	public int getKindId() {
		return kindId;
	}
	public String getKindName() {
		return kindName;
	}
	public int getLastAuthorId() {
		return lastAuthorId;
	}
	public long getLastpost() {
		return lastpost;
	}
	public String getNick() {
		return nick;
	}
	public int getNumReply() {
		return numReply;
	}
	public int getNumView() {
		return numView;
	}
	public int getPid() {
		return pid;
	}
	public PostDataModel getPostDataModel() {
		return postDataModel;
	}
	public int getPrivatize() {
		return privatize;
	}
	public String getSeoDescription() {
		return seoDescription;
	}
	public int getStatus() {
		return status;
	}
	public int getStype() {
		return stype;
	}
	public String getSubject() {
		return subject;
	}
	public int getTagId() {
		return tagId;
	}
	public String getTagName() {
		return tagName;
	}
	public int getTid() {
		return tid;
	}
	public String getUid() {
		return uid;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	/**
	 * 是否锁定了
	 */
	public boolean isLocked() {
		// Masking with 1 keeps only bit 0 and ignores all other bits. For example, stype 5 (binary
		// 101) gives 1, which is locked, while stype 4 (binary 100) gives 0, which is not locked.
		return (stype & 1) == 1;
	}
	
	public boolean isDelPro() {
		return isDelPro;
	}
	
	public boolean isPoll() {
		return isPoll;
	}
	public boolean isVip() {
		return isVip;
	}
	public void setClick_11(int click_11) {
		this.click_11 = click_11;
	}
	public void setClick_12(int click_12) {
		this.click_12 = click_12;
	}
	public void setClick_13(int click_13) {
		this.click_13 = click_13;
	}
	public void setClick_14(int click_14) {
		this.click_14 = click_14;
	}
	public void setClick_15(int click_15) {
		this.click_15 = click_15;
	}
	public void setDateline(long dateline) {
		this.dateline = dateline;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public void setIsCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}
	public void setKindId(int kindId) {
		this.kindId = kindId;
	}
	public void setKindName(String kindName) {
		this.kindName = kindName;
	}
	public void setLastAuthorId(int lastAuthorId) {
		this.lastAuthorId = lastAuthorId;
	}
	public void setLastpost(long lastpost) {
		this.lastpost = lastpost;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setNumReply(int numReply) {
		this.numReply = numReply;
	}
	public void setNumView(int numView) {
		this.numView = numView;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	/**
	 * The setter drops the "is" prefix, so bean-style tools see the property as "poll", not
	 * "isPoll".
	 */
	public void setPoll(boolean isPoll) {
		this.isPoll = isPoll;
	}
	public void setPostDataModel(PostDataModel postDataModel) {
		this.postDataModel = postDataModel;
	}
	public void setPrivatize(int privatize) {
		this.privatize = privatize;
	}
	public void setSeoDescription(String seoDescription) {
		this.seoDescription = seoDescription;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTagId(int tagId) {
		this.tagId = tagId;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}
	@Override
	public String toString() {
		// The nested post is printed through its own toString, and a null post prints as "null".
		return "TopicDetailDataModel [click_11=" + click_11 + ", click_12="
				+ click_12 + ", click_13=" + click_13 + ", click_14="
				+ click_14 + ", click_15=" + click_15 + ", dateline="
				+ dateline + ", displayOrder=" + displayOrder + ", hot=" + hot
				+ ", isPoll=" + isPoll + ", isVip=" + isVip + ", kindId="
				+ kindId + ", kindName=" + kindName + ", lastAuthorId="
				+ lastAuthorId + ", lastpost=" + lastpost + ", nick=" + nick
				+ ", numReply=" + numReply + ", numView=" + numView + ", pid="
				+ pid + ", postDataModel=" + postDataModel + ", privatize="
				+ privatize + ", seoDescription=" + seoDescription
				+ ", status=" + status + ", stype=" + stype + ", subject="
				+ subject + ", tagId=" + tagId + ", tagName=" + tagName
				+ ", tid=" + tid + ", uid=" + uid + ", updateTime="
				+ updateTime + ", isCollected=" + isCollected + ", isDelPro="
				+ isDelPro +"]";
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because the parcel content holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order defines the parcel layout. The private constructor reads the values
		// back in exactly this sequence, so any added, removed or reordered field must change both
		// places, or later values are read from the wrong offsets.
		dest.writeInt(click_11);
		dest.writeInt(click_12);
		dest.writeInt(click_13);
		dest.writeInt(click_14);
		dest.writeInt(click_15);
		dest.writeLong(dateline);
		dest.writeInt(displayOrder);
		dest.writeInt(hot);
		// Each boolean goes out as one byte, 1 or 0, and the reader treats any non-zero byte as
		// true.
		dest.writeByte((byte) (isPoll ? 1 : 0));
		dest.writeByte((byte) (isVip ? 1 : 0));
		dest.writeInt(kindId);
		// writeString accepts null, and readString then returns null, so absent strings survive
		// the round trip.
		dest.writeString(kindName);
		dest.writeInt(lastAuthorId);
		dest.writeLong(lastpost);
		dest.writeString(nick);
		dest.writeInt(numReply);
		dest.writeInt(numView);
		dest.writeInt(pid);
		// writeParcelable stores the concrete class name along with the data, so a null post is
		// also carried through.
		dest.writeParcelable(postDataModel, flags);
		dest.writeInt(privatize);
		dest.writeString(seoDescription);
		dest.writeInt(status);
		dest.writeInt(stype);
		dest.writeString(subject);
		dest.writeInt(tagId);
		dest.writeString(tagName);
		dest.writeInt(tid);
		dest.writeString(uid);
		dest.writeLong(updateTime);
		dest.writeByte((byte) (isCollected ? 1 : 0));
		dest.writeByte((byte) (isDelPro ? 1 : 0));
	}
	/**
	 * Android's unparceling looks up this static CREATOR field by name; it builds single objects
	 * through the private constructor and arrays of the requested size.
	 */
	public static Parcelable.Creator<TopicDetailDataModel> CREATOR = new Creator<TopicDetailDataModel>() {
		@Override
		public TopicDetailDataModel[] newArray(int size) {
			return new TopicDetailDataModel[size];
		}
		@Override
		public TopicDetailDataModel createFromParcel(Parcel source) {
			return new TopicDetailDataModel(source);
		}
	};
	/**
	 * Leaves every field at its Java default (0, false or null) until the injector or the setters
	 * fill it.
	 */
	public TopicDetailDataModel(){}
	/**
	 * Private, so the only way to rebuild an instance from a parcel is through CREATOR.
	 */
	private TopicDetailDataModel(Parcel source) {
		click_11 =source. readInt();
		click_12 =source.readInt();
		click_13 = source.readInt();
		click_14 = source.readInt();
		click_15 =source. readInt();
		dateline = source.readLong();
		displayOrder = source.readInt();
		hot = source.readInt();
		isPoll = source.readByte() != 0;
		isVip =source. readByte() != 0;
		kindId = source.readInt();
		kindName =source. readString();
		lastAuthorId =source. readInt();
		lastpost =source .readLong();
		nick =source. readString();
		numReply =source. readInt();
		numView =source. readInt();
		pid = source.readInt();
		// PostDataModel's class loader is passed so the class name written by writeParcelable can
		// be resolved when the object is read back.
		postDataModel = source.readParcelable(PostDataModel.class.getClassLoader());
		privatize = source.readInt();
		seoDescription =source .readString();
		status = source.readInt();
		stype = source.readInt();
		subject = source.readString();
		tagId = source.readInt();
		tagName = source.readString();
		tid =source.readInt();
		uid = source.readString();
		updateTime = source.readLong();
		// These two byte reads must stay last to mirror the last two writes in writeToParcel.
		isCollected = source.readByte() !=0;
		isDelPro = source.readByte() !=0;
	}
	
}
