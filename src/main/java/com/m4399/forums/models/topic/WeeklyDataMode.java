/*
 * Holds one weekly entry. WeeklyDataMode$$Injector fills it from JSON keys, for example "title2"
 * into subTitle and "img2" into subImg, and TopicSimpleDataModel can wrap it through its weekly
 * constructor. It moves between Android components as a Parcelable, and only icon has a setter.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class WeeklyDataMode implements Parcelable {
    int skip;
    String title;
    String subTitle;
    String icon;
    String img;
    String subImg;
    String url;
    int floor;
    /**
     * Filled from the JSON key "time" as a long. Nothing here converts its unit.
     */
    long time;

    public long getTime() {
        return time;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImg() {
        return img;
    }

    public String getSubImg() {
        return subImg;
    }

    public String getIcon() {
        return icon;
    }

    public int getSkip() {
        return skip;
    }

    public String getUrl() {
        return url;
    }

    public int getFloor() {
        return floor;
    }

    public static final Creator<WeeklyDataMode> CREATOR = new Creator<WeeklyDataMode>() {
        @Override
        public WeeklyDataMode createFromParcel(Parcel in) {
            return new WeeklyDataMode(in);
        }

        @Override
        public WeeklyDataMode[] newArray(int size) {
            return new WeeklyDataMode[size];
        }
    };

    public WeeklyDataMode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (time first, floor last) differs from declaration order. The Parcel
        // constructor must follow this sequence exactly, or every later field is read from the
        // wrong bytes.
        dest.writeLong(this.time);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.img);
        dest.writeString(this.subImg);
        dest.writeString(this.icon);
        dest.writeInt(this.skip);
        dest.writeString(this.url);
        dest.writeInt(this.floor);
    }

    protected WeeklyDataMode(Parcel in) {
        // Mirrors writeToParcel field for field, with strings that were written as null coming
        // back as null.
        this.time = in.readLong();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.img = in.readString();
        this.subImg = in.readString();
        this.icon = in.readString();
        this.skip = in.readInt();
        this.url = in.readString();
        this.floor = in.readInt();
    }
}
