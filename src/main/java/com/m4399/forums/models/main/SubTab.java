/*
 * Tab id and name, filled from JSON by its injector and passed between Android components as a
 * Parcelable.
 */
package com.m4399.forums.models.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 首页的子栏目（帖子所属的tab）
 */
@FsonModel
public class SubTab implements Parcelable {

    int id;
    String name;

    public SubTab() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, id then name; a Parcel stores no
        // field names, so reordering one side mixes up the fields.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    protected SubTab(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild SubTab objects and arrays from a
     * Parcel.
     */
    public static final Creator<SubTab> CREATOR = new Creator<SubTab>() {
        @Override
        public SubTab createFromParcel(Parcel source) {
            return new SubTab(source);
        }

        @Override
        public SubTab[] newArray(int size) {
            return new SubTab[size];
        }
    };
}
