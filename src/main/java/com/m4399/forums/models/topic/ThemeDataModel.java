/*
 * Holds one post that a list places at a given floor; it is parsed by its injector and passed
 * between components as a Parcelable. Both floor and skip are plain ints with no range check in
 * this class. A value never set reads as 0, and strings as null.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 首页列表中按楼层插入的专题/活动帖
 */
@FsonModel
public class ThemeDataModel implements Parcelable {

    int tid;
    String title;
    String img;
    int numReply;
    long time;
    /** 插入到列表中的位置 **/
    int floor;
    /** 2：活动，3：专题 **/
    int skip;

    public ThemeDataModel() {
    }

    public int getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getNumReply() {
        return numReply;
    }

    public long getTime() {
        return time;
    }

    public int getFloor() {
        return floor;
    }

    public int getSkip() {
        return skip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order tid, title, img, numReply, time, floor, skip must match the Parcel
        // constructor exactly.
        dest.writeInt(this.tid);
        dest.writeString(this.title);
        dest.writeString(this.img);
        dest.writeInt(this.numReply);
        dest.writeLong(this.time);
        dest.writeInt(this.floor);
        dest.writeInt(this.skip);
    }

    protected ThemeDataModel(Parcel in) {
        this.tid = in.readInt();
        this.title = in.readString();
        this.img = in.readString();
        this.numReply = in.readInt();
        this.time = in.readLong();
        this.floor = in.readInt();
        this.skip = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name when reading one ThemeDataModel, or an array of
     * them, from a Parcel.
     */
    public static final Creator<ThemeDataModel> CREATOR = new Creator<ThemeDataModel>() {
        @Override
        public ThemeDataModel createFromParcel(Parcel source) {
            return new ThemeDataModel(source);
        }

        @Override
        public ThemeDataModel[] newArray(int size) {
            return new ThemeDataModel[size];
        }
    };
}
