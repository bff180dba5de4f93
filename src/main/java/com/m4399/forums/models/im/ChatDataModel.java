/*
 * Holds one chat message as read from JSON by ChatDataModel$$Injector, plus a local send state
 * that tracks whether an outgoing message is still sending. Two messages are equal exactly when
 * their msgId matches, and hashCode agrees with that rule. The message passes between Android
 * components as a Parcelable, with the write order mirrored by the private Parcel constructor.
 */
package com.m4399.forums.models.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class ChatDataModel implements Parcelable {
    int sid;
    int msgId;
    int tid;
    String fromUid;
    String toUid;
    String message;
    long time;
    String src;
    boolean isBlack;
    String nick;
    String timeStr;
    String avatar;
    /**
     * The send state is not read from JSON. It starts at NONE and changes only through
     * setSendState.
     */
    private SendState sendState = SendState.NONE;

    public ChatDataModel() {
    }

    /**
     * Equality depends on msgId alone. Sender, text and time are ignored, and because the class
     * check is exact, an instance of a subclass never equals a plain ChatDataModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (ChatDataModel.class != o.getClass())
            return false;
        ChatDataModel other = (ChatDataModel) o;
        if (msgId != other.msgId)
            return false;
        return true;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFromUid() {
        return fromUid;
    }

    public String getMessage() {
        return message;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getNick() {
        return nick;
    }

    public SendState getSendState() {
        return sendState;
    }

    public int getSid() {
        return sid;
    }

    public String getSrc() {
        return src;
    }

    public int getTid() {
        return tid;
    }

    /**
     *
     * @return 消息时间戳
     */
    public long getTime() {
        return time;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public String getToUid() {
        return toUid;
    }

    /**
     * The result depends only on msgId, which keeps it consistent with equals. For example, msgId
     * 5 gives 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + msgId;
        return result;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setSendState(SendState sendState) {
        this.sendState = sendState;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    /**
     *
     * @param time 消息生成时间
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each value is written in a fixed order that the Parcel constructor reads back in the same
     * order. A field added or moved here must be changed there as well, or every later value is
     * read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sid);
        dest.writeInt(this.msgId);
        dest.writeInt(this.tid);
        dest.writeString(this.fromUid);
        dest.writeString(this.toUid);
        dest.writeString(this.message);
        dest.writeLong(this.time);
        dest.writeString(this.src);
        dest.writeString(this.nick);
        dest.writeString(this.timeStr);
        dest.writeString(this.avatar);
        // The send state is stored as its enum ordinal, with -1 standing for null. For example,
        // FAILED is written as 2.
        dest.writeInt(this.sendState == null ? -1 : this.sendState.ordinal());
    }


    private ChatDataModel(Parcel in) {
        this.sid = in.readInt();
        this.msgId = in.readInt();
        this.tid = in.readInt();
        this.fromUid = in.readString();
        this.toUid = in.readString();
        this.message = in.readString();
        this.time = in.readLong();
        this.src = in.readString();
        this.nick = in.readString();
        this.timeStr = in.readString();
        this.avatar = in.readString();
        int tmpSendState = in.readInt();
        // -1 is mapped back to null; any other value indexes SendState.values(), so 2 becomes
        // FAILED.
        this.sendState = tmpSendState == -1 ? null : SendState.values()[tmpSendState];
    }

    /**
     * createFromParcel hands the Parcel to the private constructor, which reads the fields in the
     * order writeToParcel wrote them.
     */
    public static Parcelable.Creator<ChatDataModel> CREATOR = new Parcelable.Creator<ChatDataModel>() {

        @Override
        public ChatDataModel createFromParcel(Parcel source) {
            return new ChatDataModel(source);
        }

        @Override
        public ChatDataModel[] newArray(int size) {
            return new ChatDataModel[size];
        }
    };

    /**
     * 发消息状态,是发送中还是发送失败
     */
    public enum SendState {
        /**
         * The order of these constants fixes the ordinals that writeToParcel stores, so reordering
         * them changes how existing parcels decode.
         */
        SENDING,// 发送中
        SUCCESS,// 发送成功
        FAILED,// 发送失败
        NONE // 默认状态
    }
}
