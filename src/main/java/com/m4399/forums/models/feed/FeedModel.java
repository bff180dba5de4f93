/*
 * Holds one entry of the feed: its post text, author, counters, images, activity and video data,
 * plus an optional theme and up to two nested FeedModel objects. Instances come from
 * FeedModel$$Injector, from the placeholder constructors that set type to -1 or -2, or from a
 * Parcel. Getters expose the fields, and a few setters let callers update counters, like state,
 * recommendation and video playback. Identity is the feed id alone, in both equals and hashCode.
 * writeToParcel and the Parcel constructor must stay in lockstep, because each field is read back
 * at the position it was written.
 */
package com.m4399.forums.models.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forums.models.msg.NoticeModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Marked for the Fson processing that pairs it with FeedModel$$Injector; the fields are
 * package-private so that injector can assign them directly.
 */
@FsonModel
public class FeedModel implements Parcelable, Cloneable {
    /**
     * Feed id, read from feed_id; the only input to equals and hashCode.
     */
    int id;
    //文字
    String content;
    /**
     * Styled form of content; neither the injector nor the Parcel pair sets it, so it is null
     * after either of those paths.
     */
    SpannableStringBuilder contentSSB;
    //标题
    String subject;
    //贴子id
    int tid;
    //帖子分类
    int stype;
    //是否为投票/调研
    boolean isVotable;
    //活动标题
    String activityTitle;
    //活动描述
    String activityDesc;
    //活动图片
    String activityPic;
    //活动链接
    String activityUrl;
    //评论数
    int commentNum;
    //回复数
    int replyNum;
    //小图
    String[] summaryImages;
    //大图
    String[] bigSummaryImages;
    //发布时间
    long postTime;
    //格式化后的时间
    String timeIntDisplay;
    //昵称
    String nick;
    //头像
    String avatar;
    //是否认证
    boolean verified;
    //头像挂饰
    String headgear;
    //用户id
    String uid;
    /**
     * Like count, parsed from the JSON key click.
     */
    int like;
    //类型（-1:分类项，-2:推荐用户）
    int type;
    /**
     * Comments parsed from the comment array; a null list stays null across a Parcel round trip.
     */
    List<FeedCommentModel> comment;
    //是否赞过动态.
    boolean clicked;
    int cid;
    /**
     * Users who liked the feed, parsed from clickUser.list.
     */
    List<FeedCommonUserModel> likeUses;

    /**
     * Set only by the two-int constructor for a type -1 row; the injector and setters never assign
     * it, and the same holds for feedTypeName below.
     */
    int feedTypeIcon;
    int feedTypeName;
    /**
     * Parsed from the nested JSON object under subject, unlike the subject string, which comes
     * from extra.subject.
     */
    FeedThemeModel themeModel;

    //关注状态
    int followStatus;

    /**
     * Repost count, read from num_transpond.
     */
    int forward;
    /**
     * Set only by the list constructor, which also marks the row as type -2; no JSON key fills it.
     */
    List<FeedCommonUserModel> recommendUsers;

    /**
     * Single-image size, read from extra.height and extra.width.
     */
    int singleImageHeight;
    int singleImageWidth;
    boolean showMoreRecommend;

    /**
     * Nested feed parsed from orl_feed; written with writeParcelable, so parcelling recurses into
     * it.
     */
    FeedModel originalFeed;
    /**
     * Swapped for an empty list the first time getForwardUsers finds it null.
     */
    List<UserInfoModel> forwardUsers;

    /**
     * Like contentSSB, filled neither by the injector nor by the Parcel pair.
     */
    SpannableStringBuilder forwardCommentSSB;

    /**
     * Raw value read from mark; getMark falls back to nick when it is blank.
     */
    String mark;
    int tagId;
    String tagName;
    boolean isRecommend;
    int recommendOrder;


    /**
     * Second nested feed, parsed from feedInfo and kept apart from originalFeed.
     */
    FeedModel originalFeedInfo;

    //视频地址
    String videoUrl;
    //备用视频地址
    String bakVideoUrl;
    //视频标题
    String videoTitle;
    //播放位置
    int videoPosition;
    // 视频播放状态
    int videoState;

    public int getFeedTypeIcon() {
        return feedTypeIcon;
    }

    public int getFeedTypeName() {
        return feedTypeName;
    }

    public FeedThemeModel getThemeModel() {
        return themeModel;
    }

    /**
     * Returns 0 when no theme was parsed, so callers cannot tell a missing theme from one whose id
     * is 0.
     */
    public int getThemeId() {
        return themeModel != null ? themeModel.getId() : 0;
    }

    public String getContent() {
        return content;
    }

    public SpannableStringBuilder getContentSSB() {
        return contentSSB;
    }

    public String[] getBigSummaryImages() {
        return bigSummaryImages;
    }

