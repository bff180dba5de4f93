/*
 * Holds the fields of one push notification as parsed by its injector, exposed only through
 * getters. Ints and booleans that are never set read as 0 and false, and strings as null.
 */
package com.m4399.forums.models.push;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 个推透传消息中的通知部分（payload 的 push 对象）
 */
@FsonModel
public class ForumsPushDataModel {

    /** 通知id，同id的通知相互覆盖 **/
    int id;
    String title;
    String content;
    /** 通知图片，空则用应用图标 **/
    String img;
    /** 点击后的跳转类型，见 ForumsHandleUrlUtils.handleSkinUrlJump **/
    int skip;
    String pageUrl;
    /** 应用在前台时也显示通知 **/
    boolean frontPush;

    public ForumsPushDataModel() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImg() {
        return img;
    }

    public int getSkip() {
        return skip;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public boolean frontPush() {
        return frontPush;
    }
}
