/*
 * Holds a user's standing inside one group: role, grade, experience and sign-in data.
 * GroupLoginUserInfo$$Injector fills it from JSON, and plain getters and setters expose each
 * field. setUserInfo merges a newer copy into this one, keeping old values wherever the newer copy
 * has nothing.
 */
package com.m4399.forums.models.group;

import android.text.TextUtils;

import com.jalnolia.fson.apt.FsonModel;

/**
 * 
 *  用户数据
 */

@FsonModel
public class GroupLoginUserInfo {
	/** 用户在该圈子的广告链接  **/
	String adHref;
	/** 描述  **/
	String config;
	/** 用户在该圈子的等级 **/
	int grade;
	/** 用户在该圈子的等级标识 **/
	int gradeMtag;
	/** 头衔信息 **/
	String medal;
	/** 配置中的 m_flow 标识 **/
	int mflow;
	/** 用户在该圈子的昵称  **/
	String nickName;
	/** 用户在该圈子的身份 **/
	int role;
	/** 用户在改圈子的签到天数 **/
	int signDay;
	/** 用户在改圈子的签到时间戳 **/
	long signTime;
	/**加入该圈子的用户的uid**/
	String uid;
	
	/**下一等级需要经验**/
	int nextExp;
	/** 当前经验  **/
	int exp;
	/**查看用户详细信息的链接  **/
	String simpleHref;
	
	public GroupLoginUserInfo() {
	}

	public String getAdHref() {
		return adHref;
	}

	public String getConfig() {
		return config;
	}

	public int getExp() {
		return exp;
	}

	public int getGrade() {
		return grade;
	}

	public int getGradeMtag() {
		return gradeMtag;
	}

	public String getMedal() {
		return medal;
	}

	public int getMflow() {
		return mflow;
	}

	public int getNextExp() {
		return nextExp;
	}

	public String getNickName() {
		return nickName;
	}

	public int getRole() {
		return role;
	}

	public int getSignDay() {
		return signDay;
	}

	public long getSignTime() {
		return signTime;
	}

	public String getSimpleHref() {
		return simpleHref;
	}

	public String getUid() {
		return uid;
	}

	public void setAdHref(String adHref) {
		this.adHref = adHref;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setGradeMtag(int gradeMtag) {
		this.gradeMtag = gradeMtag;
	}

	public void setMedal(String medal) {
		this.medal = medal;
	}

	public void setMflow(int mflow) {
		this.mflow = mflow;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSignDay(int signDay) {
		this.signDay = signDay;
	}

	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public void setSimpleHref(String simpleHref) {
		this.simpleHref = simpleHref;
	}

	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * 对用户信息覆盖修改，只覆盖非空非零的字段
	 */
	public void setUserInfo(GroupLoginUserInfo userInfo){
		// userInfo must not be null, since its fields are read directly. Only nine fields take
		// part in the merge: config, grade, gradeMtag, medal, nickName, role, signDay, signTime
		// and uid. Strings count as absent when empty or null, and numbers count as absent when
		// zero. For example, with grade 3 here and 0 in userInfo, grade stays 3.
		if (!TextUtils.isEmpty(userInfo.config)) {
			config = userInfo.config;
		}
		if (0 != userInfo.grade) {
			grade = userInfo.grade;
		}
		if (0 != userInfo.gradeMtag) {
			gradeMtag = userInfo.gradeMtag;
		}
		if (!TextUtils.isEmpty(userInfo.medal)) {
			medal = userInfo.medal;
		}
		
		if (!TextUtils.isEmpty(userInfo.nickName)) {
			nickName = userInfo.nickName;
		}
		if (0 != userInfo.role) {
			role = userInfo.role;
		}
		if (0 != userInfo.signDay) {
			signDay = userInfo.signDay;
		}
		if (0 != userInfo.signTime) {
			signTime = userInfo.signTime;
		}
		// uid is tested only for null, so an empty string still replaces the current uid.
		if (null != userInfo.uid) {
			uid = userInfo.uid;
		}
	}
	
	@Override
	public String toString() {
		// Used for logging. Only the fields named in the string are printed.
		return "GroupLoginUserInfo [config=" + config + ", grade=" + grade
				+ ", gradeMtag=" + gradeMtag + ", medal=" + medal + ", mflow="
				+ mflow + ", nickName=" + nickName + ", role=" + role
				+ ", signDay=" + signDay + ", signTime=" + signTime + ", uid="
				+ uid + "]";
	}
	
}
