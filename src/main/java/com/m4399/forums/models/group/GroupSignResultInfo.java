/*
 * Holds the server's reply to one sign-in: ranking, consecutive days, level, experience figures,
 * last sign timestamp and two links. GroupSignResultInfo$$Injector fills the package-private
 * fields from JSON. Callers read the values through getters and may overwrite them with setters.
 * nextExper is kept as text, while exper is an int.
 */
package com.m4399.forums.models.group;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 签到结果
 */

@FsonModel
public class GroupSignResultInfo {
	/** 用户签到排名  **/
	int ranking;
	/** 用户签到连续签到天数  **/
	int days;
	/** 等级  **/
	int level;
	/** 下一等级  **/
	String nextExper;
	/** 距离下一等级经验值  **/
	int exper;
	/** 签到上次签到时间戳  **/
	long lastSign;
	/**查看用户详细信息的链接  **/
	String simpleHref;
	/** 签到成功的广告链接  **/
	String adHref;
	
	public GroupSignResultInfo() {
	}

	public String getAdHref() {
		return adHref;
	}

	public int getDays() {
		return days;
	}

	public int getExper() {
		return exper;
	}

	public long getLastSign() {
		return lastSign;
	}

	public int getLevel() {
		return level;
	}

	public String getNextExper() {
		return nextExper;
	}

	public int getRanking() {
		return ranking;
	}

	public String getSimpleHref() {
		return simpleHref;
	}

	public void setAdHref(String adHref) {
		this.adHref = adHref;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setExper(int exper) {
		this.exper = exper;
	}

	public void setLastSign(long lastSign) {
		this.lastSign = lastSign;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNextExper(String nextExper) {
		this.nextExper = nextExper;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public void setSimpleHref(String simpleHref) {
		this.simpleHref = simpleHref;
	}

}
