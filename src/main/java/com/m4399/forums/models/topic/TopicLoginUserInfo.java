/*
 * Describes the logged-in user's role and rights on a topic: a uid, a role name and a role id,
 * three boolean flags, and five int-valued edit and delete rights. The generated injector fills
 * the package-private fields directly from JSON. The getters and setters only read and assign
 * fields, with no checks.
 */
package com.m4399.forums.models.topic;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class TopicLoginUserInfo {
	/**
	 * 登陆的uid
	 */
	String uid;
	/**
	 * 是否管理员
	 */
	boolean isAdmin;
	/**
	 * 是否可以修改
	 */
	boolean isEdit;
	/**
	 * 是否可以删除
	 */
	boolean isDel;
	/**
	 * 可以删除评论
	 */
	int delComment;
	/**
	 * 编辑楼
	 */
	int editReply;
	/**
	 * 删除楼
	 */
	int delReply;
	/**
	 * 可以修改帖子
	 */
	int editThread;
	/**
	 * 可以删除帖子
	 */
	int delThread;
	/**
	 * 用户组类型
	 */
	String role_name;
	/**
	 * 用户组ID
	 */
	String role_id;
	
	
	
	/**
	 * The role id is kept as a String, just as it is read from JSON, and is not parsed into a
	 * number.
	 */
	public String getRole_id() {
		return role_id;
	}
	public String getRole_name() {
		return role_name;
	}
	public String getUid() {
		return uid;
	}
	public boolean isAdmin() {
		return isAdmin;
	}
	public boolean isDel() {
		return isDel;
	}
	/**
	 * Despite the "is" prefix, this and the other int rights getters return the raw number from
	 * JSON rather than a boolean, so callers must interpret the value themselves; a field that was
	 * never assigned reads as 0.
	 */
	public int isDelComment() {
		return delComment;
	}
	public int isDelReply() {
		return delReply;
	}
	public int isDelThread() {
		return delThread;
	}
	public boolean isEdit() {
		return isEdit;
	}
	public int isEditReply() {
		return editReply;
	}
	public int isEditThread() {
		return editThread;
	}
	
	
	
	/**
	 * The boolean setters drop the "is" prefix, so setAdmin assigns isAdmin.
	 */
	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}
	public void setDelComment(int delComment) {
		this.delComment = delComment;
	}
	public void setDelReply(int delReply) {
		this.delReply = delReply;
	}
	public void setDelThread(int delThread) {
		this.delThread = delThread;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public void setEditReply(int editReply) {
		this.editReply = editReply;
	}
	public void setEditThread(int editThread) {
		this.editThread = editThread;
	}
	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}
	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	@Override
	public String toString() {
		// Lists every field in one line, including the five int rights, for logging.
		return "TopicLoginUserInfo [uid=" + uid + ", isAdmin=" + isAdmin
				+ ", isEdit=" + isEdit + ", isDel=" + isDel + ", role_name="
				+ role_name + ", role_id=" + role_id + ", delComment="
				+ delComment + ", delReply=" + delReply + ", editReply="
				+ editReply + ", editThread=" + editThread + ", delThread="
				+ delThread + "]";
	}
	
}
