/*
 * Describes one friend entry as filled from JSON by FriendDataModel$$Injector. It exposes the
 * entry through getters and setters. getMark gives the name to show, preferring the mark over the
 * nickname. The object travels between Android components as a Parcelable whose write and read
 * orders mirror each other.
 */
package com.m4399.forums.models.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.StringUtils;

@FsonModel
public class FriendDataModel implements Parcelable {
    String note;
    String uid;
    int gid;
    boolean isBlack;
    String nickName;
    int num;
    String sign;
    String avatar;
    long time;
    String userName;
    String mark;

    public FriendDataModel() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGid() {
        return gid;
    }

    /**
     * When StringUtils.isBlank reports the mark as blank, the nickname is returned instead. A
     * friend with no mark and nickName "Tom" therefore shows "Tom".
     */
    public String getMark() {
        return StringUtils.isBlank(mark) ? nickName : mark;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNote() {
        return note;
    }

    public int getNum() {
        return num;
    }

    public String getSign() {
        return sign;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written in an order that differs from their declaration order. The protected
     * Parcel constructor must read them in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeInt(this.gid);
        dest.writeString(this.nickName);
        dest.writeString(this.note);
        dest.writeInt(this.num);
        dest.writeLong(this.time);
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        // The boolean is stored as one byte, 1 or 0. The constructor turns any nonzero byte back
        // into true.
        dest.writeByte(this.isBlack ? (byte) 1 : (byte) 0);
        dest.writeString(this.mark);
        dest.writeString(this.sign);
    }

    protected FriendDataModel(Parcel in) {
        this.avatar = in.readString();
        this.gid = in.readInt();
        this.nickName = in.readString();
        this.note = in.readString();
        this.num = in.readInt();
        this.time = in.readLong();
        this.uid = in.readString();
        this.userName = in.readString();
        this.isBlack = in.readByte() != 0;
        this.mark = in.readString();
        this.sign = in.readString();
    }

    /**
     * createFromParcel passes the Parcel to the protected constructor, which reads the fields in
     * the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<FriendDataModel> CREATOR = new Parcelable.Creator<FriendDataModel>() {
        @Override
        public FriendDataModel createFromParcel(Parcel source) {
            return new FriendDataModel(source);
        }

        @Override
        public FriendDataModel[] newArray(int size) {
            return new FriendDataModel[size];
        }
    };
}
