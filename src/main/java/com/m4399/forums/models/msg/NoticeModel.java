/*
 * Holds one notice record as parsed from JSON by the generated injector, and carries it between
 * Android components as a Parcelable. Identity comes from nid, tagid and id in equals, while
 * hashCode uses only nid and tagid, so equal notices always hash alike. A few getters normalise
 * values: the notice id falls back to id when nid is 0, and the literal text "null" for the extra
 * image becomes a real null. writeToParcel and the Parcel constructor must list fields in exactly
 * the same order.
 */
package com.m4399.forums.models.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.personal.UserInfoModel;

@FsonModel
public class NoticeModel implements Parcelable{

    long id;
    String content;
    boolean verified;
    int tid;
    long nid;
    long dateline;
    int dialogId;
    String pid;
    UserInfoModel fromInfoModel;
    String uid;
    String uidFrom;
    String uidTo;
    int sysType;
    int unread;
    String replyTo;
    String subject;
    int fuid;
    String tagName;
    String avatar;
    String nick;
    int tagid;
    int cid;
    int skip;
    String url;
    String feed;
    String extraFeedImg;
    int feeId;
    String follow;
    int status;
    String feedContent;
    String feedImg;
    int likefeedId;
    int noticeType;
    /**
     * Not filled from JSON; it changes only through setSelected and is kept across parcelling.
     */
    private boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // An exact class comparison, so a subclass instance never equals a plain NoticeModel even
        // when the ids match.
        if (NoticeModel.class != o.getClass()) {
            return false;
        }
        NoticeModel other = (NoticeModel) o;
        if (nid != other.nid) {
            return false;
        }
        if (tagid != other.tagid) {
            return false;
        }
        // Uses the raw nid field, not getNid, so a notice with nid 0 matches only others whose nid
        // is also 0.
        return id == other.id;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public long getDateline() {
        return dateline;
    }

    public String getExtraFeedImg() {
        // Treats the literal string "null" as absent, so callers get null for both a missing value
        // and that text; every other value, including the empty string, passes through.
        return "null".equals(extraFeedImg) ? null : extraFeedImg;
    }

    public int getFeeId() {
        return feeId;
    }

    public String getFeed() {
        return feed;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public String getFeedImg() {
        return feedImg;
    }

    public String getFollow() {
        return follow;
    }

    public UserInfoModel getFromInfoModel() {
        return fromInfoModel;
    }

    public int getFuid() {
        return fuid;
    }

    public int getLikefeedId() {
        return likefeedId;
    }

    public String getNick() {
        return nick;
    }

    public long getNid() {
        // An unset nid of 0 falls back to id; for nid 0 and id 42 this returns 42, while any
        // non-zero nid is returned as it is.
        return nid == 0 ? id : nid;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getPid() {
        return pid;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public int getSkip() {
        return skip;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public int getSysType() {
        return sysType;
    }

    public String getTagName() {
        return tagName;
    }

    public int getTagid() {
        return tagid;
    }

    public int getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }

    public int getUnread() {
        return unread;
    }

    public String getUrl() {
        return url;
    }

    public boolean getVerified() {
        return verified;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the decimal text of nid rather than the long itself; for nid 5 and tagid 2,
        // "5".hashCode() is 53, giving 31 + 53 = 84 and then 84 * 31 + 2 = 2606. Leaving id out
        // still agrees with equals, because equal objects share nid and tagid.
        result = prime * result + String.valueOf(nid).hashCode();
        result = prime * result + tagid;
        return result;
    }

    public boolean isSelected() {
        return selected;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public void setExtraFeedImg(String extraFeedImg) {
        this.extraFeedImg = extraFeedImg;
    }

    public void setFuid(int fuid) {
        this.fuid = fuid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeLong(this.dateline);
        dest.writeInt(this.dialogId);
        dest.writeLong(this.nid);
        dest.writeInt(this.noticeType);
        dest.writeString(this.subject);
        dest.writeInt(this.sysType);
        dest.writeInt(this.tagid);
        dest.writeString(this.uidFrom);
        dest.writeString(this.uidTo);
        dest.writeInt(this.unread);
        dest.writeString(this.pid);
        dest.writeString(this.tagName);
        dest.writeInt(this.tid);
        dest.writeParcelable(this.fromInfoModel, flags);
        dest.writeInt(this.cid);
        // Booleans travel as one byte, 1 for true, and are read back as true when the byte is
        // non-zero.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.follow);
        dest.writeInt(this.status);
        dest.writeString(this.avatar);
        dest.writeString(this.nick);
        dest.writeInt(this.skip);
        dest.writeString(this.url);
        dest.writeInt(this.feeId);
        dest.writeLong(this.id);
        dest.writeString(this.uid);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeInt(this.fuid);
        dest.writeString(this.feed);
        dest.writeString(this.extraFeedImg);
        dest.writeString(this.feedImg);
    }

    public NoticeModel() {
    }

    /**
     * Reads the Parcel strictly in writeToParcel's order; protected so subclasses can reuse it.
     */
    protected NoticeModel(Parcel in) {
        this.content = in.readString();
        this.dateline = in.readLong();
        this.dialogId = in.readInt();
        this.nid = in.readLong();
        this.noticeType = in.readInt();
        this.subject = in.readString();
        this.sysType = in.readInt();
        this.tagid = in.readInt();
        this.uidFrom = in.readString();
        this.uidTo = in.readString();
        this.unread = in.readInt();
        this.pid = in.readString();
        this.tagName = in.readString();
        this.tid = in.readInt();
        // The class loader of UserInfoModel lets the nested Parcelable be rebuilt; a null written
        // above comes back as null.
        this.fromInfoModel = in.readParcelable(UserInfoModel.class.getClassLoader());
        this.cid = in.readInt();
        this.selected = in.readByte() != 0;
        this.follow = in.readString();
        this.status = in.readInt();
        this.avatar = in.readString();
        this.nick = in.readString();
        this.skip = in.readInt();
        this.url = in.readString();
        this.feeId = in.readInt();
        this.id = in.readLong();
        this.uid = in.readString();
        this.verified = in.readByte() != 0;
        this.fuid = in.readInt();
        this.feed = in.readString();
        this.extraFeedImg = in.readString();
        this.feedImg = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild NoticeModel instances, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<NoticeModel> CREATOR = new Creator<NoticeModel>() {
        public NoticeModel createFromParcel(Parcel source) {
            return new NoticeModel(source);
        }

        public NoticeModel[] newArray(int size) {
            return new NoticeModel[size];
        }
    };

}
