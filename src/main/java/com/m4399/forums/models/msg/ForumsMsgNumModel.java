/*
 * Value object for unread counts that is built two ways: from JSON by its injector, such as the
 * push payload in ForumsPushManager, and from a Parcel when passed between Android components.
 * writeToParcel and the Parcel constructor must handle the same seven fields in the same order,
 * six ints followed by one long.
 */
package com.m4399.forums.models.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 各类未读消息的数量，及服务器统计这些数量的时间
 */
@FsonModel
public class ForumsMsgNumModel implements Parcelable {
    /** @我的消息数 **/
    int atMeMessageCount;
    /** 小组消息数 **/
    int groupMessageCount;
    /** 新增粉丝数 **/
    int fansMessageCount;
    /** 动态评论数 **/
    int feedMessageCount;
    /** 收到的赞数 **/
    int likeMessageCount;
    /** 好友申请数 **/
    int friendReqCount;
    /** 统计时间 **/
    long time;

    /**
     * Every count and time start at 0 until the injector or the Parcel constructor fills them.
     */
    public ForumsMsgNumModel() {
    }

    public int getAtMeMessageCount() {
        return atMeMessageCount;
    }

    public int getFansMessageCount() {
        return fansMessageCount;
    }

    public int getFeedMessageCount() {
        return feedMessageCount;
    }

    public int getFriendReqCount() {
        return friendReqCount;
    }

    public int getGroupMessageCount() {
        return groupMessageCount;
    }

    public int getLikeMessageCount() {
        return likeMessageCount;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is at, group, fans, feed, like, friend, then time. A new field has to be added at
        // the same position here and in the Parcel constructor.
        dest.writeInt(this.atMeMessageCount);
        dest.writeInt(this.groupMessageCount);
        dest.writeInt(this.fansMessageCount);
        dest.writeInt(this.feedMessageCount);
        dest.writeInt(this.likeMessageCount);
        dest.writeInt(this.friendReqCount);
        dest.writeLong(this.time);
    }

    /**
     * Reads back in exactly the order written. A mismatch would silently shift values into the
     * wrong counts, because a Parcel carries no field names.
     */
    protected ForumsMsgNumModel(Parcel in) {
        this.atMeMessageCount = in.readInt();
        this.groupMessageCount = in.readInt();
        this.fansMessageCount = in.readInt();
        this.feedMessageCount = in.readInt();
        this.likeMessageCount = in.readInt();
        this.friendReqCount = in.readInt();
        this.time = in.readLong();
    }

    public static final Creator<ForumsMsgNumModel> CREATOR = new Creator<ForumsMsgNumModel>() {
        @Override
        public ForumsMsgNumModel createFromParcel(Parcel source) {
            return new ForumsMsgNumModel(source);
        }

        @Override
        public ForumsMsgNumModel[] newArray(int size) {
            return new ForumsMsgNumModel[size];
        }
    };
}
