/*
 * Holds the content for sharing a topic: summary, title, image, url and the topic itself. The
 * injector fills the four strings from JSON. topicInfo is set only through setTopicInfo or by
 * reading from a parcel. The whole object, nested topic included, can be passed between components
 * as a Parcelable.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class ShareDateInfo implements Parcelable{

    String summary;
    String title;
    String image;
    String url;
    /**
     * Can stay null when the object comes from JSON. Parceling handles a null value.
     */
    TopicDetailDataModel topicInfo;

    public ShareDateInfo() {

    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public TopicDetailDataModel getTopicInfo() {
        return topicInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setTopicInfo(TopicDetailDataModel topicInfo) {
        this.topicInfo = topicInfo;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    ///////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(url);
        // The nested topic goes last, and writeParcelable needs it to be a Parcelable. The
        // constructor below reads the five values in this same order.
        dest.writeParcelable(topicInfo, flags);
    }

    protected ShareDateInfo(Parcel in) {
        this.summary = in.readString();
        this.title = in.readString();
        this.image = in.readString();
        this.url = in.readString();
        // The class loader of TopicDetailDataModel lets the nested topic be rebuilt. If null was
        // written, null comes back.
        this.topicInfo = in.readParcelable(TopicDetailDataModel.class.getClassLoader());
    }

    public static final Creator<ShareDateInfo> CREATOR = new Creator<ShareDateInfo>() {
        @Override
        public ShareDateInfo createFromParcel(Parcel source) {
            return new ShareDateInfo(source);
        }

        @Override
        public ShareDateInfo[] newArray(int size) {
            return new ShareDateInfo[size];
        }
    };
}
