/*
 * Represents one picture emoji: its name, its id and a group-level prefix combine into an image
 * URL and a "[name]" text pattern. setEmojiUrl stores the prefix that both URL methods use. It
 * must run before getEmojiUrl or generateUrl return a usable URL. The object moves between Android
 * components as a Parcelable, which carries its strings but not the source-ready flag or the
 * prefix.
 */
package com.m4399.forums.models.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

import java.util.Locale;

@FsonModel
public class ForumsEmojiDataInfo extends CommonEmotionInfo implements Parcelable {
    String unifield;
    /**
     * Hides the name field inherited from CommonEmotionInfo; getName, getPattern and the injector
     * all use this one.
     */
    String name;
    String id;  //用于获取图片

    /** EmojiInfo's url in network **/
    protected String mEmojiUrl;
    /** EmojiInfo's source's identify * */
    protected String mPattern;
    protected String mPreUrl;
    /** emoji's resource is ready**/
    private boolean isSourceReady;
    protected String mGroupId;

    public ForumsEmojiDataInfo() {
    }

    /**
     * Example: with prefix "emo/" and id "12" this returns "emo/12.png"; before setEmojiUrl the
     * prefix is null and the result starts with "null".
     */
    public String generateUrl(String id) {
        return String.format(Locale.CHINA, "%s%s.png", mPreUrl, id);
    }

    public String getEmojiUrl() {
        return mEmojiUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPattern() {
        // The pattern is built once and cached, e.g. name "smile" gives "[smile]"; an unparceled
        // copy keeps the cached value it carried.
        if (mPattern != null) return mPattern;

        StringBuilder sb = new StringBuilder("");
        sb.append("[").append(this.name).append("]");

        this.mPattern = sb.toString();
        return this.mPattern;
    }

    public boolean isSourceReady() {
        return isSourceReady;
    }

    public void setEmojiUrl(String preUrl) {
        mPreUrl = preUrl;
        mEmojiUrl = String.format(Locale.CHINA, "%s%s.png", preUrl, id);
    }

    public void setSourceReady() {
        isSourceReady = true;
    }

    @Override
    public String toString() {
        return "{" +
                "mEmojiUrl='" + mEmojiUrl + '\'' +
                ", name='" + name + '\'' +
                ", mPattern='" + mPattern + '\'' +
                '}';
    }

    /* Parcelable 实现 */

    public static final Creator<ForumsEmojiDataInfo> CREATOR = new Creator<ForumsEmojiDataInfo>() {
        @Override
        public ForumsEmojiDataInfo createFromParcel(Parcel source) {
            return new ForumsEmojiDataInfo(source);
        }

        @Override
        public ForumsEmojiDataInfo[] newArray(int size) {
            return new ForumsEmojiDataInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor; mPreUrl, isSourceReady
     * and position are not written, so a copy has a null prefix and reports not ready.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unifield);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.mEmojiUrl);
        dest.writeString(this.mPattern);
        dest.writeString(this.mGroupId);
    }

    protected ForumsEmojiDataInfo(Parcel in) {
        this.unifield = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.mEmojiUrl = in.readString();
        this.mPattern = in.readString();
        this.mGroupId = in.readString();
    }

}
