/*
 * Holds one forum topic's summary. TopicSimpleDataModel$$Injector fills the package-private fields
 * straight from JSON keys, for example "dateline" into dateLineTime and "tabs" into subTabs. The
 * other constructors copy a few fields from notice, collection, feed or weekly models instead, and
 * setThemeDataModel overwrites display fields from a theme. Instances move between Android
 * components as a Parcelable, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order. Equality depends on tid alone, and the date helpers work from
 * dateLineTime, which getDateLineTime documents as seconds.
 */
package com.m4399.forums.models.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.group.CardAdInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.models.main.SubTab;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.models.personal.MyCollectionDataModel;
import com.m4399.forumslib.utils.DateUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@FsonModel
public class TopicSimpleDataModel implements Parcelable {

    /**
     * Filled from the JSON key "dateline". Because it holds seconds, isCurrentMonth converts it to
     * milliseconds before handing it to Calendar.
     */
    long dateLineTime;
    int displayOrder;
    boolean isPoll;
    int kindId;
    int lastAuthorId;
    String lastauthorNick;
    long lastPostTime;
    int numReply;
    int numView;
    String pid;
    String src;
    int stype;
    String subject;
    /**
     * The injector fills this from the key "summary.images". setThemeDataModel replaces it with a
     * one-element array.
     */
    String[] summaryImages;
    String summaryStr;
    boolean singleTilePic;
    int tagId;
    String tagName;
    int tid;
    String uid;
    String userNick;
    String mark;
    /**
     * Built lazily by getGroupSimpleDataModel and carried across the parcel, so a restored
     * instance keeps the cached object.
     */
    private GroupSimpleDataModel mGroupSimpleDataModel;
    int cid;
    private boolean isFromGroupDetail;
    private int hostOnly;
    private boolean isFromNotice;
    private String fid;
    private int fromHome;
    private ThemeDataModel mThemeDataModel;

    public void setFromHome(int fromHome) {
        this.fromHome = fromHome;
    }

    public int getFromHome() {
        return fromHome;
    }

    private WeeklyDataMode weeklyDataMode;

    /**
     * Filled from the JSON array "tabs" as SubTab items. It stays null when no list was parsed or
     * parceled.
     */
    List<SubTab> subTabs;

    public WeeklyDataMode getWeeklyDataMode() {
        return weeklyDataMode;
    }

    public TopicSimpleDataModel() {
    }

    @Override
    public boolean equals(Object obj) {
        // Two models are equal whenever their tids match, whatever their other fields hold. For
        // example, a topic built from a FeedModel and one built from a NoticeModel, both with tid
        // 12, compare equal.
        if(obj == null) return false;
        if(! (obj instanceof TopicSimpleDataModel)) return false;
        TopicSimpleDataModel target = (TopicSimpleDataModel) obj;
        if(target.getTid() == this.tid){
            return true;
        }

        return false;
    }

    public int getCid() {
        return cid;
    }

    public String getUserNick() {
        return userNick;
    }

    public int getKindId() {
        return kindId;
    }

    public String getPid() {
        return pid;
    }

    public String getSummaryStr() {
        return summaryStr;
    }

    public String getSubject() {
        return subject;
    }

    public String getTagName() {
        return tagName;
    }

    public int getStype() {
        return stype;
    }

    public int getTid() {
        return tid;
    }

    /**
     * 发布时间
     *
     * @return 返回以秒为单位的发布时间
     */
    public long getDateLineTime() {
        return dateLineTime;
    }

    public long getLastPostTime() {
        return lastPostTime;
    }

    public int getNumView() {
        return numView;
    }

    public int getNumReply() {
        return numReply;
    }

    public int getTagId() {
        return tagId;
    }

    public String getSrc() {
        return src;
    }

    public String getMark() {
        // Falls back to userNick when StringUtils.isBlank reports mark as blank. The result may
        // still be null if userNick is null.
        return StringUtils.isBlank(mark) ? userNick : mark;
    }

    public boolean isSingleTilePic() {
        return singleTilePic;
    }

    public String[] getSummaryImages() {
        return summaryImages;
    }

