/*
 * Groups the emojis of one emoticon set and uses the bit flags in stype to tell whether the set is
 * shown, used for matching, or made of text characters. Two views are built lazily and cached
 * behind flags. getEmojis stamps the prefix URL onto each emoji on its first call. getCharEmojis
 * turns each emoji name into a CharEmotionInfo, but only for a char group. setPrefixUrl therefore
 * has to be called before the first getEmojis, because later changes do not reach emojis already
 * stamped.
 */
package com.m4399.forums.models.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@FsonModel
public class ForumsEmojiGroupDataModel implements Parcelable {
    /** 用于判别所属图标是否应当显示的字段 **/
    private static final byte PIC_TYPE_CODE = 1;
    private static final byte MATCH_TYPE_CODE = 2;
    /** 字符表情类型标识 **/
    private static final byte CHAR_TYPE_CODE = 4;

    private boolean hadSetPreurl;
    private boolean hadSetCharList;
    List<ForumsEmojiDataInfo> mEmojis;
    List<CharEmotionInfo> mCharEmojis;

    /** emoji group's type flags**/
    int stype;
    String icon;
    /** emoji's group's title**/
    String mName;

    String mId;
    /** emoji's identity prefix**/
    String mPrefix;
    protected String mPrefixUrl;
    protected String mBaseUrl;

    public ForumsEmojiGroupDataModel() {
    }

    /**
     * Leaves stype, icon, both URLs, the char list and both cache flags as they were; throws if
     * mEmojis is null.
     */
    public void clear() {
        mId = null;
        mName = null;
        mPrefix = null;
        mEmojis.clear();
    }

    public List<CharEmotionInfo> getCharEmojis() {
        // Only a char group sets the flag, so for other groups each call returns a new empty list.
        if (hadSetCharList) return mCharEmojis;

        this.mCharEmojis = new ArrayList<>();
        if (isChar()) {
            for (ForumsEmojiDataInfo emojiInfo : mEmojis) {
                CharEmotionInfo cei = new CharEmotionInfo(emojiInfo.getName());
                mCharEmojis.add(cei);
            }
            hadSetCharList = true;
        }
        return mCharEmojis;
    }

    public List<ForumsEmojiDataInfo> getEmojis() {
        if (hadSetPreurl) return mEmojis;

        for (ForumsEmojiDataInfo emoticon : this.mEmojis) {
            emoticon.setEmojiUrl(getPrefixUrl());
        }
        hadSetPreurl = true;
        return mEmojis;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getPrefixUrl() {
        return mPrefixUrl;
    }

    /**
     * Example: stype 5 is binary 101, so isChar and isShow are true and isMatcher is false.
     */
    public boolean isChar() {
        return (stype & CHAR_TYPE_CODE) == CHAR_TYPE_CODE;
    }

    /**
     * A group counts as empty only by its id, whatever its emoji list holds.
     */
    public boolean isEmpty() {
        return StringUtils.isBlank(mId);
    }

    public boolean isMatcher() {
        return (stype & MATCH_TYPE_CODE) == MATCH_TYPE_CODE;
    }

    public boolean isShow() {
        return (stype & PIC_TYPE_CODE) == PIC_TYPE_CODE;
    }

    public void setPrefixUrl(String preUrl) {
        mPrefixUrl = preUrl;
    }

    @Override
    public String toString() {
        return "ForumsEmojiGroupDataModel{" +
                "mEmojis=" + mEmojis +
                '}';
    }

    /* Parcel 序列化 */

    public static final Creator<ForumsEmojiGroupDataModel> CREATOR = new Creator<ForumsEmojiGroupDataModel>() {
        @Override
        public ForumsEmojiGroupDataModel createFromParcel(Parcel source) {
            return new ForumsEmojiGroupDataModel(source);
        }

        @Override
        public ForumsEmojiGroupDataModel[] newArray(int size) {
            return new ForumsEmojiGroupDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cache flags are not parceled, so an unparceled group reapplies prefix URLs.
        dest.writeString(this.mId);
        dest.writeString(this.mName);
        dest.writeString(this.mPrefix);
        // writeTypedList calls each emoji's writeToParcel; every field here must be read back in
        // the same order by the Parcel constructor.
        dest.writeTypedList(mEmojis);
        dest.writeString(this.mPrefixUrl);
        dest.writeString(this.mBaseUrl);
        dest.writeInt(this.stype);
        dest.writeString(this.icon);
    }

    protected ForumsEmojiGroupDataModel(Parcel in) {
        this.mId = in.readString();
        this.mName = in.readString();
        this.mPrefix = in.readString();
        // mCharEmojis is not parceled, so a copy rebuilds it on its first getCharEmojis call.
        this.mEmojis = in.createTypedArrayList(ForumsEmojiDataInfo.CREATOR);
        this.mPrefixUrl = in.readString();
        this.mBaseUrl = in.readString();
        this.stype = in.readInt();
        this.icon = in.readString();
    }
}
