/*
 * Names the emoji groups; each label is matched against a loaded group's name.
 */
package com.m4399.forums.emoji;

/**
 * 分组类型
 */
public enum EmojiGroupType {

    DOUWA("豆娃"),
    YANWENZI("颜文字"),
    EMOJI("默认");

    private String label;

    EmojiGroupType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
