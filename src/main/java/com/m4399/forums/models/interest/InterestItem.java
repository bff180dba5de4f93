/*
 * Immutable label for the interest panel, holding its text and whether to show it as new.
 */
package com.m4399.forums.models.interest;

/**
 * 兴趣标签面板中的一个标签
 */
public class InterestItem {

    private String title;
    /** 新标签用高亮颜色显示 **/
    private boolean isNew;

    public InterestItem(String title, boolean isNew) {
        this.title = title;
        this.isNew = isNew;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return isNew;
    }
}
