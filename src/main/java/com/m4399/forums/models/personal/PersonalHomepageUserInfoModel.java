/*
 * Holds the profile shown on a user's homepage: counts, avatar and background, privacy, follow and
 * friend state, and event extras. The injector fills the package-private fields from JSON; the
 * getters return them, and getNick and getIsFriend derive their values. The Parcelable pair writes
 * and reads the fields in one fixed order. userName and floorCard are not part of that order, so
 * they are null in a copy rebuilt from a Parcel.
 */
package com.m4399.forums.models.personal;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.utils.StringUtils;

@FsonModel
public class PersonalHomepageUserInfoModel implements Parcelable {
    /**
     * The fields are package-private so that the injector in the same package can assign them.
     */
    String numThread;
    String avatar;
    String nick;
    int numVisitor;
    String uid;
    int privacy;
    String backGround;
    int grade;
    String numReply;
    int credit;
    int numDigest;
    int numMedal;
    int numFuns;
    /**
     * Stored as an int straight from the JSON and returned unchanged by getIsBeenFollow.
     */
    int isBeenFollow;
    String[] event;
    String headgear;
    int numTag;
    String sign;
    String medalHref;
    int numFollow;
    int numFeed;
    String userName;
    /**
     * Only the value 1 counts as a friend in getIsFriend; the field has a setter but no plain
     * getter.
     */
    int friendStatus;
    /**
     * Read from JSON, but it has no accessor and is not parceled.
     */
    String floorCard;
    boolean verified;

    public PersonalHomepageUserInfoModel() {

    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackGround() {
        return backGround;
    }

    public int getCredit() {
        return credit;
    }

    public String[] getEvent() {
        return event;
    }

    public int getGrade() {
        return grade;
    }

    public String getHeadgear() {
        return headgear;
    }

    public int getIsBeenFollow() {
        return isBeenFollow;
    }

    /**
     * Any value other than 1, including the 0 of an unset field, gives false.
     */
    public boolean getIsFriend() {
        return friendStatus == 1;
    }

    public String getMedalHref() {
        return medalHref;
    }

    public String getNick() {
        // When StringUtils.isBlank reports nick as blank, the username is returned instead: nick
        // "" with userName "abc" returns "abc". After a Parcel round trip userName is null, so a
        // blank nick then yields null.
        if (StringUtils.isBlank(nick)) {
            return userName;
        }
        return nick;
    }

    public int getNumDigest() {
        return numDigest;
    }

    public int getNumFeed() {
        return numFeed;
    }

    public int getNumFollow() {
        return numFollow;
    }

    public int getNumFuns() {
        return numFuns;
    }

    public int getNumMedal() {
        return numMedal;
    }

    public String getNumReply() {
        return numReply;
    }

    public int getNumTag() {
        return numTag;
    }

    public String getNumThread() {
        return numThread;
    }

    public int getNumVisitor() {
        return numVisitor;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getSign() {
        return sign;
    }

    public String getUid() {
        return uid;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBackGround(String backGround) {
        this.backGround = backGround;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setEvent(String[] event) {
        this.event = event;
    }

    public void setFriendStatus(int friendStatus) {
        this.friendStatus = friendStatus;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setHeadgear(String headgear) {
        this.headgear = headgear;
    }

    public void setIsBeenFollow(int isBeenFollow) {
        this.isBeenFollow = isBeenFollow;
    }

    public void setMedalHref(String medalHref) {
        this.medalHref = medalHref;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setNumDigest(int numDigest) {
        this.numDigest = numDigest;
    }

    public void setNumFollow(int numFollow) {
        this.numFollow = numFollow;
    }

    public void setNumFuns(int numFuns) {
        this.numFuns = numFuns;
    }

    public void setNumMedal(int numMedal) {
        this.numMedal = numMedal;
    }

    public void setNumReply(String numReply) {
        this.numReply = numReply;
    }

    public void setNumTag(int numTag) {
        this.numTag = numTag;
    }

    public void setNumThread(String numThread) {
        this.numThread = numThread;
    }

    public void setNumVisitor(int numVisitor) {
        this.numVisitor = numVisitor;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the layout the Parcel constructor reads back, so adding, removing
        // or reordering a field here needs the same change there.
        dest.writeString(this.numThread);
        dest.writeInt(this.numFollow);
        dest.writeInt(this.numFeed);
        dest.writeString(this.sign);
        dest.writeString(this.avatar);
        dest.writeInt(this.numTag);
        dest.writeInt(this.numVisitor);
        dest.writeString(this.nick);
        dest.writeString(this.uid);
        dest.writeString(this.backGround);
        dest.writeInt(this.grade);
        dest.writeString(this.numReply);
        dest.writeInt(this.credit);
        dest.writeInt(this.numDigest);
        dest.writeInt(this.numMedal);
        dest.writeInt(this.numFuns);
        dest.writeInt(this.isBeenFollow);
        // The event array is written with writeStringArray and read back with createStringArray.
        dest.writeStringArray(this.event);
        dest.writeString(this.headgear);
        dest.writeInt(this.privacy);
        dest.writeString(this.medalHref);
        dest.writeInt(this.friendStatus);
        // The boolean is written with writeInt as 1 or 0, and the constructor treats only 1 as
        // true.
        dest.writeInt(this.verified ? 1 : 0);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; the fields that were not
     * written keep their defaults.
     */
    protected PersonalHomepageUserInfoModel(Parcel in) {
        this.numThread = in.readString();
        this.numFollow = in.readInt();
        this.numFeed = in.readInt();
        this.sign = in.readString();
        this.avatar = in.readString();
        this.numTag = in.readInt();
        this.numVisitor = in.readInt();
        this.nick = in.readString();
        this.uid = in.readString();
        this.backGround = in.readString();
        this.grade = in.readInt();
        this.numReply = in.readString();
        this.credit = in.readInt();
        this.numDigest = in.readInt();
        this.numMedal = in.readInt();
        this.numFuns = in.readInt();
        this.isBeenFollow = in.readInt();
        this.event = in.createStringArray();
        this.headgear = in.readString();
        this.privacy = in.readInt();
        this.medalHref = in.readString();
        this.friendStatus = in.readInt();
        this.verified = in.readInt() == 1;
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Creator<PersonalHomepageUserInfoModel> CREATOR = new Creator<PersonalHomepageUserInfoModel>() {
        @Override
        public PersonalHomepageUserInfoModel createFromParcel(Parcel source) {
            return new PersonalHomepageUserInfoModel(source);
        }

        @Override
        public PersonalHomepageUserInfoModel[] newArray(int size) {
            return new PersonalHomepageUserInfoModel[size];
        }
    };
}
