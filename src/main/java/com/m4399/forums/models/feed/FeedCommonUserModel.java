/*
 * Holds a user summary that the generated injector fills from JSON and that can travel as a
 * Parcelable. Equality and hash come from uid alone, and getMark falls back to the nick when mark
 * is blank. Parceling writes fourteen fields in a fixed order that the Parcel constructor mirrors,
 * with the boolean stored as one byte.
 */
package com.m4399.forums.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.StringUtils;

@FsonModel
public class FeedCommonUserModel implements Parcelable {

    /**
     * Package-private so the generated injector in the same package can assign fields directly.
     */
    String nick;
    String summary;
    String uid;
    String lastActivityTime;
    String avatar;
    String joinTime;
    String mark;
    int followStatus;
    String funsNum;
    String level;
    String sign;
    boolean verified;
    int visitTime;
    int likeTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getSign() {
        return sign;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getVisitTime() {
        return visitTime;
    }

    public int getLikeTime() {
        return likeTime;
    }

    public String getFunsNum() {
        return funsNum;
    }

    public void setFunsNum(String funsNum) {
        this.funsNum = funsNum;
    }

    public String getLevel() {
        return level;
    }

    public String getMark() {
        // When StringUtils.isBlank reports mark as blank, this returns nick instead, and nick may
        // itself be null.
        return StringUtils.isBlank(mark) ? nick : mark;
    }

    public FeedCommonUserModel() {
    }

    /**
     * Sets only uid and avatar; every other field keeps its default until filled.
     */
    public FeedCommonUserModel(String uid, String avatar) {
        this.uid = uid;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FeedCommonUserModel.class != o.getClass()) return false;
        FeedCommonUserModel that = (FeedCommonUserModel) o;
        // uid must be non-null on this instance, because both equals and hashCode dereference it.
        return this.uid.equals(that.uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nick);
        dest.writeString(this.summary);
        dest.writeString(this.uid);
        dest.writeString(this.lastActivityTime);
        dest.writeString(this.avatar);
        dest.writeString(this.joinTime);
        dest.writeInt(this.followStatus);
        dest.writeInt(this.visitTime);
        dest.writeInt(this.likeTime);
        dest.writeString(this.sign);
        dest.writeString(this.level);
        dest.writeString(this.funsNum);
        dest.writeString(this.mark);
        // verified goes out as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
    }

    /**
     * Field order must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected FeedCommonUserModel(Parcel in) {
        this.nick = in.readString();
        this.summary = in.readString();
        this.uid = in.readString();
        this.lastActivityTime = in.readString();
        this.avatar = in.readString();
        this.joinTime = in.readString();
        this.followStatus = in.readInt();
        this.visitTime = in.readInt();
        this.likeTime = in.readInt();
        this.sign = in.readString();
        this.level = in.readString();
        this.funsNum = in.readString();
        this.mark = in.readString();
        this.verified = in.readByte() != 0;
    }

    public static final Creator<FeedCommonUserModel> CREATOR = new Creator<FeedCommonUserModel>() {
        @Override
        public FeedCommonUserModel createFromParcel(Parcel source) {
            return new FeedCommonUserModel(source);
        }

        @Override
        public FeedCommonUserModel[] newArray(int size) {
            return new FeedCommonUserModel[size];
        }
    };
}
