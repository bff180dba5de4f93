/*
 * Mutable post category. Id and name come either from JSON or from the setters, so code can build
 * a category the server never sent. Serializable so an instance can be stored or passed whole.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonModel;

import java.io.Serializable;

/**
 * 版块的帖子分类
 */
@FsonModel
public class GroupKindDataModel implements Serializable {

    int kindId;
    String kindName;
    /** 本地的"精华"分类，不从json读取 **/
    boolean digest;

    public GroupKindDataModel() {
    }

    public int getKindId() {
        return kindId;
    }

    public String getKindName() {
        return kindName;
    }

    public boolean isDigest() {
        return digest;
    }

    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    public void setKindName(String kindName) {
        this.kindName = kindName;
    }

    public void setDigest(boolean digest) {
        this.digest = digest;
    }
}