    public String[] getSummaryImages() {
        return summaryImages;
    }

    public int getCid() {
        return cid;
    }

    public String getTimeIntDisplay() {
        return timeIntDisplay;
    }

    public String getNick() {
        return nick;
    }

    public long getPostTime() {
        return postTime;
    }

    public int getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getLike() {
        return like;
    }

    public int getCommentNum() {
        return commentNum;
    }

    /**
     * 返回帖子分类中的 0x20000 位
     */
    public int getStype() {
        // Masks off every other bit, so the result is either 0 or 0x20000: a stype of 0x20005
        // gives 0x20000, and 5 gives 0.
        return stype & 0x20000;
    }

    public int getType() {
        return type;
    }

    public List<FeedCommentModel> getComment() {
        return comment;
    }

    public boolean isClicked() {
        return clicked;
    }

    public boolean isVotable() {
        return isVotable;
    }

    public List<FeedCommonUserModel> getLikeUses() {
        return likeUses;
    }

    public String getSubject() {
        return subject;
    }

    public int getId() {
        return id;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public int getForward() {
        return forward;
    }

    public List<FeedCommonUserModel> getRecommendUsers() {
        return recommendUsers;
    }

    public int getSingleImageWidth() {
        return singleImageWidth;
    }

    public int getSingleImageHeight() {
        return singleImageHeight;
    }

    public boolean isShowMoreRecommend() {
        return showMoreRecommend;
    }

    public FeedModel getOriginalFeed() {
        return originalFeed;
    }

    public List<UserInfoModel> getForwardUsers() {
        // Stores the new empty list, so additions made through the returned list are seen on later
        // calls, and a later writeToParcel sends an empty list instead of null.
        if (forwardUsers == null) {
            forwardUsers = new ArrayList<>();
        }
        return forwardUsers;
    }

    public SpannableStringBuilder getForwardCommentSSB() {
        return forwardCommentSSB;
    }

    public String getMark() {
        // When StringUtils.isBlank judges mark blank, nick is returned instead, so a display name
        // is still available.
        return StringUtils.isBlank(mark) ? nick : mark;
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public int getRecommendOrder() {
        return recommendOrder;
    }

    public String getHeadgear() {
        return headgear;
    }

    public FeedModel getOriginalFeedInfo() {
        return originalFeedInfo;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityPic() {
        return activityPic;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getVideoPosition() {
        return videoPosition;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getBakVideoUrl() {
        return bakVideoUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setLikeUses(List<FeedCommonUserModel> likeUses) {
        this.likeUses = likeUses;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setLike(int like) {
        this.like = like;
    }


    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setComment(List<FeedCommentModel> comment) {
        this.comment = comment;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setOriginalFeedInfo(FeedModel originalFeedInfo) {
        this.originalFeedInfo = originalFeedInfo;
    }

    public void setVideoPosition(int videoPosition) {
        this.videoPosition = videoPosition;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setShowMoreRecommend(boolean showMoreRecommend) {
        this.showMoreRecommend = showMoreRecommend;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public FeedModel clone() {
        FeedModel result = null;

        try {
            result = (FeedModel) super.clone();
        } catch (CloneNotSupportedException e) {
            result = new FeedModel();
        }

        return result;
    }

    public FeedModel() {
    }

    /**
     * Placeholder row for recommended users; type -2 matches the meaning given in the type field's
     * comment.
     */
    public FeedModel(List<FeedCommonUserModel> recommendUsers) {
        this.recommendUsers = recommendUsers;
        this.type = -2;
    }

    /**
     * Placeholder row for a category item; type -1 matches the type field's comment.
     */
    public FeedModel(int feedTypeIcon, int feedTypeName) {
        this.feedTypeIcon = feedTypeIcon;
        this.feedTypeName = feedTypeName;
        this.type = -1;
    }

    /**
     * Copies only id and cid from the notice; since equals compares id alone, this instance equals
     * any parsed FeedModel with the same id.
     */
    public FeedModel(NoticeModel noticeModel) {
        this.id = noticeModel.getFeeId();
        this.cid = noticeModel.getCid();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a FeedModel, even with the
        // same id.
        if (obj == null || obj.getClass() != FeedModel.class) {
            return false;
        }
        return this.id == ((FeedModel) obj).id;
    }

    @Override
    public int hashCode() {
        // Uses id, the same single value equals compares, so equal models share a hash.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: the Parcel constructor reads in exactly this order, so a
        // new field must go at the same position in both. Booleans travel as a 1 or 0 byte.
        dest.writeInt(this.id);
        dest.writeString(this.content);
        dest.writeString(this.subject);
        dest.writeInt(this.tid);
        dest.writeInt(this.tagId);
        dest.writeString(this.tagName);
        dest.writeInt(this.stype);
        dest.writeByte(this.isVotable ? (byte) 1 : (byte) 0);
        dest.writeString(this.activityTitle);
        dest.writeString(this.activityDesc);
        dest.writeString(this.activityPic);
        dest.writeString(this.activityUrl);
        dest.writeInt(this.commentNum);
        dest.writeInt(this.replyNum);
        dest.writeStringArray(this.summaryImages);
        dest.writeStringArray(this.bigSummaryImages);
        dest.writeLong(this.postTime);
        dest.writeString(this.timeIntDisplay);
        dest.writeString(this.nick);
        dest.writeString(this.avatar);
        dest.writeString(this.uid);
        dest.writeInt(this.like);
        dest.writeInt(this.type);
        // writeTypedList writes a length of -1 for a null list, which createTypedArrayList turns
        // back into null.
        dest.writeTypedList(this.comment);
        dest.writeByte(this.clicked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cid);
        dest.writeTypedList(this.likeUses);
        dest.writeInt(this.feedTypeIcon);
        dest.writeInt(this.feedTypeName);
        // Nested parcelables are written together with their class name, which is why the reader
        // passes a class loader.
        dest.writeParcelable(this.themeModel, flags);
        dest.writeInt(this.followStatus);
        dest.writeInt(this.forward);
        dest.writeTypedList(this.recommendUsers);
        dest.writeInt(this.singleImageWidth);
        dest.writeInt(this.singleImageHeight);
        dest.writeByte(this.showMoreRecommend ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.originalFeed, flags);
        dest.writeTypedList(this.forwardUsers);
        dest.writeString(this.mark);
        dest.writeByte(this.isRecommend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recommendOrder);
        dest.writeString(this.headgear);
        dest.writeParcelable(this.originalFeedInfo, flags);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeString(this.videoUrl);
        dest.writeString(this.bakVideoUrl);
        dest.writeString(this.videoTitle);
        dest.writeInt(this.videoPosition);
        dest.writeInt(this.videoState);
    }

    /**
     * Mirrors writeToParcel field for field; reading in any other order would shift every later
     * value into the wrong field.
     */
    protected FeedModel(Parcel in) {
        this.id = in.readInt();
        this.content = in.readString();
        this.subject = in.readString();
        this.tid = in.readInt();
        this.tagId = in.readInt();
        this.tagName = in.readString();
        this.stype = in.readInt();
        this.isVotable = in.readByte() != 0;
        this.activityTitle = in.readString();
        this.activityDesc = in.readString();
        this.activityPic = in.readString();
        this.activityUrl = in.readString();
        this.commentNum = in.readInt();
        this.replyNum = in.readInt();
        this.summaryImages = in.createStringArray();
        this.bigSummaryImages = in.createStringArray();
        this.postTime = in.readLong();
        this.timeIntDisplay = in.readString();
        this.nick = in.readString();
        this.avatar = in.readString();
        this.uid = in.readString();
        this.like = in.readInt();
        this.type = in.readInt();
        // Each typed list is rebuilt with its element type's CREATOR.
        this.comment = in.createTypedArrayList(FeedCommentModel.CREATOR);
        this.clicked = in.readByte() != 0;
        this.cid = in.readInt();
        this.likeUses = in.createTypedArrayList(FeedCommonUserModel.CREATOR);
        this.feedTypeIcon = in.readInt();
        this.feedTypeName = in.readInt();
        this.themeModel = in.readParcelable(FeedThemeModel.class.getClassLoader());
        this.followStatus = in.readInt();
        this.forward = in.readInt();
        this.recommendUsers = in.createTypedArrayList(FeedCommonUserModel.CREATOR);
        this.singleImageWidth = in.readInt();
        this.singleImageHeight = in.readInt();
        this.showMoreRecommend = in.readByte() != 0;
        this.originalFeed = in.readParcelable(FeedModel.class.getClassLoader());
        this.forwardUsers = in.createTypedArrayList(UserInfoModel.CREATOR);
        this.mark = in.readString();
        this.isRecommend = in.readByte() != 0;
        this.recommendOrder = in.readInt();
        this.headgear = in.readString();
        this.originalFeedInfo = in.readParcelable(FeedModel.class.getClassLoader());
        this.verified = in.readByte() != 0;
        this.videoUrl = in.readString();
        this.bakVideoUrl = in.readString();
        this.videoTitle = in.readString();
        this.videoPosition = in.readInt();
        this.videoState = in.readInt();
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild instances, including the
     * nested FeedModel fields read with readParcelable.
     */
    public static final Creator<FeedModel> CREATOR = new Creator<FeedModel>() {
        @Override
        public FeedModel createFromParcel(Parcel source) {
            return new FeedModel(source);
        }

        @Override
        public FeedModel[] newArray(int size) {
            return new FeedModel[size];
        }
    };
}
