/*
 * Holds one group search tag as a single string, filled by GroupTag$$Injector or through setTag.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonModel;

/**
 *  
 *  圈子搜索标签
 */

@FsonModel
public class GroupTag {
	String tag;
	
	public GroupTag() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
}
