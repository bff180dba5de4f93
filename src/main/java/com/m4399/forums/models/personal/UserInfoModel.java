/*
 * Holds one user's profile, counters and flags. It can be filled field by field by its injector,
 * built directly from a uid and nick name, or rebuilt from a Parcel. equals and hashCode rest only
 * on uid and nick name, so two models with different counters still match. The Parcel write and
 * read cover every field in one fixed order, and the nested sign info, privacy set and medal list
 * travel with it.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.set.PrivacySetModel;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 用户资料：登录用户的个人信息，也用作动态、消息里的用户昵称
 */
@FsonModel
public class UserInfoModel implements Parcelable {
    /**
     * Fields are package-private so the injector in this package can assign them without setters;
     * many have getters only.
     */
    String uid;
    String nickName;
    String avatar;
    String sign;
    int grade;
    int credit;
    int numTopic;
    int numReply;
    int numDigest;
    int numMedal;
    int numGroup;
    int numCollect;
    int numFriend;
    /** 个人主页是否隐藏，1为隐藏 **/
    int privacy;
    /** 发帖是否同步到动态，1为同步 **/
    int syncTopic;
    boolean verified;
    /** 装扮的更新时间 **/
    long decoTimestamp;
    /** 是否有日常任务 **/
    boolean dayTask;
    String dayTaskUrl;
    String medalHref;

    /**
     * The sign info comes from its own object; the privacy set from the userInfo JSON's
     * notification, privacy_index and feed_thread, or from the local settings when read back.
     */
    UserSignInfo signInfo;
    /**
     * Null until the injector or setPrivacySetModel sets it; no constructor in this class creates
     * one.
     */
    PrivacySetModel privacySetModel;
    /** 勋章列表，来自userInfo下的medal数组 **/
    List<MedalInfo> medalInfo;

    /**
     * signInfo starts non-null, so a model parsed from a login reply can be saved to the user info
     * table, which reads it unchecked.
     */
    public UserInfoModel() {
        signInfo = new UserSignInfo();
    }

    /**
     * Calls this() first so signInfo is created here too; every other field keeps its Java default
     * of 0, false or null.
     */
    public UserInfoModel(String uid, String nickName) {
        this();
        this.uid = uid;
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCredit() {
        return credit;
    }

    public boolean getDayTask() {
        return dayTask;
    }

    public String getDayTaskUrl() {
        return dayTaskUrl;
    }

    public long getDecoTimestamp() {
        return decoTimestamp;
    }

    public int getGrade() {
        return grade;
    }

    public List<MedalInfo> getMedalInfo() {
        return medalInfo;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show through this
     * model and are what writeToParcel writes.
     */
    public void setMedalInfo(List<MedalInfo> medalInfo) {
        this.medalInfo = medalInfo;
    }

    public String getMedalHref() {
        return medalHref;
    }

    public String getNickName() {
        return nickName;
    }

    public int getNumCollect() {
        return numCollect;
    }

    public int getNumDigest() {
        return numDigest;
    }

    public int getNumFriend() {
        return numFriend;
    }

    public int getNumGroup() {
        return numGroup;
    }

    public int getNumMedal() {
        return numMedal;
    }

    public int getNumReply() {
        return numReply;
    }

    public int getNumTopic() {
        return numTopic;
    }

    public int getPrivacy() {
        return privacy;
    }

    public PrivacySetModel getPrivacySetModel() {
        return privacySetModel;
    }

    public String getSign() {
        return sign;
    }

    public UserSignInfo getSignInfo() {
        return signInfo;
    }

    public int getSyncTopic() {
        return syncTopic;
    }

    public String getUid() {
        return uid;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNumDigest(int numDigest) {
        this.numDigest = numDigest;
    }

    public void setNumReply(int numReply) {
        this.numReply = numReply;
    }

    public void setNumTopic(int numTopic) {
        this.numTopic = numTopic;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setPrivacySetModel(PrivacySetModel privacySetModel) {
        this.privacySetModel = privacySetModel;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Accepts null, which replaces the non-null signInfo that the public constructors set up.
     */
    public void setSignInfo(UserSignInfo signInfo) {
        this.signInfo = signInfo;
    }

    public void setSyncTopic(int syncTopic) {
        this.syncTopic = syncTopic;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Two models are equal when uid and nick name match, so the same @nick is spanned once.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserInfoModel)) {
            return false;
        }
        UserInfoModel that = (UserInfoModel) o;
        return StringUtils.equals(uid, that.uid) && StringUtils.equals(nickName, that.nickName);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal models hash alike, and a null field
        // counts as 0. For uid "a" and a null nick name the result is 31 * 97 + 0 = 3007.
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (nickName != null ? nickName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Shows only the two fields that equals compares.
        return "UserInfoModel{uid='" + uid + "', nickName='" + nickName + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field. Inserting a field in one place and not the other shifts every later read onto the
        // wrong bytes.
        dest.writeString(this.uid);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.sign);
        dest.writeInt(this.grade);
        dest.writeInt(this.credit);
        dest.writeInt(this.numTopic);
        dest.writeInt(this.numReply);
        dest.writeInt(this.numDigest);
        dest.writeInt(this.numMedal);
        dest.writeInt(this.numGroup);
        dest.writeInt(this.numCollect);
        dest.writeInt(this.numFriend);
        dest.writeInt(this.privacy);
        dest.writeInt(this.syncTopic);
        // Booleans travel as one byte, 1 or 0, and are read back as true for any non-zero byte.
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeLong(this.decoTimestamp);
        dest.writeByte(this.dayTask ? (byte) 1 : (byte) 0);
        dest.writeString(this.dayTaskUrl);
        dest.writeString(this.medalHref);
        // Nested Parcelables are written with their class name, so the reader has to pass a class
        // loader that can find that class.
        dest.writeParcelable(this.signInfo, flags);
        dest.writeParcelable(this.privacySetModel, flags);
        // A null list is written as length -1 and comes back as null from createTypedArrayList,
        // not as an empty list.
        dest.writeTypedList(this.medalInfo);
    }

    /**
     * Unlike the public constructors, this one does not call this(), so signInfo is exactly what
     * the parcel held and is null if it was null when written.
     */
    protected UserInfoModel(Parcel in) {
        this.uid = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.sign = in.readString();
        this.grade = in.readInt();
        this.credit = in.readInt();
        this.numTopic = in.readInt();
        this.numReply = in.readInt();
        this.numDigest = in.readInt();
        this.numMedal = in.readInt();
        this.numGroup = in.readInt();
        this.numCollect = in.readInt();
        this.numFriend = in.readInt();
        this.privacy = in.readInt();
        this.syncTopic = in.readInt();
        this.verified = in.readByte() != 0;
        this.decoTimestamp = in.readLong();
        this.dayTask = in.readByte() != 0;
        this.dayTaskUrl = in.readString();
        this.medalHref = in.readString();
        this.signInfo = in.readParcelable(UserSignInfo.class.getClassLoader());
        this.privacySetModel = in.readParcelable(PrivacySetModel.class.getClassLoader());
        this.medalInfo = in.createTypedArrayList(MedalInfo.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild models from a Parcel, and uses
     * newArray for arrays of them.
     */
    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel source) {
            return new UserInfoModel(source);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };
}
