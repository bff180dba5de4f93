/*
 * Holds eight push notification switches, each stored as an int where exactly 1 means on. The
 * boolean setters write 1 or 0, and the IsOpen getters compare with 1. The int getters return the
 * raw values for JSON output in PrivacySetModel.persistData. The object can be parceled, as a
 * field of PrivacySetModel or on its own.
 */
package com.m4399.forums.models.set;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class PushSetModel implements Parcelable {

    /**
     * The fields are public and may hold any int from JSON. Only 1 counts as open, so a value such
     * as 2 reads as closed.
     */
    public int all;                //推送选项:全部
    public int feed;               //推送选项:直播动态
    public int forums;             //推送选项:论坛回复
    public int friend;             //推送选项:好友申请
    public int follow;             //推送选项:新增粉丝
    public int pm;                 //推送选项:私信
    public int at;                 //推送选项：@我
    public int like;               //推送选项:收到赞

    public PushSetModel() {
    }

    public int getAll() {
        return all;
    }

    /**
     * Each IsOpen getter passes its raw value through isOpen, so all eight share one rule for what
     * "on" means.
     */
    public boolean getAllIsOpen() {
        return isOpen(this.all);
    }

    public int getAt() {
        return at;
    }

    public boolean getAtIsOpen() { return isOpen(this.at); }

    public int getFeed() {
        return feed;
    }

    public boolean getFeedIsOpen() {
        return isOpen(this.feed);
    }

    public int getFollow() {
        return follow;
    }

    public boolean getFollowIsOpen() {
        return isOpen(this.follow);
    }

    public int getForums() {
        return forums;
    }

    public boolean getForumsIsOpen() {
        return isOpen(this.forums);
    }

    public int getFriend() {
        return friend;
    }

    public boolean getFriendIsOpen() {
        return isOpen(this.friend);
    }

    public int getLike() {
        return like;
    }

    public boolean getLikeIsOpen() {
        return isOpen(this.like);
    }

    public int getPm() {
        return pm;
    }

    public boolean getPmIsOpen() {
        return isOpen(this.pm);
    }

    /**
     * Each boolean setter stores true as 1 and false as 0, the only values that isOpen and the
     * persisted JSON expect.
     */
    public void setAll(boolean all) {
        this.all = all ? 1 : 0;
    }

    public void setAt(boolean at) {
        this.at = at ? 1 : 0;
    }

    public void setFeed(boolean feed) {
        this.feed = feed ? 1 : 0;
    }

    public void setFollow(boolean follow) {
        this.follow = follow ? 1 : 0;
    }

    public void setForums(boolean forums) {
        this.forums = forums ? 1 : 0;
    }

    public void setFriend(boolean friend) {
        this.friend = friend ? 1 : 0;
    }

    public void setLike(boolean like) {
        this.like = like ? 1 : 0;
    }

    public void setPm(boolean pm) {
        this.pm = pm ? 1 : 0;
    }

    /**
     * Strict equality: 0, negative values and anything above 1 all count as closed.
     */
    private boolean isOpen(int pushSetting) {
        return pushSetting == 1;
    }


    //////////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    ///////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All eight push options are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (feed, forums, follow, pm, all, friend, at, like) differs from the order
        // the fields are declared in, and the constructor below follows the write order.
        dest.writeInt(this.feed);
        dest.writeInt(this.forums);
        dest.writeInt(this.follow);
        dest.writeInt(this.pm);
        dest.writeInt(this.all);
        dest.writeInt(this.friend);
        dest.writeInt(this.at);
        dest.writeInt(this.like);
    }

    /**
     * Reads must follow the same eight fields in the same order as writeToParcel.
     */
    protected PushSetModel(Parcel in) {
        // Every value is a plain int, so reading the fields in the wrong order would silently swap
        // settings instead of failing.
        this.feed = in.readInt();
        this.forums = in.readInt();
        this.follow = in.readInt();
        this.pm = in.readInt();
        this.all = in.readInt();
        this.friend = in.readInt();
        this.at = in.readInt();
        this.like = in.readInt();
    }

    public static final Parcelable.Creator<PushSetModel> CREATOR = new Parcelable.Creator<PushSetModel>() {
        @Override
        public PushSetModel createFromParcel(Parcel source) {
            return new PushSetModel(source);
        }

        @Override
        public PushSetModel[] newArray(int size) {
            return new PushSetModel[size];
        }
    };
}
