/*
 * Carries four integers for one user: group message count, at-me count, short message count and
 * the uid. It moves them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the four ints in one fixed order, and CREATOR is how the platform rebuilds an
 * instance from a parcel.
 */
package com.m4399.forums.models.msg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个推数据模型
 */
public class GetuiDataModel implements Parcelable {

    private int myGroupMessageCount;
    private int atMeMessageCount;
    private int shortMessageCount;
    private int uid;

    public GetuiDataModel(int myGroupMessageCount, int atMeMessageCount
            , int shortMessageCount, int uid) {
        this.myGroupMessageCount = myGroupMessageCount;
        this.atMeMessageCount = atMeMessageCount;
        this.shortMessageCount = shortMessageCount;
        this.uid = uid;
    }
    public int getMyGroupMessageCount() {
        return myGroupMessageCount;
    }
    public void setMyGroupMessageCount(int myGroupMessageCount) {
        this.myGroupMessageCount = myGroupMessageCount;
    }
    public int getAtMeMessageCount() {
        return atMeMessageCount;
    }
    public void setAtMeMessageCount(int atMeMessageCount) {
        this.atMeMessageCount = atMeMessageCount;
    }
    public int getShortMessageCount() {
        return shortMessageCount;
    }
    public void setShortMessageCount(int shortMessageCount) {
        this.shortMessageCount = shortMessageCount;
    }
    public int getUid() {
        return uid;
    }
    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Reads in exactly the order writeToParcel writes: group count, at-me count, short count, uid.
     * Changing one order without the other shifts values into the wrong fields.
     */
    GetuiDataModel(Parcel in){
        myGroupMessageCount = in.readInt();
        atMeMessageCount = in.readInt();
        shortMessageCount = in.readInt();
        uid = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(myGroupMessageCount);
        out.writeInt(atMeMessageCount);
        out.writeInt(shortMessageCount);
        out.writeInt(uid);
    }

    /**
     * Android finds this static field by the name CREATOR; newArray only allocates the array and
     * leaves every slot null.
     */
    public static Parcelable.Creator<GetuiDataModel> CREATOR = new Creator<GetuiDataModel>() {

        @Override
        public GetuiDataModel createFromParcel(Parcel source) {
            return new GetuiDataModel(source);
        }

        @Override
        public GetuiDataModel[] newArray(int size) {
            return new GetuiDataModel[size];
        }
    };

    @Override
    public String toString(){
        // Example: counts 3, 0 and 1 with uid 42 give
        // "myGroupMessageCount:3,atMeMessageCount:0,shortMessageCount:1,uid:42".
        return "myGroupMessageCount:" + myGroupMessageCount +
                ",atMeMessageCount:"+ atMeMessageCount + ",shortMessageCount:"+ shortMessageCount + ",uid:" + uid;
    }
}
