/*
 * Holds one entry of a personal feed. The injector fills its package-private fields from JSON,
 * getters expose them, and the Parcelable methods copy the entry between components. The post day,
 * the post month and the same-month test are all derived from postTime through DateUtil.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, and showDate
 * exists only in memory.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.DateUtil;

import java.util.Calendar;

@FsonModel
public class FeedThreadModel implements Parcelable{
    /**
     * The fields are package-private so that the injector in this package can assign them
     * directly.
     */
    String nick;
    int commentNum;
    String uid;
    long postTime;
    int feedId;
    FeedTagModel tagModel;
    String timeintDisplay;
    String avatar;
    int type;
    String[] pics;
    String content;
    /**
     * Display flag set by callers; it is neither parsed from JSON nor written to the Parcel, so a
     * copy read back from a Parcel has it false.
     */
    private boolean showDate;

    public FeedThreadModel() {
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public int getFeedId() {
        return feedId;
    }

    public String getNick() {
        return nick;
    }

    public int getPostDay() {
        return DateUtil.getDay(getPostTime());
    }

    public int getPostMonth() {
        return DateUtil.getMonth(getPostTime());
    }

    public long getPostTime() {
        return postTime;
    }

    public FeedTagModel getTagModel() {
        return tagModel;
    }

    public String getTimeintDisplay() {
        return timeintDisplay;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * Takes an int, which is widened to the long field.
     */
    public void setPostTime(int postTime) {
        this.postTime = postTime;
    }

    public void setTagModel(FeedTagModel tagModel) {
        this.tagModel = tagModel;
    }

    public void setTimeintDisplay(String timeintDisplay) {
        this.timeintDisplay = timeintDisplay;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    /**
     * Reads the current month first, then reuses the same Calendar for the post time after
     * DateUtil.convertToMilliseconds converts it. Calendar.MONTH is zero-based on both sides, so
     * the two values compare directly. Only the month field is compared and the year is not
     * checked: a post made in March of any year matches while it is March now.
     */
    public boolean isCurrentMouth() {
        Calendar calendar = Calendar.getInstance();
        int currentMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(DateUtil.convertToMilliseconds(getPostTime()));
        int postMonth = calendar.get(Calendar.MONTH);
        return postMonth == currentMonth;
    }

    public boolean showDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout, and the Parcel constructor must read the
        // same types in the same order, or later fields get wrong values.
        dest.writeString(this.nick);
        dest.writeString(this.uid);
        dest.writeString(this.timeintDisplay);
        dest.writeInt(this.commentNum);
        dest.writeString(this.avatar);
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeLong(this.postTime);
        dest.writeInt(this.feedId);
        // writeStringArray here pairs with createStringArray in the constructor.
        dest.writeStringArray(this.pics);
        // FeedTagModel is written as a Parcelable, so readParcelable below needs a class loader
        // that can find that class.
        dest.writeParcelable(this.tagModel, flags);
    }

    protected FeedThreadModel(Parcel in) {
        this.nick = in.readString();
        this.uid = in.readString();
        this.timeintDisplay = in.readString();
        this.commentNum = in.readInt();
        this.avatar = in.readString();
        this.type = in.readInt();
        this.content = in.readString();
        this.postTime = in.readLong();
        this.feedId = in.readInt();
        this.pics = in.createStringArray();
        // The class loader of FeedTagModel is passed so the nested object can be recreated.
        this.tagModel = in.readParcelable(FeedTagModel.class.getClassLoader());
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<FeedThreadModel> CREATOR = new Creator<FeedThreadModel>() {
        @Override
        public FeedThreadModel createFromParcel(Parcel source) {
            return new FeedThreadModel(source);
        }

        @Override
        public FeedThreadModel[] newArray(int size) {
            return new FeedThreadModel[size];
        }
    };

}
