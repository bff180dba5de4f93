/*
 * Immutable holder for one image path, Serializable so Java serialization can store or pass it.
 */
package com.m4399.forums.models;

import java.io.Serializable;

/**
 * 选中的一张图片（本地路径），随发帖、回复和草稿一起保存
 */
public class PictureInfo implements Serializable {

    private String path;

    public PictureInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
