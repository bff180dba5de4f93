/*
 * Thread and group reference for a feed entry. Its injector parses it, and Parcelable lets it
 * travel inside Intents or Bundles.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 动态里附带的帖子/版块信息（动态json的extra对象）
 */
@FsonModel
public class FeedTagModel implements Parcelable {

    int tid;
    int tagId;
    String tagName;

    public FeedTagModel() {
    }

    public int getTid() {
        return tid;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes tid, tagId and tagName in that order. The Parcel constructor must read them in
        // the same order, since a Parcel stores no field names.
        dest.writeInt(this.tid);
        dest.writeInt(this.tagId);
        dest.writeString(this.tagName);
    }

    protected FeedTagModel(Parcel in) {
        this.tid = in.readInt();
        this.tagId = in.readInt();
        this.tagName = in.readString();
    }

    /**
     * Static CREATOR that Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FeedTagModel> CREATOR = new Creator<FeedTagModel>() {
        @Override
        public FeedTagModel createFromParcel(Parcel source) {
            return new FeedTagModel(source);
        }

        @Override
        public FeedTagModel[] newArray(int size) {
            return new FeedTagModel[size];
        }
    };
}
