/*
 * Carries one forum post, with its text, author, timestamps, role and status values, as filled by
 * PostDataModel$$Injector or by its setters. Every field has a plain getter and setter. toString
 * lists them all for logs. The Parcelable methods write and read all nineteen fields in
 * declaration order, so the object can be handed between Android components.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class PostDataModel implements Parcelable {

  /**
   * The fields are package-private so that the injector in the same package can assign them
   * directly.
   */
  String comment;
  long dateline;
  int grade;
  int gradeMtag;
  String ip;
  boolean isThread;
  String message;
  String nick;
  int num;
  int pid;
  int privatize;
  String roleIcon;
  int roleId;
  String roleName;
  int status;
  int tagid;
  int tid;
  String uid;
  long updateTime;

  public String getComment() {
    return comment;
  }

  public long getDateline() {
    return dateline;
  }

  public int getGrade() {
    return grade;
  }

  public int getGradeMtag() {
    return gradeMtag;
  }

  public String getIp() {
    return ip;
  }

  public String getMessage() {
    return message;
  }

  public String getNick() {
    return nick;
  }

  public int getNum() {
    return num;
  }

  public int getPid() {
    return pid;
  }

  public int getPrivatize() {
    return privatize;
  }

  public String getRoleIcon() {
    return roleIcon;
  }

  public int getRoleId() {
    return roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public int getStatus() {
    return status;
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

  public long getUpdateTime() {
    return updateTime;
  }

  /**
   * The getter is named isThread and the setter setThread. Both reach the isThread field.
   */
  public boolean isThread() {
    return isThread;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setDateline(long dateline) {
    this.dateline = dateline;
  }

  public void setGrade(int grade) {
    this.grade = grade;
  }

  public void setGradeMtag(int gradeMtag) {
    this.gradeMtag = gradeMtag;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public void setNum(int num) {
    this.num = num;
  }

  public void setPid(int pid) {
    this.pid = pid;
  }

  public void setPrivatize(int privatize) {
    this.privatize = privatize;
  }

  public void setRoleIcon(String roleIcon) {
    this.roleIcon = roleIcon;
  }

  public void setRoleId(int roleId) {
    this.roleId = roleId;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTagid(int tagid) {
    this.tagid = tagid;
  }

  public void setThread(boolean isThread) {
    this.isThread = isThread;
  }

  public void setTid(int tid) {
    this.tid = tid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUpdateTime(long updateTime) {
    this.updateTime = updateTime;
  }

  @Override
  public String toString() {
    // Lists every field, including the ip field, which is useful for logs.
    return "PostDataModel [comment=" + comment + ", dateline=" + dateline + ", grade=" + grade + ", gradeMtag="
        + gradeMtag + ", ip=" + ip + ", isThread=" + isThread + ", message=" + message + ", nick=" + nick + ", num="
        + num + ", pid=" + pid + ", privatize=" + privatize + ", roleIcon=" + roleIcon + ", roleId=" + roleId
        + ", roleName=" + roleName + ", status=" + status + ", tagid=" + tagid + ", tid=" + tid + ", uid=" + uid
        + ", updateTime=" + updateTime + "]";
  }

  ///////////////////////////////////////////////////////////////////////////
  // Parcelable methods
  ///////////////////////////////////////////////////////////////////////////
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the nineteen fields in the order they are declared. The private constructor reads
    // them back in that same order, with the same types.
    dest.writeString(this.comment);
    dest.writeLong(this.dateline);
    dest.writeInt(this.grade);
    dest.writeInt(this.gradeMtag);
    dest.writeString(this.ip);
    // Parcel has no boolean writer here, so the flag goes out as a byte, 1 or 0.
    dest.writeByte(this.isThread ? (byte) 1 : (byte) 0);
    dest.writeString(this.message);
    dest.writeString(this.nick);
    dest.writeInt(this.num);
    dest.writeInt(this.pid);
    dest.writeInt(this.privatize);
    dest.writeString(this.roleIcon);
    dest.writeInt(this.roleId);
    dest.writeString(this.roleName);
    dest.writeInt(this.status);
    dest.writeInt(this.tagid);
    dest.writeInt(this.tid);
    dest.writeString(this.uid);
    dest.writeLong(this.updateTime);
  }

  public PostDataModel() {
  }

  /**
   * Any change to the write order above must be repeated here, or later fields will decode the
   * wrong bytes.
   */
  private PostDataModel(Parcel in) {
    this.comment = in.readString();
    this.dateline = in.readLong();
    this.grade = in.readInt();
    this.gradeMtag = in.readInt();
    this.ip = in.readString();
    // Any byte other than zero reads back as true.
    this.isThread = in.readByte() != 0;
    this.message = in.readString();
    this.nick = in.readString();
    this.num = in.readInt();
    this.pid = in.readInt();
    this.privatize = in.readInt();
    this.roleIcon = in.readString();
    this.roleId = in.readInt();
    this.roleName = in.readString();
    this.status = in.readInt();
    this.tagid = in.readInt();
    this.tid = in.readInt();
    this.uid = in.readString();
    this.updateTime = in.readLong();
  }

  /**
   * Android uses this field to rebuild posts through the private Parcel constructor.
   */
  public static Parcelable.Creator<PostDataModel> CREATOR = new Parcelable.Creator<PostDataModel>() {
    @Override
    public PostDataModel createFromParcel(Parcel source) {
      return new PostDataModel(source);
    }

    @Override
    public PostDataModel[] newArray(int size) {
      return new PostDataModel[size];
    }
  };
}
