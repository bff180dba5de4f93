/*
 * Holds one search hot word, a title plus a locate value, which can be filled from JSON by its
 * injector or changed through setters. It can travel between Android components as a Parcelable,
 * written by writeToParcel and rebuilt through CREATOR.
 */
package com.m4399.forums.models.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class HotWordInfo implements Parcelable {


    String title;
    String locate;

    public String getLocate() {
        return locate;
    }

    public String getTitle() {
        return title;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is title, then locate, and the private Parcel constructor reads in that
        // same order, so the two must change together.
        dest.writeString(title);
        dest.writeString(locate);
    }

    public HotWordInfo() {
    }

    private HotWordInfo(Parcel in) {
        title = in.readString();
        locate = in.readString();
    }

    /**
     * Android rebuilds instances through this field, which routes every parcel read to the private
     * constructor.
     */
    public static Creator<HotWordInfo> CREATOR = new Creator<HotWordInfo>() {
        @Override
        public HotWordInfo createFromParcel(Parcel source) {
            return new HotWordInfo(source);
        }

        @Override
        public HotWordInfo[] newArray(int size) {
            return new HotWordInfo[size];
        }
    };


}
