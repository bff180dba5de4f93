/*
 * Describes a feed theme: title, description, images, icons, url, status and feed count. It is
 * filled by FeedThemeModel$$Injector and travels inside FeedModel through a Parcel. Equality and
 * hash use id alone.
 */
package com.m4399.forums.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class FeedThemeModel implements Parcelable {
    /**
     * Read from sid; the equality and hash key, and the value FeedModel.getThemeId returns.
     */
    int id;
    String pic;
    String mainFeedPic;
    String title;
    int type;
    /**
     * Kept as the String read from feed_num, not as a number.
     */
    String totalFeedCount;
    String desc;
    String url;
    String descIcon;
    /**
     * Read from mold_icon; the Parcel pair leaves it out, so a copy rebuilt from a Parcel has it
     * null.
     */
    String typeIcon;

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Compares exact classes, so a subclass instance never equals a FeedThemeModel.
        if (obj == null || FeedThemeModel.class != obj.getClass())
            return false;
        FeedThemeModel other = (FeedThemeModel) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public String getTotalFeedCount() {
        return totalFeedCount;
    }

    public void setTotalFeedCount(String totalFeedCount) {
        this.totalFeedCount = totalFeedCount;
    }

    public String getMainFeedPic() {
        return mainFeedPic;
    }

    public String getDescIcon() {
        return descIcon;
    }

    public FeedThemeModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these nine values in this same order; both must change
        // together.
        dest.writeInt(this.id);
        dest.writeString(this.pic);
        dest.writeString(this.mainFeedPic);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.totalFeedCount);
        dest.writeString(this.desc);
        dest.writeString(this.url);
        dest.writeString(this.descIcon);
    }

    protected FeedThemeModel(Parcel in) {
        this.id = in.readInt();
        this.pic = in.readString();
        this.mainFeedPic = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.totalFeedCount = in.readString();
        this.desc = in.readString();
        this.url = in.readString();
        this.descIcon = in.readString();
    }

    /**
     * Lets Android rebuild the theme when FeedModel's Parcel constructor reads it with
     * readParcelable.
     */
    public static final Parcelable.Creator<FeedThemeModel> CREATOR = new Parcelable.Creator<FeedThemeModel>() {
        @Override
        public FeedThemeModel createFromParcel(Parcel source) {
            return new FeedThemeModel(source);
        }

        @Override
        public FeedThemeModel[] newArray(int size) {
            return new FeedThemeModel[size];
        }
    };
}
