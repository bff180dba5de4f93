/*
 * Describes one configured item with a picture, a start and end pair of longs, a type code, a skip
 * value and a URL. It is filled either by the generated injector or by one of the constructors.
 * Only end has a setter after construction, isFullScreen derives a flag from the type code, and
 * toString prints every field.
 */
package com.m4399.forums.models.online;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class OnlineConfigItemInfo {

	long start, end;

	int skip,

	type;

	String pic,

	url;

	public long getEnd() {
		return end;
	}

	public String getPic() {
		return pic;
	}

	public int getSkip() {
		return skip;
	}

	public long getStart() {
		return start;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Only type 2 counts; any other value, including the default 0, gives false.
	 */
	public boolean isFullScreen() {
		return type == 2;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public String toString() {
		return "OnlineConfigItemInfo{" +
				"pic='" + pic + '\'' +
				", start=" + start +
				", end=" + end +
				", type=" + type +
				", skip=" + skip +
				", url='" + url + '\'' +
				'}';
	}

	public OnlineConfigItemInfo() {
	}

	/**
	 * Leaves type and skip at 0 and url null, so an item built this way never reports
	 * isFullScreen.
	 */
	public OnlineConfigItemInfo( String pic, long start, long end) {
		this.pic = pic;
		this.start = start;
		this.end = end;
	}

	public OnlineConfigItemInfo(String pic, long start, long end, int type, int skip, String url) {
		this.pic = pic;
		this.start = start;
		this.end = end;
		this.type = type;
		this.skip = skip;
		this.url = url;
	}
}
