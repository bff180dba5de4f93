/*
 * Holds an image reference and a tag id as two strings, filled either directly by the generated
 * injector in the same package or through the setters.
 */
package com.m4399.forums.models.online;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class ChannelAdInfo {
	String image,

	tagid;

	public String getImage() {
		return image;
	}

	public String getTagid() {
		return tagid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}
}
