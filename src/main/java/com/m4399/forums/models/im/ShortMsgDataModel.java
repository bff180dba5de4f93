/*
 * Summarises one conversation with another user, identified by toUid, as filled from JSON by
 * ShortMsgDataModel$$Injector. Two summaries count as the same conversation when their toUid
 * matches; hashCode builds its result from toUid parsed as a number. getFriendDataModel gives a
 * FriendDataModel view of the other party, which is created once, refreshed on each call and
 * carried along when the object is parcelled.
 */
package com.m4399.forums.models.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.StringUtils;

@FsonModel
public class ShortMsgDataModel implements Parcelable {
    String avatar;
    String fromUid;
    int gtid;
    boolean isBlack;
    String lastMessage;
    String lastReplyUid;
    long lastTimeLong;
    String lastTimeStr;
    String nickName;
    int numNew;
    int tid;
    String toUid;
    String mark;
    boolean verified;

    /**
     * Created on the first getFriendDataModel call, or restored from a parcel, and then reused for
     * the life of this object.
     */
    private FriendDataModel friendDataModel;

    public ShortMsgDataModel() {
    }

    /**
     * Equality depends only on toUid and uses an exact class match, so a subclass instance never
     * equals a plain ShortMsgDataModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (ShortMsgDataModel.class != o.getClass())
            return false;
        ShortMsgDataModel other = (ShortMsgDataModel) o;
        return StringUtils.equals(toUid, other.toUid);
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The same instance is returned on every call. On each call its avatar, nickname, uid,
     * blacklist flag and mark are overwritten from this summary, so caller changes to those five
     * are lost on the next call. Its other fields keep whatever they last held.
     */
    public FriendDataModel getFriendDataModel() {
        if (friendDataModel == null) {
            friendDataModel = new FriendDataModel();
        }
        friendDataModel.setAvatar(this.avatar);
        friendDataModel.setNickName(this.nickName);
        // The friend's uid is the other party of the conversation, toUid, not fromUid.
        friendDataModel.setUid(this.toUid);
        friendDataModel.setBlack(this.isBlack);
        friendDataModel.setMark(this.mark);
        return friendDataModel;
    }

    public String getFromUid() {
        return fromUid;
    }

    public int getGtid() {
        return gtid;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    /**
     * @return 最后一次回复的用户id
     */
    public String getLastReplyUid() {
        return lastReplyUid;
    }

    /**
     * @return 与此用户会话中最后一次回复的时间
     */
    public long getLastTimeLong() {
        return lastTimeLong;
    }

    public String getLastTimeStr() {
        return lastTimeStr;
    }

    /**
     * When StringUtils.isBlank reports the mark as blank, the nickname is returned instead.
     */
    public String getMark() {
        return StringUtils.isBlank(mark) ? nickName : mark;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * @return 未读的会话消息条数
     */
    public int getNumNew() {
        return numNew;
    }

    public int getTid() {
        return tid;
    }

    /**
     * @return 与哪个用户有会话,即用户id
     */
    public String getToUid() {
        return toUid;
    }

    /**
     * toUid is parsed as a long and added to 31, and the sum is cast to int. For example, toUid
     * "100" gives 131. A null or non-numeric toUid throws inside the try, and the exception is
     * swallowed, leaving the result at 1. Equal toUid strings always give equal hashes, which
     * keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        try {
            result = (int) (prime * result + Long.valueOf(toUid));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 是否已将此用户拉入黑名单
     */
    public boolean isBlack() {
        return isBlack;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBlack(boolean isBlack) {
        this.isBlack = isBlack;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setGtid(int gtid) {
        this.gtid = gtid;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastReplyUid(String lastReplyUid) {
        this.lastReplyUid = lastReplyUid;
    }

    public void setLastTimeLong(long lastTimeLong) {
        this.lastTimeLong = lastTimeLong;
    }

    public void setLastTimeStr(String lastTimeStr) {
        this.lastTimeStr = lastTimeStr;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNumNew(int numNew) {
        this.numNew = numNew;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    /**
     * The result leaves out mark, verified and the friend view.
     */
    @Override
    public String toString() {
        return "ShortMsgDataModel [avatar=" + avatar + ", fromUid=" + fromUid
                + ", gtid=" + gtid + ", isBlack=" + isBlack + ", lastMessage="
                + lastMessage + ", lastReplyUid=" + lastReplyUid
                + ", lastTimeLong=" + lastTimeLong + ", lastTimeStr="
                + lastTimeStr + ", nickName=" + nickName + ", numNew=" + numNew
                + ", tid=" + tid + ", toUid=" + toUid + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeString(this.fromUid);
        dest.writeInt(this.gtid);
        // Booleans are written as a single byte, 1 or 0, and read back as true for any nonzero
        // byte.
        dest.writeByte(this.isBlack ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastMessage);
        dest.writeString(this.lastReplyUid);
        dest.writeLong(this.lastTimeLong);
        dest.writeString(this.lastTimeStr);
        dest.writeString(this.nickName);
        dest.writeInt(this.numNew);
        dest.writeInt(this.tid);
        dest.writeString(this.toUid);
        dest.writeString(this.mark);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        // writeParcelable records the object's class together with its data, and it also accepts
        // null, so a summary whose friend view was never created round-trips with a null view.
        dest.writeParcelable(this.friendDataModel, flags);
    }

    protected ShortMsgDataModel(Parcel in) {
        this.avatar = in.readString();
        this.fromUid = in.readString();
        this.gtid = in.readInt();
        this.isBlack = in.readByte() != 0;
        this.lastMessage = in.readString();
        this.lastReplyUid = in.readString();
        this.lastTimeLong = in.readLong();
        this.lastTimeStr = in.readString();
        this.nickName = in.readString();
        this.numNew = in.readInt();
        this.tid = in.readInt();
        this.toUid = in.readString();
        this.mark = in.readString();
        this.verified = in.readByte() != 0;
        // The class loader of FriendDataModel is passed so that the recorded class can be resolved
        // when the view is rebuilt.
        this.friendDataModel = in.readParcelable(FriendDataModel.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the protected constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ShortMsgDataModel> CREATOR = new Parcelable.Creator<ShortMsgDataModel>() {
        @Override
        public ShortMsgDataModel createFromParcel(Parcel source) {
            return new ShortMsgDataModel(source);
        }

        @Override
        public ShortMsgDataModel[] newArray(int size) {
            return new ShortMsgDataModel[size];
        }
    };
}