    private boolean showDate;

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public void setDateLineTime(long dateLineTime) {
        this.dateLineTime = dateLineTime;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public void setSummaryStr(String summaryStr) {
        this.summaryStr = summaryStr;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public GroupSimpleDataModel getGroupSimpleDataModel() {
        // Creates the group model on the first call from the current tagId and tagName, then
        // caches it. A later setTagId does not update the cached copy.
        if (mGroupSimpleDataModel == null) {
            mGroupSimpleDataModel = new GroupSimpleDataModel();
            mGroupSimpleDataModel.setTagId(tagId);
            mGroupSimpleDataModel.setTagName(tagName);
        }
        return mGroupSimpleDataModel;
    }

    public String getUid() {
        return uid;
    }

    public List<SubTab> getSubTabs() {
        return subTabs;
    }

    /**
     * 获取发布时间是哪一年
     *
     * @return
     */
    public int getPostYear() {
        // Passes the raw seconds value to DateUtil. getPostMonth and getPostDay do the same.
        return DateUtil.getYear(getDateLineTime());
    }

    /**
     * 获取发布时间是哪一月
     *
     * @return
     */
    public int getPostMonth() {
        return DateUtil.getMonth(getDateLineTime());
    }

    /**
     * 获取发布时间是哪一天
     *
     * @return
     */
    public int getPostDay() {
        return DateUtil.getDay(getDateLineTime());
    }

    /**
     * 判断是否为当前月
     *
     * @return
     */
    public boolean isCurrentMonth() {
        // The current month and year are read before the same Calendar is moved to the post time.
        // Reading them afterwards would compare the post with itself.
        Calendar now = Calendar.getInstance();
        int nowMonth = now.get(Calendar.MONTH);
        int nowYear = now.get(Calendar.YEAR);

        // Calendar works in milliseconds while dateLineTime holds seconds, so the value is
        // converted first.
        long modelTime = DateUtil.convertToMilliseconds(getDateLineTime());

        now.setTimeInMillis(modelTime);
        int modelMonth = now.get(Calendar.MONTH);
        int modelYear = now.get(Calendar.YEAR);

        // Both the month and the year must match. A post from March last year is not current in
        // March this year, even though Calendar.MONTH alone would match.
        return modelMonth == nowMonth && modelYear == nowYear;
    }

    public boolean isPoll() {
        return isPoll;
    }

    private CardAdInfo groupAdInfo;

    public CardAdInfo getGroupAdInfo() {
        return groupAdInfo;
    }

    public void setThemeDataModel(ThemeDataModel themeDataModel) {
        this.mThemeDataModel = themeDataModel;
        // themeDataModel must not be null. The image is wrapped in a new one-element array even
        // when getImg returns null, and subject, numReply and lastPostTime are overwritten as
        // well.
        this.summaryImages = new String[]{themeDataModel.getImg()};
        this.subject = themeDataModel.getTitle();
        this.numReply = themeDataModel.getNumReply();
        this.lastPostTime = themeDataModel.getTime();
    }

    public void setGroupAdInfo(CardAdInfo groupAdInfo) {
        this.groupAdInfo = groupAdInfo;
    }

    public ThemeDataModel getThemeDataModel() {
        return mThemeDataModel;
    }

    @Override
    public String toString() {
        return "TopicSimpleDataModel [dateLineTime=" + dateLineTime + ", displayOrder=" + displayOrder + ", isPoll=" + isPoll + ", kindId=" + kindId + ", lastAuthorId=" + lastAuthorId + ", lastauthorNick=" + lastauthorNick + ", lastPostTime=" + lastPostTime + ", numReply=" + numReply + ", numView=" + numView + ", pid=" + pid + ", src=" + src + ", stype=" + stype + ", subject=" + subject + ", summaryImages=" + Arrays.toString(summaryImages) + ", summaryStr=" + summaryStr + ", tagId=" + tagId + ", tagName=" + tagName + ", tid=" + tid + ", uid=" + uid + ", userNick=" + userNick + "]";
    }

    // 便笺评论model
    public TopicSimpleDataModel(NoticeModel model) {
        // Copies only these seven notice fields, so everything else keeps its default (0, false or
        // null).
        this.subject = model.getSubject();
        this.summaryStr = model.getContent();
        this.tagId = model.getTagid();
        this.pid = model.getPid();
        this.tid = model.getTid();
        this.tagName = model.getTagName();
        this.cid = model.getCid();
    }

    public TopicSimpleDataModel(MyCollectionDataModel model) {
        this.subject = model.getTitle();
        // Integer.parseInt throws NumberFormatException if the collection's tag id is null or not
        // a decimal number. The tid on the next line fails the same way through Integer.valueOf.
        this.tagId = Integer.parseInt(model.getTagId());
        this.tid = Integer.valueOf(model.getTid());
    }

    public TopicSimpleDataModel(FeedModel model) {
        this.subject = model.getSubject();
        // Same parsing rule as the collection constructor: a non-numeric tag id or tid string
        // throws NumberFormatException.
        this.tagId = Integer.valueOf(model.getTagId());
        this.tid = Integer.valueOf(model.getTid());
    }

    public TopicSimpleDataModel(WeeklyDataMode dataMode) {
        // Sets only the weekly model, so tid stays 0 and all weekly-built instances compare equal
        // to one another.
        this.weeklyDataMode = dataMode;
    }

    public static final Creator<TopicSimpleDataModel> CREATOR = new Creator<TopicSimpleDataModel>() {
        @Override
        public TopicSimpleDataModel createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which reads the fields back in write
            // order.
            return new TopicSimpleDataModel(in);
        }

        @Override
        public TopicSimpleDataModel[] newArray(int size) {
            return new TopicSimpleDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field here, including the private ones the injector never fills, is written in a
        // fixed order that the Parcel constructor must mirror exactly. Booleans are stored as one
        // byte, 1 or 0.
        dest.writeLong(this.dateLineTime);
        dest.writeInt(this.displayOrder);
        dest.writeByte(this.isPoll ? (byte) 1 : (byte) 0);
        dest.writeInt(this.kindId);
        dest.writeInt(this.lastAuthorId);
        dest.writeString(this.lastauthorNick);
        dest.writeLong(this.lastPostTime);
        dest.writeInt(this.numReply);
        dest.writeInt(this.numView);
        dest.writeString(this.pid);
        dest.writeString(this.src);
        dest.writeInt(this.stype);
        dest.writeString(this.subject);
        dest.writeStringArray(this.summaryImages);
        dest.writeString(this.summaryStr);
        dest.writeByte(this.singleTilePic ? (byte) 1 : (byte) 0);
        dest.writeInt(this.tagId);
        dest.writeString(this.tagName);
        dest.writeInt(this.tid);
        dest.writeString(this.uid);
        dest.writeString(this.userNick);
        dest.writeString(this.mark);
        // Nested parcelables may be null. writeParcelable records null, and readParcelable then
        // returns null.
        dest.writeParcelable(this.mGroupSimpleDataModel, flags);
        // A null subTabs list is written in a form that createTypedArrayList reads back as null,
        // so null survives the round trip.
        dest.writeTypedList(subTabs);
        dest.writeInt(cid);
        dest.writeByte(this.isFromGroupDetail ? (byte) 1 : (byte) 0);
        dest.writeInt(this.hostOnly);
        dest.writeByte(this.isFromNotice ? (byte) 1 : (byte) 0);
        dest.writeString(this.fid);
        dest.writeInt(fromHome);
        dest.writeParcelable(this.mThemeDataModel, flags);
        dest.writeParcelable(this.weeklyDataMode, flags);
        dest.writeParcelable(this.groupAdInfo, flags);
        dest.writeByte(this.showDate ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A field added or moved in one
     * method without the other shifts every later read onto the wrong bytes.
     */
    protected TopicSimpleDataModel(Parcel in) {
        this.dateLineTime = in.readLong();
        this.displayOrder = in.readInt();
        this.isPoll = in.readByte() != 0;
        this.kindId = in.readInt();
        this.lastAuthorId = in.readInt();
        this.lastauthorNick = in.readString();
        this.lastPostTime = in.readLong();
        this.numReply = in.readInt();
        this.numView = in.readInt();
        this.pid = in.readString();
        this.src = in.readString();
        this.stype = in.readInt();
        this.subject = in.readString();
        this.summaryImages = in.createStringArray();
        this.summaryStr = in.readString();
        this.singleTilePic = in.readByte() != 0;
        this.tagId = in.readInt();
        this.tagName = in.readString();
        this.tid = in.readInt();
        this.uid = in.readString();
        this.userNick = in.readString();
        this.mark = in.readString();
        // Each nested parcelable is read with its own class's loader so its CREATOR can be found.
        this.mGroupSimpleDataModel = in.readParcelable(GroupSimpleDataModel.class.getClassLoader());
        this.subTabs = in.createTypedArrayList(SubTab.CREATOR);
        this.cid = in.readInt();
        this.isFromGroupDetail = in.readByte() != 0;
        this.hostOnly = in.readInt();
        this.isFromNotice = in.readByte() != 0;
        this.fid = in.readString();
        this.fromHome = in.readInt();
        this.mThemeDataModel = in.readParcelable(ThemeDataModel.class.getClassLoader());
        this.weeklyDataMode = in.readParcelable(WeeklyDataMode.class.getClassLoader());
        this.groupAdInfo = in.readParcelable(CardAdInfo.class.getClassLoader());
        this.showDate = in.readByte() != 0;
    }
}
