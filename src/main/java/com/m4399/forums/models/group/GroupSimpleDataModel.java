/*
 * Summary of one group used in lists. It is filled from JSON by GroupSimpleDataModel$$Injector or
 * built by GroupDetailInfo.getGroupSimpleDataModel. It carries local list state as well: position
 * through PositionAware, selection through ISelectable, and a placeholder flag. Identity rests on
 * tagId alone, through equals and hashCode. Parcelable support writes a fixed sequence of fields,
 * matched by order.
 */
package com.m4399.forums.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.ui.widgets.commonsliding.b.PositionAware;
import com.m4399.forums.utils.intf.ISelectable;
import com.m4399.forumslib.utils.StringUtils;

/**
 *  
 *  圈子基本信息
 */
@FsonModel
public class GroupSimpleDataModel implements PositionAware ,ISelectable,Parcelable {
	/**用户最后签到时间**/
	long lastSignedTime;
	/**圈子编号**/
	int tagId;
	/**主题数**/
	int numTopic;
	/**等级**/
	int grade;
	/**下一等级经验**/
	String nextExper;
	/**签到天数**/
	int days;
	/**圈子图标链接**/
	String iconUrl;
	/**圈子名称**/
	String tagName;
	/**距离升级需要的经验**/
	int exper;
	/**圈子成员数**/
	int numMember;
	/**圈子公告**/
	String announcement;
	/**
	 * Set only through setKindId; the JSON injector does not fill it.
	 */
	private int kindId;
	/**本地列表位置**/
	int position;
	/**占位项**/
	private boolean isBlank;
	/**本地选中加入列表**/
	boolean isSelected;
	
	public GroupSimpleDataModel() {
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two objects are equal when they have the same class and the same tagId; names, counts
		// and local state are ignored.
		if (this == obj) return true;
		if (obj == null) return false;
		// The exact class is compared, so a subclass instance is never equal to a
		// GroupSimpleDataModel.
		if (GroupSimpleDataModel.class != obj.getClass()) return false;
		GroupSimpleDataModel other = (GroupSimpleDataModel) obj;
		
		return this.tagId == other.tagId;
	}
	
	public String getAnnouncement() {
		return announcement;
	}

	public int getDays() {
		return days;
	}

	public int getExper() {
		return exper;
	}

	public int getGrade() {
		return grade;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getKindId() {
		return kindId;
	}

	public long getLastSignedTime() {
		return lastSignedTime;
	}

	public String getNextExper() {
		// When StringUtils.isBlank reports the stored value blank, "0" is returned instead, so
		// callers get a number-like string.
		return StringUtils.isBlank(nextExper) ? "0" : nextExper;
	}

	public int getNumMember() {
		return numMember;
	}

	public int getNumTopic() {
		return numTopic;
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	@Override
	public int hashCode() {
		// Depends on tagId alone, matching equals. For example, tagId 5 gives 31 * 1 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + tagId;
		return result;
	}
	
	public boolean isBlank() {
		// True when this entry is a placeholder item in a list rather than a real group.
		return isBlank;
	}
	
	@Override
	public boolean isMSelected() {
		// Reports the local selection flag set through setMSelected.
		return isSelected;
	}
	
	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public void setBlank(boolean isBlank) {
		this.isBlank = isBlank;
	}
	
	public void setDays(int days) {
		this.days = days;
	}

	public void setExper(int exper) {
		this.exper = exper;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setKindId(int kindId) {
		this.kindId = kindId;
	}
	
	public void setLastSignedTime(long lastSignedTime) {
		this.lastSignedTime = lastSignedTime;
	}
	@Override
	public void setMSelected(boolean newState) {
		this.isSelected = newState;
	}

	public void setNextExper(String nextExper) {
		this.nextExper = nextExper;
	}

	public void setNumMember(int numMember) {
		this.numMember = numMember;
	}

	public void setNumTopic(int numTopic) {
		this.numTopic = numTopic;
	}
	
	@Override
	public void setPosition(int position) {
		this.position = position;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.tagId);
		dest.writeString(this.tagName);
		dest.writeString(this.iconUrl);
		dest.writeInt(this.numTopic);
		dest.writeInt(this.numMember);
		dest.writeInt(this.grade);
		dest.writeLong(this.lastSignedTime);
		dest.writeInt(this.days);
		dest.writeInt(this.position);
		// Parcel has no boolean write here, so the flag is stored as a byte (1 for true, 0 for
		// false). The reader treats any nonzero byte as true.
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeInt(this.kindId);
		dest.writeByte(this.isBlank ? (byte) 1 : (byte) 0);
	}

	private GroupSimpleDataModel(Parcel in) {
		this.tagId = in.readInt();
		this.tagName = in.readString();
		this.iconUrl = in.readString();
		this.numTopic = in.readInt();
		this.numMember = in.readInt();
		this.grade = in.readInt();
		this.lastSignedTime = in.readLong();
		this.days = in.readInt();
		this.position = in.readInt();
		this.isSelected = in.readByte() != 0;
		this.kindId = in.readInt();
		this.isBlank = in.readByte() != 0;
	}

	/**
	 * Also used by CardAdInfo to rebuild its typed tags list from a Parcel.
	 */
	public static Parcelable.Creator<GroupSimpleDataModel> CREATOR = new Parcelable.Creator<GroupSimpleDataModel>() {
		@Override
		public GroupSimpleDataModel createFromParcel(Parcel source) {
			return new GroupSimpleDataModel(source);
		}

		@Override
		public GroupSimpleDataModel[] newArray(int size) {
			return new GroupSimpleDataModel[size];
		}
	};
	
}
