/*
 * Holds one favorited post as read from the server and exposes it through getters. Only the
 * new-reply flag can be changed afterwards; it is stored as an int, and hasNew() turns it into a
 * boolean.
 */
package com.m4399.forums.models.personal;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 我的收藏：一条收藏的帖子
 */
@FsonModel
public class MyCollectionDataModel {

    /** 收藏记录id **/
    String fid;
    String tid;
    String tagId;
    String title;
    /** 帖子所在版块名 **/
    String groupName;
    int replyNum;
    /** 最后回复时间戳（秒）**/
    String lastPost;
    /** 收藏后有新回复为1 **/
    int hasNew;
    /** 帖子已被删除 **/
    boolean delete;
    /** 帖子已设为私密 **/
    boolean privatize;

    public MyCollectionDataModel() {
    }

    public String getFid() {
        return fid;
    }

    public String getTid() {
        return tid;
    }

    public String getTagId() {
        return tagId;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public String getLastPost() {
        return lastPost;
    }

    /**
     * True only for exactly 1. A value of 0, 2 or anything else reads as false.
     */
    public boolean hasNew() {
        return hasNew == 1;
    }

    /**
     * Takes the raw int, so pass 0 to clear the flag and 1 to set it.
     */
    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isPrivatize() {
        return privatize;
    }
}
