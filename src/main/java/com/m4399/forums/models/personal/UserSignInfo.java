/*
 * Holds a user's sign-in record: credit earned, consecutive days, last sign time and a link. It is
 * filled by its injector or its setters and carried between components as a Parcelable. The Parcel
 * write and read follow the same four-field order.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 用户签到信息
 */
@FsonModel
public class UserSignInfo implements Parcelable {
    /** 签到获得的积分 **/
    int credit;
    /** 连续签到天数 **/
    int days;
    /** 上次签到时间戳 **/
    long lastSign;
    /** 签到记录的链接 **/
    String signHref;

    /**
     * Leaves both counts and the timestamp at 0 and the link null. UserInfoModel's public
     * constructors create one of these, so a user model starts with a blank record instead of
     * null.
     */
    public UserSignInfo() {
    }

    public int getCredit() {
        return credit;
    }

    public int getDays() {
        return days;
    }

    public long getLastSign() {
        return lastSign;
    }

    public String getSignHref() {
        return signHref;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setLastSign(long lastSign) {
        this.lastSign = lastSign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay credit, days, lastSign, signHref to match the Parcel constructor.
        dest.writeInt(this.credit);
        dest.writeInt(this.days);
        dest.writeLong(this.lastSign);
        dest.writeString(this.signHref);
    }

    protected UserSignInfo(Parcel in) {
        this.credit = in.readInt();
        this.days = in.readInt();
        this.lastSign = in.readLong();
        this.signHref = in.readString();
    }

    public static final Creator<UserSignInfo> CREATOR = new Creator<UserSignInfo>() {
        @Override
        public UserSignInfo createFromParcel(Parcel source) {
            return new UserSignInfo(source);
        }

        @Override
        public UserSignInfo[] newArray(int size) {
            return new UserSignInfo[size];
        }
    };
}
