/*
 * Holds the board and category of a post as two id-and-name pairs plus an icon link. It is filled
 * by its injector and moved between components as a Parcelable. An id that was never set reads as
 * 0, and a string as null.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 帖子详情中帖子所在版块及分类的信息
 */
@FsonModel
public class TopicGroupInfo implements Parcelable {

    int tagId;
    String tagName;
    String iconUrl;
    int kindId;
    String kindName;

    public TopicGroupInfo() {
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getKindId() {
        return kindId;
    }

    public String getKindName() {
        return kindName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as tagId, tagName, iconUrl, kindId, kindName, and must be read back
        // in that same order.
        dest.writeInt(this.tagId);
        dest.writeString(this.tagName);
        dest.writeString(this.iconUrl);
        dest.writeInt(this.kindId);
        dest.writeString(this.kindName);
    }

    /**
     * Rebuilds correctly only from a parcel produced by writeToParcel; any other layout misreads
     * the fields.
     */
    protected TopicGroupInfo(Parcel in) {
        this.tagId = in.readInt();
        this.tagName = in.readString();
        this.iconUrl = in.readString();
        this.kindId = in.readInt();
        this.kindName = in.readString();
    }

    public static final Creator<TopicGroupInfo> CREATOR = new Creator<TopicGroupInfo>() {
        @Override
        public TopicGroupInfo createFromParcel(Parcel source) {
            return new TopicGroupInfo(source);
        }

        @Override
        public TopicGroupInfo[] newArray(int size) {
            return new TopicGroupInfo[size];
        }
    };
}
