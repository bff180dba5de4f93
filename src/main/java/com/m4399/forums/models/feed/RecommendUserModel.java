/*
 * Holds one recommended user's nick, uid, funs, level, follow status, avatar and order. It has no
 * setters or constructors that assign fields, so its values come from RecommendUserModel$$Injector
 * writing the package-private fields.
 */
package com.m4399.forums.models.feed;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class RecommendUserModel {
    String nick;
    int uid;
    String funs;
    String level;
    int followStatus;
    String avatar;
    int order;

    public String getNick() {
        return nick;
    }

    public int getUid() {
        return uid;
    }

    public String getFuns() {
        return funs;
    }

    public String getLevel() {
        return level;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getOrder() {
        return order;
    }
}
