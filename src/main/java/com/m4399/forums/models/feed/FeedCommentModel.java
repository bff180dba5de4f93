/*
 * Holds one feed comment that the generated injector fills from JSON, together with integer span
 * bounds and a cached SpannableStringBuilder for display. Only commentEnd and toNickEnd are
 * computed here, by their start setters; every other bound is stored as given. Identity is the id
 * alone. clone drops the cached builder. Parceling writes eighteen fields in a fixed order that
 * the Parcel constructor reads back in the same order, and ssb is never parceled. So both clones
 * and unparceled copies need a new builder set before use.
 */
package com.m4399.forums.models.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.utils.text.SpannableStringBuilder;

@FsonModel
public class FeedCommentModel implements Parcelable, Cloneable {

    /**
     * Fields are package-private so the generated injector in this package can assign them
     * directly.
     */
    int id;
    String uid;
    int pid;
    String toUid;
    int toPid;
    String nick;
    String content;//回复内容或者评论
    long dateLine;
    String toNick;
    int nickEnd;
    int replyStart;
    int replyEnd;
    int toNickStart;
    int toNickEnd;
    int commentStart;
    int commentEnd;
    int timeStart;
    int timeEnd;
    /**
     * Not parceled and cleared by clone, so it lives only on the instance it was set on.
     */
    SpannableStringBuilder ssb;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals a base instance, even
        // with the same id.
        if (o == null || FeedCommentModel.class != o.getClass()) return false;
        FeedCommentModel that = (FeedCommentModel) o;
        // Only id is compared, so two comments with the same id but different text count as equal;
        // hashCode returns id to stay consistent.
        return this.id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public FeedCommentModel clone() {
        FeedCommentModel clone = null;
        try {
            clone = (FeedCommentModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch does not run in practice; if it did,
            // it would return a model with every field at its default.
            clone = new FeedCommentModel();
        }
        // Clearing the builder keeps the copy from sharing the original's mutable display text;
        // callers must set a fresh one.
        clone.ssb = null;
        return clone;
    }

    public int getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(int timeStart) {
        this.timeStart = timeStart;
    }

    public int getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(int timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setCommentStart(int commentStart) {
        this.commentStart = commentStart;
        // The end comes from the content length, with 0 when content is null; for example, start
        // 10 with content "hello" gives end 15. Call this after content is filled, and a later
        // setCommentEnd call overrides the result.
        commentEnd = commentStart + (content != null ? content.length() : 0);
    }

    /**
     * Returns the value it was given, so the call can sit inside an expression.
     */
    public int setCommentEnd(int commentEnd) {
        this.commentEnd = commentEnd;
        return commentEnd;
    }

    public int getCommentStart() {
        return commentStart;
    }

    public int getCommentEnd() {
        return commentEnd;
    }

    public void setNickEnd(int nickEnd) {
        this.nickEnd = nickEnd;
    }

    public void setSsb(SpannableStringBuilder ssb) {
        this.ssb = ssb;
    }

    public SpannableStringBuilder getSsb() {
        return ssb;
    }

    public void setToNickStart(int toNickStart) {
        this.toNickStart = toNickStart;
        // Adds one character beyond the nick length; for example, start 4 with toNick "abc" gives
        // end 8, and a null toNick makes the end equal to the start.
        toNickEnd = toNickStart + (toNick != null ? toNick.length() + 1 : 0);
    }

    public void setReplyStart(int replyStart) {
        this.replyStart = replyStart;
    }

    public void setReplyEnd(int replyEnd) {
        this.replyEnd = replyEnd;
    }

    public int getNickEnd() {
        return nickEnd;
    }

    public int getToNickStart() {
        return toNickStart;
    }

    public int getToNickEnd() {
        return toNickEnd;
    }

    public int getReplyStart() {
        return replyStart;
    }

    public int getReplyEnd() {
        return replyEnd;
    }

    public String getToNick() {
        return toNick;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    public long getDateLine() {
        return dateLine;
    }

    public String getToUid() {
        return toUid;
    }

    @Override
    public String toString() {
        // Leaves out ssb; string fields other than uid and toUid are wrapped in single quotes.
        return "FeedCommentModel{" +
                "id=" + id +
                ", uid=" + uid +
                ", pid=" + pid +
                ", toUid=" + toUid +
                ", toPid=" + toPid +
                ", nick='" + nick + '\'' +
                ", content='" + content + '\'' +
                ", dateLine=" + dateLine +
                ", toNick='" + toNick + '\'' +
                ", nickEnd=" + nickEnd +
                ", replyStart=" + replyStart +
                ", replyEnd=" + replyEnd +
                ", toNickStart=" + toNickStart +
                ", toNickEnd=" + toNickEnd +
                ", commentStart=" + commentStart +
                ", commentEnd=" + commentEnd +
                ", timeStart=" + timeStart +
                ", timeEnd=" + timeEnd +
                '}';
    }

    public FeedCommentModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format and must match the Parcel constructor field for
        // field.
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeInt(this.pid);
        dest.writeString(this.toUid);
        dest.writeInt(this.toPid);
        dest.writeString(this.nick);
        dest.writeString(this.content);
        dest.writeLong(this.dateLine);
        dest.writeString(this.toNick);
        dest.writeInt(this.nickEnd);
        dest.writeInt(this.replyStart);
        dest.writeInt(this.replyEnd);
        dest.writeInt(this.toNickStart);
        dest.writeInt(this.toNickEnd);
        dest.writeInt(this.commentStart);
        dest.writeInt(this.commentEnd);
        dest.writeInt(this.timeStart);
        dest.writeInt(this.timeEnd);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; ssb stays null.
     */
    protected FeedCommentModel(Parcel in) {
        this.id = in.readInt();
        this.uid = in.readString();
        this.pid = in.readInt();
        this.toUid = in.readString();
        this.toPid = in.readInt();
        this.nick = in.readString();
        this.content = in.readString();
        this.dateLine = in.readLong();
        this.toNick = in.readString();
        this.nickEnd = in.readInt();
        this.replyStart = in.readInt();
        this.replyEnd = in.readInt();
        this.toNickStart = in.readInt();
        this.toNickEnd = in.readInt();
        this.commentStart = in.readInt();
        this.commentEnd = in.readInt();
        this.timeStart = in.readInt();
        this.timeEnd = in.readInt();
    }

    /**
     * Android unmarshals this type through this static CREATOR field.
     */
    public static final Creator<FeedCommentModel> CREATOR = new Creator<FeedCommentModel>() {
        @Override
        public FeedCommentModel createFromParcel(Parcel source) {
            return new FeedCommentModel(source);
        }

        @Override
        public FeedCommentModel[] newArray(int size) {
            return new FeedCommentModel[size];
        }
    };
}
