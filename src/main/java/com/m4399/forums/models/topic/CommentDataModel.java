/*
 * Holds one comment under a post reply, together with its author and the user it answers. The
 * fields are filled by its injector and exposed only through getters.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 帖子回复下的一条评论
 */
@FsonModel
public class CommentDataModel {

    String cmtId;
    String pid;
    String uid;
    String userNick;
    String content;
    long dateline;
    String toUid;
    String toNick;

    public CommentDataModel() {
    }

    public String getCmtId() {
        return cmtId;
    }

    public String getPid() {
        return pid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getContent() {
        return content;
    }

    public long getDateline() {
        return dateline;
    }

    public String getToUid() {
        return toUid;
    }

    public String getToNick() {
        return toNick;
    }
}
