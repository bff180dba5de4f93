/*
 * Medal record made of server fields plus three display flags that list code sets after parsing.
 * Only the five server fields are parcelled, so after a Parcel round trip the display flags are
 * false and must be set again.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 勋章信息
 */
@FsonModel
public class MedalInfo implements Parcelable {

    String medalName;
    String medalPic;
    /** 获得时间，格式 yyyy-MM-dd **/
    String startTime;
    /** 有效期至，格式 yyyy-MM-dd **/
    String endTime;
    /** 是否在有效期内 **/
    boolean effective;

    /** 勋章墙上的显示状态，不从json读取 **/
    boolean needShowYear;
    /**
     * Like needShowYear, it is set only through its setter and is never written to the Parcel.
     */
    boolean needShowMonth;
    boolean lastItem;

    public MedalInfo() {
    }

    public String getMedalName() {
        return medalName;
    }

    public String getMedalPic() {
        return medalPic;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isEffective() {
        return effective;
    }

    public boolean isNeedShowYear() {
        return needShowYear;
    }

    public void setNeedShowYear(boolean needShowYear) {
        this.needShowYear = needShowYear;
    }

    public boolean isNeedShowMonth() {
        return needShowMonth;
    }

    public void setNeedShowMonth(boolean needShowMonth) {
        this.needShowMonth = needShowMonth;
    }

    public boolean isLastItem() {
        return lastItem;
    }

    public void setIsLastItem(boolean lastItem) {
        this.lastItem = lastItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.medalName);
        dest.writeString(this.medalPic);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // Stored as one byte: 1 for true, 0 for false.
        dest.writeByte(this.effective ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the four strings and then the byte, in the same order writeToParcel wrote them.
     */
    protected MedalInfo(Parcel in) {
        this.medalName = in.readString();
        this.medalPic = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        // Any nonzero byte reads back as true, which matches the 1 written for true.
        this.effective = in.readByte() != 0;
    }

    public static final Creator<MedalInfo> CREATOR = new Creator<MedalInfo>() {
        @Override
        public MedalInfo createFromParcel(Parcel source) {
            return new MedalInfo(source);
        }

        @Override
        public MedalInfo[] newArray(int size) {
            return new MedalInfo[size];
        }
    };
}
