/*
 * Read-only sign-in state for one group, filled by its injector. Current experience is an int but
 * the next-level threshold is a String, so comparing the two needs a conversion first.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 快速签到中一个版块的签到信息
 */
@FsonModel
public class GroupQuickSignInfo {

    int tagId;
    String tagName;
    String iconUrl;
    /** 用户在版块中的等级 **/
    int level;
    /** 当前经验 **/
    int exper;
    /** 升到下一级所需经验 **/
    String nextExper;
    /** 连续签到天数 **/
    String day;
    /** 今天已签到，显示签到天数 **/
    boolean signed;

    public GroupQuickSignInfo() {
    }

    public int getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLevel() {
        return level;
    }

    public int getExper() {
        return exper;
    }

    public String getNextExper() {
        return nextExper;
    }

    public String getDay() {
        return day;
    }

    /**
     * Returns exactly the parsed "is_sign" value.
     */
    public boolean needShowSignDay() {
        return signed;
    }
}
