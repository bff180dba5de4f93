/*
 * Represents one row of a mixed list in a single class: either a date separator carrying a month
 * and a day, or a user entry wrapping a FeedCommonUserModel. isShowDate() tells the two kinds
 * apart.
 */
package com.m4399.forums.models.personal;

import com.m4399.forums.models.feed.FeedCommonUserModel;

/**
 * 访客/点赞用户列表的一行：日期分隔行（月、日）或一个用户
 */
public class VisitorUserModel {

    private String month;
    private String day;
    private FeedCommonUserModel feedCommonUserModel;

    public VisitorUserModel() {
    }

    /**
     * 设置了日期的行是日期分隔行
     */
    public boolean isShowDate() {
        // Only month is checked, so a row that has a day but no month counts as a user row.
        return month != null;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public FeedCommonUserModel getFeedCommonUserModel() {
        return feedCommonUserModel;
    }

    public void setFeedCommonUserModel(FeedCommonUserModel feedCommonUserModel) {
        this.feedCommonUserModel = feedCommonUserModel;
    }
}
