/*
 * Plain holder for three QQ login values, each starting as "" rather than null.
 */
package com.m4399.forums.models.auth;

import com.jalnolia.fson.apt.FsonModel;

@FsonModel
public class QQAuthModel {
	
	public String openId = "";
	public String expiresIn = "";
	public String accessToken = "";
}
