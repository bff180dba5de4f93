/*
 * Holds one row of the quick sign-in screen. A row carries up to two sign-in items (a high-grade
 * one and a low-grade one), an optional tip text and a success flag. It also records its position
 * in the list: header, bottom, or both. The getters combine the two position flags so that at most
 * one of isHeader, isBottom and isOnlyOne returns true.
 */
package com.m4399.forums.models.group;

import android.text.SpannableString;

/**
 * 快速签到框架Model
 */
public class GroupQuickSignModel {
	private GroupQuickSignInfo mHighGradeItem;
	private GroupQuickSignInfo mLowGradeItem;
	private boolean isHeader;
	private boolean isBottom;
	private SpannableString tips;
	private boolean isOnlyOne;
	private boolean isSuccess;
	
	public GroupQuickSignInfo getHighGradeItem() {
		return mHighGradeItem;
	}
	public GroupQuickSignInfo getLowGradeItem() {
		return mLowGradeItem;
	}
	
	public SpannableString getTips() {
		return tips;
	}
	public boolean isBottom() {
		// With both flags set, this returns false and isOnlyOne returns true instead. Example:
		// header true and bottom true give isHeader false, isBottom false, isOnlyOne true.
		return isBottom&&!isHeader;
	}
	public boolean isHeader() {
		return isHeader&&!isBottom;
	}
	public boolean isHighGrade() {
		// True when an item has been set, so the high-grade slot is present.
		return mHighGradeItem != null ?true:false;
	}
	public boolean isLowGrade() {
		return mLowGradeItem != null ?true:false;
	}
	public boolean isOnlyOne() {
		// True only when setIsHeader and setIsBottomer were both given true.
		return isBottom&&isHeader;
	}
	public boolean isSuccess() {
		return isSuccess;
	}
	public boolean isTips() {
		return tips != null ? true : false;
	}
	public void setHighGradeItem(GroupQuickSignInfo highGradeItem) {
		this.mHighGradeItem = highGradeItem;
	}
	public void setIsBottomer(boolean isBottom) {
		this.isBottom = isBottom;
	}
	public void setIsHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}
	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public void setLowGradeItem(GroupQuickSignInfo lowGradeItem) {
		this.mLowGradeItem = lowGradeItem;
	}
	public void setTips(SpannableString tips) {
		this.tips = tips;
	}
}
